/*
 * Holds a reply made of a result code and message, cookie, captcha image, button text and a udt
 * string, plus a list of NoCAAcumulate rows. Each row gives an activity date, a supplier, the
 * supplier's miles and promotion miles. ProtocolMileageDetail keeps a list of these objects, so
 * each one is a nested reply with its own rows. Every value is a string stored as given.
 */
package com.ralrolio.lcgj.bean;

import java.util.ArrayList;
import java.util.List;

public class ProtocolNoCAAcumulate {
	private String resultCode; // 返回码
	private String resultMsg; // 返回描述
	private String resultCookie;   //cookie
	private String resultImg;      //图形验证码（base64）
	private String resultButMsg;      //按钮文案
	private String udt;
	/**
	 * Begins empty, so getList returns null only after setList(null). The getter returns this same
	 * list, not a copy.
	 */
	private List<NoCAAcumulate> list = new ArrayList<NoCAAcumulate>();

	
	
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

	public List<NoCAAcumulate> getList() {
		return list;
	}

	public void setList(List<NoCAAcumulate> list) {
		this.list = list;
	}

	/**
	 * As a non-static inner class, each row is created through an outer instance and keeps a
	 * reference to it.
	 */
	public class NoCAAcumulate {
		private String activityDate;
		private String supplier;
		private String supplierMiles;
		private String promotionMiles;

		public String getActivityDate() {
			return activityDate;
		}

		public void setActivityDate(String activityDate) {
			this.activityDate = activityDate;
		}

		public String getSupplier() {
			return supplier;
		}

		public void setSupplier(String supplier) {
			this.supplier = supplier;
		}

		public String getSupplierMiles() {
			return supplierMiles;
		}

		public void setSupplierMiles(String supplierMiles) {
			this.supplierMiles = supplierMiles;
		}

		public String getPromotionMiles() {
			return promotionMiles;
		}

		public void setPromotionMiles(String promotionMiles) {
			this.promotionMiles = promotionMiles;
		}
		
		
	}
}
