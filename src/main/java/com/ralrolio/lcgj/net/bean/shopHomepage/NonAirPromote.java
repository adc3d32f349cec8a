/*
 * Joins the promoted sections, held in a single PromoteResult, with the category list cds, a List
 * of CategoryResult, under one type string; v_category is a separate text field.
 */
package com.ralrolio.lcgj.net.bean.shopHomepage;

import java.io.Serializable;
import java.util.List;

/** The merchant home page: promoted sections and the store categories. */
public class NonAirPromote implements Serializable {
	private String type;
	private String v_category;
	private PromoteResult result;
	/**
	 * Null until set, and filled independently of result.
	 */
	private List<CategoryResult> cds;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getV_category() {
		return v_category;
	}

	public void setV_category(String v_category) {
		this.v_category = v_category;
	}

	public PromoteResult getResult() {
		return result;
	}

	public void setResult(PromoteResult result) {
		this.result = result;
	}

	public List<CategoryResult> getCds() {
		return cds;
	}

	public void setCds(List<CategoryResult> cds) {
		this.cds = cds;
	}

}
