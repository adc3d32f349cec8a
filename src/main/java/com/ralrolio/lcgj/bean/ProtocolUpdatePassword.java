/*
 * Answer to an airline card password update: the result code and message plus resultCookie and
 * resultImg, all kept as plain strings.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Airline card password update (accountAirCompany/010).
 */
public class ProtocolUpdatePassword implements Serializable {
	private String resultCode;
	private String resultMsg;
	/**
	 * resultCookie and resultImg are stored exactly as given; nothing in this class checks,
	 * decodes or combines them.
	 */
	private String resultCookie;
	private String resultImg;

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
}
