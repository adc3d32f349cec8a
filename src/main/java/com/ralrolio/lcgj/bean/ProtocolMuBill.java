/*
 * Holds a bill reply: a result code and message, cookie, captcha image and button text, a udt
 * string, and a list of BillDetails rows. Each row describes one mileage activity with its date,
 * carrier, description and the points used or added. All values are strings stored as given, with
 * no parsing here.
 */
package com.ralrolio.lcgj.bean;

import java.util.ArrayList;
import java.util.List;

public class ProtocolMuBill {
	/**
	 * Unlike the other fields, resultCode starts as "1" rather than null, so a new instance
	 * reports that code until setResultCode replaces it.
	 */
	private String resultCode = "1";// 返回码
	private String resultMsg; // 返回描述
	private String resultCookie;   //cookie
	private String resultImg;      //图形验证码（base64）
	private String resultButMsg;   //按钮文案
	private String udt;
	/**
	 * Starts empty, so getList is never null on a fresh object. setList stores the caller's list
	 * reference rather than a copy.
	 */
	private List<BillDetails> list = new ArrayList<BillDetails>();

	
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
	public String getUdt() {
		return udt;
	}
	public void setUdt(String udt) {
		this.udt = udt;
	}
	public List<BillDetails> getList() {
		return list;
	}
	public void setList(List<BillDetails> list) {
		this.list = list;
	}
	
	/**
	 * BillDetails is a non-static inner class, so each row must be made from an outer instance
	 * (bill.new BillDetails()) and holds a reference to it.
	 */
	public class BillDetails{
		
		/**
		 * The activity code is a plain string, and nothing here checks it against the listed
		 * values.
		 */
		private String activity;             //00-活动加里程；01-机票里程；02-交易产生的里程
		private String flightDate;   		 //交易时间
		private String carrier;       		 //承运人  
		private String activityDescription;  //活动描述
		private String consumptionPoint; 	 //使用里程
		private String upgradePoint;		 //加里程
		private String upgradeNumber;
		
		public String getActivity() {
			return activity;  
		}
		public void setActivity(String activity) {
			this.activity = activity;
		}
		public String getFlightDate() {
			return flightDate;
		}
		public void setFlightDate(String flightDate) {
			this.flightDate = flightDate;
		}
		public String getCarrier() {
			return carrier;
		}
		public void setCarrier(String carrier) {
			this.carrier = carrier;
		}
		public String getActivityDescription() {
			return activityDescription;
		}
		public void setActivityDescription(String activityDescription) {
			this.activityDescription = activityDescription;
		}
		public String getConsumptionPoint() {
			return consumptionPoint;
		}
		public void setConsumptionPoint(String consumptionPoint) {
			this.consumptionPoint = consumptionPoint;
		}
		public String getUpgradePoint() {
			return upgradePoint;
		}
		public void setUpgradePoint(String upgradePoint) {
			this.upgradePoint = upgradePoint;
		}
		public String getUpgradeNumber() {
			return upgradeNumber;
		}
		public void setUpgradeNumber(String upgradeNumber) {
			this.upgradeNumber = upgradeNumber;
		}
	}

}
