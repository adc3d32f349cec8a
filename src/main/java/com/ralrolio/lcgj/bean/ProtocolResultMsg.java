/*
 * Holds the result code and message of a request that returns nothing more, as two plain strings
 * with getters and setters, and is Serializable.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Plain result of a request.
 */
public class ProtocolResultMsg implements Serializable {
	private String resultCode;
	private String resultMsg;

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
