/*
 * Holds a reply about mileage due to expire: result code and message, cookie, captcha image,
 * button text, a udt string, and an expiry date together with the mileage that expires on it. All
 * values are strings stored as given.
 */
package com.ralrolio.lcgj.bean;

public class ProtocolWillBeOverdueMileage {
	private String resultCode;  //返回码
	private String resultMsg;  //返回描述
	private String resultCookie;   //cookie
	private String resultImg;      //图形验证码（base64）
	private String resultButMsg;   //按钮文案
	private String udt;
	/**
	 * These two start as empty strings instead of null, so their getters return null only if a
	 * setter is given null. The other fields start as null.
	 */
	private String resultExpireDate="";  //积分实效下个月时间
	private String resultExpireMile="";  //积分下个月实效的里程
	
	
	public String getUdt() {
		return udt;
	}

	public void setUdt(String udt) {
		this.udt = udt;
	}

	public String getResultButMsg() {
		return resultButMsg;
	}

	public void setResultButMsg(String resultButMsg) {
		this.resultButMsg = resultButMsg;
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

	public String getResultExpireDate() {
		return resultExpireDate;
	}

	/**
	 * Stored as given, with no date parsing or format check.
	 */
	public void setResultExpireDate(String resultExpireDate) {
		this.resultExpireDate = resultExpireDate;
	}

	public String getResultExpireMile() {
		return resultExpireMile;
	}

	public void setResultExpireMile(String resultExpireMile) {
		this.resultExpireMile = resultExpireMile;
	}
	
	
}
