/*
 * Holds mileage account details returned by a server call: a result code and message, qualified
 * segment and mileage, miles expiring this month and next, two club mileage figures, lifetime
 * mileage, an earthTurns count and a birth date. Most figures are kept as the strings received,
 * while clubMileage1, clubMileage2 and earthTurns are ints. Every accessor stores and returns its
 * value unchanged.
 */
package com.ralrolio.lcgj.bean;

public class ProtocolCACardDetails {

	private String resultCode;// 服务端返回状态码

	private String resultMsg;// 服务端返回信息

	private String qualifiedSegment;
	
	private String qualifiedMileage;
	
	private String curMonthExpiringMiles;
	
	private String nextMonthExpiringMiles;
	
	/**
	 * The int fields default to 0, so an unset value cannot be told apart from a real zero; the
	 * String fields default to null instead.
	 */
	private int clubMileage1;
	
	private int clubMileage2;
	
	private String lifetimeMileage;
	
	private int earthTurns;
	/**
	 * Unlike the other String fields, birthDt starts as an empty string, so getBirthDt returns ""
	 * rather than null until it is set.
	 */
	private String birthDt="";

	public String getBirthDt() {
		return birthDt;
	}

	public void setBirthDt(String birthDt) {
		this.birthDt = birthDt;
	}

	public String getCurMonthExpiringMiles() {
		return curMonthExpiringMiles;
	}

	public void setCurMonthExpiringMiles(String curMonthExpiringMiles) {
		this.curMonthExpiringMiles = curMonthExpiringMiles;
	}

	public int getEarthTurns() {
		return earthTurns;
	}

	public void setEarthTurns(int earthTurns) {
		this.earthTurns = earthTurns;
	}

	public String getNextMonthExpiringMiles() {
		return nextMonthExpiringMiles;
	}

	public void setNextMonthExpiringMiles(String nextMonthExpiringMiles) {
		this.nextMonthExpiringMiles = nextMonthExpiringMiles;
	}

	public String getQualifiedMileage() {
		return qualifiedMileage;
	}

	public void setQualifiedMileage(String qualifiedMileage) {
		this.qualifiedMileage = qualifiedMileage;
	}

	public String getLifetimeMileage() {
		return lifetimeMileage;
	}

	public void setLifetimeMileage(String lifetimeMileage) {
		this.lifetimeMileage = lifetimeMileage;
	}

	public int getClubMileage2() {
		return clubMileage2;
	}

	public void setClubMileage2(int clubMileage2) {
		this.clubMileage2 = clubMileage2;
	}

	public int getClubMileage1() {
		return clubMileage1;
	}

	public void setClubMileage1(int clubMileage1) {
		this.clubMileage1 = clubMileage1;
	}

	public String getQualifiedSegment() {
		return qualifiedSegment;
	}

	public void setQualifiedSegment(String qualifiedSegment) {
		this.qualifiedSegment = qualifiedSegment;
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
