/*
 * Records one mileage share as received: cdt and shareMoney are boxed Longs that stay null when
 * absent, while the shared mileage is a String, so summing shares needs shareMile parsed first.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * One mileage share of the user.
 */
public class ProtocoSharedMileage implements Serializable {
	private String airId;
	private String cardNo;
	private Long cdt;
	private String shareMile;
	private Long shareMoney;

	public String getAirId() {
		return airId;
	}

	public void setAirId(String airId) {
		this.airId = airId;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public Long getCdt() {
		return cdt;
	}

	public void setCdt(Long cdt) {
		this.cdt = cdt;
	}

	public String getShareMile() {
		return shareMile;
	}

	public void setShareMile(String shareMile) {
		this.shareMile = shareMile;
	}

	public Long getShareMoney() {
		return shareMoney;
	}

	public void setShareMoney(Long shareMoney) {
		this.shareMoney = shareMoney;
	}
}
