/*
 * Holds a result code and message plus an airNo string, all stored as set. airNo is null until
 * set, so callers must check it before showing or saving it.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Airline card application result.
 */
public class ProtocolRegisterCard implements Serializable {
	private String resultCode;
	private String resultMsg;
	private String airNo;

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

	public String getAirNo() {
		return airNo;
	}

	public void setAirNo(String airNo) {
		this.airNo = airNo;
	}
}
