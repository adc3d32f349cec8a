/*
 * Holds a card-login reply: a result code and message, an image and a cookie string, and member
 * fields such as cardId, cardLevel, mileage and names in two forms. Every field except cardLevel
 * is a String stored as set. Nothing here checks the result code or ties fields together, so the
 * caller decides which fields apply.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Airline card-number login (accountAirCompany/003): the member and, on a captcha, its image and cookie.
 */
public class ProtocolLoginCa implements Serializable {
	private String resultCode;
	private String resultMsg;
	private String resultImg;
	/**
	 * Stored and returned unchanged; this class never builds or reads the cookie itself.
	 */
	private String resultCookie;
	private String cardId;
	/**
	 * A primitive int, so it reads 0 until set and cannot signal that the value is absent; no
	 * range is enforced.
	 */
	private int cardLevel;
	/**
	 * Mileage as text: display needs no conversion, but arithmetic needs the caller to parse it
	 * and handle null.
	 */
	private String currentUseabledMileage;
	private String firstName;
	private String lastName;
	private String firstNameEn;
	private String lastNameEn;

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

	public String getResultImg() {
		return resultImg;
	}

	public void setResultImg(String resultImg) {
		this.resultImg = resultImg;
	}

	public String getResultCookie() {
		return resultCookie;
	}

	public void setResultCookie(String resultCookie) {
		this.resultCookie = resultCookie;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public int getCardLevel() {
		return cardLevel;
	}

	public void setCardLevel(int cardLevel) {
		this.cardLevel = cardLevel;
	}

	public String getCurrentUseabledMileage() {
		return currentUseabledMileage;
	}

	public void setCurrentUseabledMileage(String currentUseabledMileage) {
		this.currentUseabledMileage = currentUseabledMileage;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstNameEn() {
		return firstNameEn;
	}

	public void setFirstNameEn(String firstNameEn) {
		this.firstNameEn = firstNameEn;
	}

	public String getLastNameEn() {
		return lastNameEn;
	}

	public void setLastNameEn(String lastNameEn) {
		this.lastNameEn = lastNameEn;
	}
}
