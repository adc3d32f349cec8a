/*
 * Serializable bean for one airline membership card. It holds identity data (airline id, card
 * number, account and phone), names in two forms, a level id and level name, accumulated miles and
 * segment and expiry counters, plus cookie and image strings. Each accessor stores and returns its
 * value unchanged. The counter fields start as "0", while the other String fields start as null.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

public class ProtocolCard implements Serializable {
	private String airId;
	private String cardNo;
	private String airNo;// 第三方账号(邮箱)
	private String airTelephone;// 手机号
	private String lastNameEn;
	private String firstNameEn;
	private String lastName;
	private String firstName;
	/**
	 * As a primitive int, cardLevelId reads 0 until set.
	 */
	private int cardLevelId; // 服务端返回等级值
	/**
	 * Nothing in this class links levelName to cardLevelId: setting one leaves the other
	 * unchanged, so whoever fills the card must keep them in step.
	 */
	private String levelName; // 根据cardLevelId获取该值
	/**
	 * Mile has no default, so it is null until set, unlike the counters below that start at "0".
	 */
	private String mile;// 累计里程数
	private String udt;
	private String ranking;// 积分存活时间（天）；排名

	/**
	 * The cookie and image values are plain strings stored exactly as passed.
	 */
	private String resultCookie;
	private String resultImg;
	/**
	 * The six counter fields start as the string "0", so reads before any set give "0" rather than
	 * null. They stay strings: arithmetic on them needs parsing, and the setters accept null or
	 * non-numeric text without any check.
	 */
	private String airNumber="0";// 航段
	private String airPoint="0";
	private String totalAirNumber="0";// 当前与上月航段
	private String totalAirPoint="0";
	private String nowMonthExpire="0";// 本月过期
	private String nextMonthExpire="0";// 下月过期

	public String getAirNumber() {
		return airNumber;
	}

	public void setAirNumber(String airNumber) {
		this.airNumber = airNumber;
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

	public String getAirPoint() {
		return airPoint;
	}

	public void setAirPoint(String airPoint) {
		this.airPoint = airPoint;
	}

	public String getTotalAirNumber() {
		return totalAirNumber;
	}

	public void setTotalAirNumber(String totalAirNumber) {
		this.totalAirNumber = totalAirNumber;
	}

	public String getTotalAirPoint() {
		return totalAirPoint;
	}

	public void setTotalAirPoint(String totalAirPoint) {
		this.totalAirPoint = totalAirPoint;
	}

	public String getNowMonthExpire() {
		return nowMonthExpire;
	}

	public void setNowMonthExpire(String nowMonthExpire) {
		this.nowMonthExpire = nowMonthExpire;
	}

	public String getNextMonthExpire() {
		return nextMonthExpire;
	}

	public void setNextMonthExpire(String nextMonthExpire) {
		this.nextMonthExpire = nextMonthExpire;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getAirTelephone() {
		return airTelephone;
	}

	public void setAirTelephone(String airTelephone) {
		this.airTelephone = airTelephone;
	}

	public String getUdt() {
		return udt;
	}

	public void setUdt(String udt) {
		this.udt = udt;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getAirId() {
		return airId;
	}

	public void setAirId(String airId) {
		this.airId = airId;
	}

	public String getAirNo() {
		return airNo;
	}

	public void setAirNo(String airNo) {
		this.airNo = airNo;
	}

	public String getLastNameEn() {
		return lastNameEn;
	}

	public void setLastNameEn(String lastNameEn) {
		this.lastNameEn = lastNameEn;
	}

	public String getFirstNameEn() {
		return firstNameEn;
	}

	public void setFirstNameEn(String firstNameEn) {
		this.firstNameEn = firstNameEn;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public int getCardLevelId() {
		return cardLevelId;
	}

	public void setCardLevelId(int cardLevelId) {
		this.cardLevelId = cardLevelId;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getMile() {
		return mile;
	}

	public void setMile(String mile) {
		this.mile = mile;
	}

}
