/*
 * Holds one banner's data as seven text fields: labelImgPath, refValue, salesCode, and r5 to r8.
 */
package com.ralrolio.lcgj.net.bean.shopHomepage;

import java.io.Serializable;

/** A banner of the merchant home page and what a tap opens. */
public class ImgList implements Serializable {
	/**
	 * Kept as text; nothing here checks that it forms a path or loads it.
	 */
	private String labelImgPath;
	private String refValue;
	/**
	 * Held beside refValue, but the class links the two in no way.
	 */
	private String salesCode;
	/**
	 * r5 to r8 are plain strings with no logic attached; they are null until set.
	 */
	private String r5;
	private String r6;
	private String r7;
	private String r8;

	public String getLabelImgPath() {
		return labelImgPath;
	}

	public void setLabelImgPath(String labelImgPath) {
		this.labelImgPath = labelImgPath;
	}

	public String getRefValue() {
		return refValue;
	}

	public void setRefValue(String refValue) {
		this.refValue = refValue;
	}

	public String getSalesCode() {
		return salesCode;
	}

	public void setSalesCode(String salesCode) {
		this.salesCode = salesCode;
	}

	public String getR5() {
		return r5;
	}

	public void setR5(String r5) {
		this.r5 = r5;
	}

	public String getR6() {
		return r6;
	}

	public void setR6(String r6) {
		this.r6 = r6;
	}

	public String getR7() {
		return r7;
	}

	public void setR7(String r7) {
		this.r7 = r7;
	}

	public String getR8() {
		return r8;
	}

	public void setR8(String r8) {
		this.r8 = r8;
	}

}
