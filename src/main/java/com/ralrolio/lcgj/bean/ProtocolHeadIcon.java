/*
 * Holds a reply with a result code and message and a headIcon string, each stored exactly as set
 * with no validation.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Avatar upload result.
 */
public class ProtocolHeadIcon implements Serializable {
	private String resultCode;
	private String resultMsg;
	/**
	 * Null until set, so code that displays the icon must handle that case.
	 */
	private String headIcon;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
}
