/*
 * Answer to a request that shortens a url: the result code and message plus the short url, each
 * held as a string with plain accessors.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Short link of a url (common/005).
 */
public class ProtocolShortChain implements Serializable {
	private String resultCode;
	private String resultMsg;
	/**
	 * Null until set, so read the result code before using it.
	 */
	private String url;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
