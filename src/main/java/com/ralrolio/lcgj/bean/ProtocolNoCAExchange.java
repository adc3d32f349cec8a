/*
 * Holds a reply of redemption rows: result, cookie, image and udt strings plus a list of
 * NoCAExchange rows. Each row is an activity date, a miles amount and a description, all Strings.
 * Values are stored as set and nothing is parsed, so totalling consumptionMiles needs the caller
 * to convert each row and skip nulls.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * CA redemptions with other partners.
 */
public class ProtocolNoCAExchange implements Serializable {
	private String resultCode;
	private String resultMsg;
	private String resultButMsg;
	private String resultCookie;
	private String resultImg;
	private String udt;
	/**
	 * Starts as an empty ArrayList, so getList is non-null by default; setList stores the passed
	 * reference without copying it.
	 */
	private List<NoCAExchange> list = new ArrayList<NoCAExchange>();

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

	public String getResultButMsg() {
		return resultButMsg;
	}

	public void setResultButMsg(String resultButMsg) {
		this.resultButMsg = resultButMsg;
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

	public String getUdt() {
		return udt;
	}

	public void setUdt(String udt) {
		this.udt = udt;
	}

	public List<NoCAExchange> getList() {
		return list;
	}

	public void setList(List<NoCAExchange> list) {
		this.list = list;
	}

	/**
	 * Serializable so that writing the outer object, which writes each list element, does not
	 * fail.
	 */
	public static class NoCAExchange implements Serializable {
		private String activityDate;
		private String consumptionMiles;
		private String desc;

		public String getActivityDate() {
			return activityDate;
		}

		public void setActivityDate(String activityDate) {
			this.activityDate = activityDate;
		}

		public String getConsumptionMiles() {
			return consumptionMiles;
		}

		public void setConsumptionMiles(String consumptionMiles) {
			this.consumptionMiles = consumptionMiles;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}
}
