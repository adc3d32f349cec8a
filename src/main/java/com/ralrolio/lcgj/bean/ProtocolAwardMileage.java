/*
 * Holds an answer with the same result header as ProtocolAdjustMileage (code, messages, cookie,
 * image, udt) and a list of BonusList lines, each a date, a bonus mileage and a reason. Header and
 * lines are independent fields, so nothing here clears the list when resultCode changes.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * CA extra award mileage.
 */
public class ProtocolAwardMileage implements Serializable {
	private String resultCode;
	private String resultMsg;
	private String resultButMsg;
	private String resultCookie;
	private String resultImg;
	private String udt;
	/**
	 * Begins as an empty ArrayList; setList stores the passed list itself, so later changes made
	 * through that reference show through getList.
	 */
	private List<BonusList> list = new ArrayList<BonusList>();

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

	public List<BonusList> getList() {
		return list;
	}

	public void setList(List<BonusList> list) {
		this.list = list;
	}

	public static class BonusList implements Serializable {
		private String activityDate;
		/**
		 * Bonus miles are text, so totals require parsing each value, which fails on blank or
		 * non-numeric entries.
		 */
		private String bonusMiles;
		private String reason;

		public String getActivityDate() {
			return activityDate;
		}

		public void setActivityDate(String activityDate) {
			this.activityDate = activityDate;
		}

		public String getBonusMiles() {
			return bonusMiles;
		}

		public void setBonusMiles(String bonusMiles) {
			this.bonusMiles = bonusMiles;
		}

		public String getReason() {
			return reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}
	}
}
