/*
 * Answer after an SMS code is sent. Besides the result code and message it carries vid,
 * resultAuthCookie, resultHost and resultPort, all as strings with plain accessors. Any of them is
 * null until set.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * SMS code sent (verify/002): the id to send back with the code.
 */
public class ProtocolVid implements Serializable {
	private String resultCode;
	private String resultMsg;
	/**
	 * Sent back together with the user's code; reading it before checking resultCode may give
	 * null.
	 */
	private String vid;
	private String resultAuthCookie;
	private String resultHost;
	/**
	 * Kept as a string; Integer.parseInt would throw on a blank or non-numeric value.
	 */
	private String resultPort;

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

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getResultAuthCookie() {
		return resultAuthCookie;
	}

	public void setResultAuthCookie(String resultAuthCookie) {
		this.resultAuthCookie = resultAuthCookie;
	}

	public String getResultHost() {
		return resultHost;
	}

	public void setResultHost(String resultHost) {
		this.resultHost = resultHost;
	}

	public String getResultPort() {
		return resultPort;
	}

	public void setResultPort(String resultPort) {
		this.resultPort = resultPort;
	}
}
