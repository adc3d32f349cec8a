/*
 * Holds the fields returned with a verification code: result code and message, the image, a header
 * cookie, the server host and port, the session cookie tied to the code image, and a phone number.
 * Each field is an independent string with no checks. Nothing here makes the two cookies, the host
 * and the port agree with one another.
 */
package com.ralrolio.lcgj.bean;

public class ProtocolVerificationCode {
	private String resultCode;   //返回码
	private String resultMsg;    //返回描述
	private String resultImg; //返回图片
	private String resultCookie; //头文件Cookie
	/**
	 * The port is held as a String, so it is not range-checked here and must be parsed before it
	 * can be used as a number.
	 */
	private String resultPort; //服务器端口
	private String resultHost; //IP
	private String resultAuthImgCookie;//验证码图片SESSIONID
	private String resultAuthPhone;//用户注册手机号
	
	
	/**
	 * @return the resultAuthPhone
	 */
	public String getResultAuthPhone() {
		return resultAuthPhone;
	}
	/**
	 * @param resultAuthPhone the resultAuthPhone to set
	 */
	public void setResultAuthPhone(String resultAuthPhone) {
		this.resultAuthPhone = resultAuthPhone;
	}
	/**
	 * @return the resultAuthImgCookie
	 */
	public String getResultAuthImgCookie() {
		return resultAuthImgCookie;
	}
	/**
	 * @param resultAuthImgCookie the resultAuthImgCookie to set
	 */
	public void setResultAuthImgCookie(String resultAuthImgCookie) {
		this.resultAuthImgCookie = resultAuthImgCookie;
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
