/*
 * Holds the response to a fill submission: a status code and description plus a cookie string, an
 * image string and a second result message. Each value is stored and returned unchanged by its
 * accessor and is null until set.
 */
package com.ralrolio.lcgj.bean;

public class ProtocolFillSubmit {
	/** 交易状态代码 */
	private String resultCode;

	/** 交易状态描述 */
	private String resultMsg;

	private String resultCookie;
	private String resultImg;
	/**
	 * ResultButMsg is separate from resultCode and resultMsg, so setting one never updates the
	 * others.
	 */
	private String resultButMsg;

	public String getResultButMsg() {
		return resultButMsg;
	}

	public void setResultButMsg(String resultButMsg) {
		this.resultButMsg = resultButMsg;
	}

	public String getResultCookie() {
		return resultCookie;
	}

	public void setResultCookie(String resultCookie) {
		this.resultCookie = resultCookie;
	}

	public String getResultImg() {
		return resultImg;
	}

	public void setResultImg(String resultImg) {
		this.resultImg = resultImg;
	}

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
}
