/*
 * Holds a result code and message plus a single boolean status. The status reads false until
 * setStatus is called, so an instance that was never filled reports false.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Whether the user has unread messages (message/004).
 */
public class ProtocolMessageAlert implements Serializable {
	private String resultCode;
	private String resultMsg;
	/**
	 * Read through isStatus, per the JavaBeans naming for booleans.
	 */
	private boolean status;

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

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
