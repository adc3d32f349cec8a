/*
 * Holds one mileage statement reply: a result code and message, the cookie, captcha image and
 * button text sent with it, a begin and end date, a nowInterval string, five summary mileage
 * figures and a list of per-entry Detail rows. Every value is a String stored exactly as set.
 * Nothing here parses, checks or adds them up, so any sum or conversion is left to the reader of
 * the object. Both the outer class and Detail implement Serializable.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProtocolMileageBillDetail implements Serializable{
	private String resultCode;
	private String resultMsg;
	private String resultCookie;   //cookie
	private String resultImg;      //图形验证码（base64）
	private String resultButMsg;                 //按钮文案
	private String beginDate;
	private String endDate;
	private String nowInterval;
	/**
	 * The five mileage totals from here down are independent strings, and nothing in this class
	 * ties endMile to the other four, so a caller that needs them to agree must check that itself.
	 */
	private String initialMile;
	private String accumulateMile;
	private String gradingMile;
	private String consumptionMile;
	private String endMile;
	/**
	 * Starts as an empty list, so getList returns a usable list on a fresh instance and returns
	 * null only after setList(null).
	 */
	private List<Detail> list = new ArrayList<Detail>();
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
	public String getBeginDate() {
		return beginDate;
	}
	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getNowInterval() {
		return nowInterval;
	}
	public void setNowInterval(String nowInterval) {
		this.nowInterval = nowInterval;
	}
	public String getInitialMile() {
		return initialMile;
	}
	public void setInitialMile(String initialMile) {
		this.initialMile = initialMile;
	}
	public String getAccumulateMile() {
		return accumulateMile;
	}
	public void setAccumulateMile(String accumulateMile) {
		this.accumulateMile = accumulateMile;
	}
	public String getGradingMile() {
		return gradingMile;
	}
	public void setGradingMile(String gradingMile) {
		this.gradingMile = gradingMile;
	}
	public String getConsumptionMile() {
		return consumptionMile;
	}
	public void setConsumptionMile(String consumptionMile) {
		this.consumptionMile = consumptionMile;
	}
	public String getEndMile() {
		return endMile;
	}
	public void setEndMile(String endMile) {
		this.endMile = endMile;
	}
	/**
	 * Returns the live list, not a copy, so callers can add rows in place.
	 */
	public List<Detail> getList() {
		return list;
	}
	/**
	 * Stores the caller's reference as is, so later changes to that list show through getList.
	 */
	public void setList(List<Detail> list) {
		this.list = list;
	}
	/**
	 * Detail is a non-static inner class, so a row is built through an outer instance (bill.new
	 * Detail()) and keeps a reference to it. Serializing a Detail on its own therefore also writes
	 * out its enclosing object.
	 */
	public class Detail implements Serializable{
		private String time;
		private String activityRecord;
		private String gradLeg;
		private String gradMile;
		private String consumption;
		private String userMile;
		public String getActivityRecord() {
			return activityRecord;
		}
		public void setActivityRecord(String activityRecord) {
			this.activityRecord = activityRecord;
		}
		public String getGradMile() {
			return gradMile;
		}
		public void setGradMile(String gradMile) {
			this.gradMile = gradMile;
		}
		public String getConsumption() {
			return consumption;
		}
		public void setConsumption(String consumption) {
			this.consumption = consumption;
		}
		public String getUserMile() {
			return userMile;
		}
		public void setUserMile(String userMile) {
			this.userMile = userMile;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public String getGradLeg() {
			return gradLeg;
		}
		public void setGradLeg(String gradLeg) {
			this.gradLeg = gradLeg;
		}
	}
}
