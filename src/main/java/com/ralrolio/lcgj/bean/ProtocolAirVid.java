/*
 * Holds a result code and message plus content, host and port, all as Strings stored exactly as
 * received. resultPort is text too, so it must be parsed before use as a number, and every field
 * reads null when absent.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * SMS code request of an airline card application.
 */
public class ProtocolAirVid implements Serializable {
	private String resultCode;
	private String resultMsg;
	private String resultContent;
	private String resultHost;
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

	public String getResultContent() {
		return resultContent;
	}

	public void setResultContent(String resultContent) {
		this.resultContent = resultContent;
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
