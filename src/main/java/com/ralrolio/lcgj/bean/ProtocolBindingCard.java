/*
 * Carries the result of a card binding call: a server status code and message, a cookie string, an
 * image string and an int firstBinding value, all through plain accessors that store and return
 * values unchanged.
 */
package com.ralrolio.lcgj.bean;

public class ProtocolBindingCard {
	/**
	 * As a primitive int, firstBinding reads 0 when never set and can never be null.
	 */
	private int firstBinding;
	private String resultCode;// 服务端返回状态码
	private String resultMsg;// 服务端返回信息
	private String resultCookie;
	private String resultImg;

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

	public int getFirstBinding() {
		return firstBinding;
	}

	public void setFirstBinding(int firstBinding) {
		this.firstBinding = firstBinding;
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
