/*
 * Holds an answer with a result header (code, message, button message, cookie, image and update
 * time udt) and the list of AdjustMileage lines. Each line gives a posting date, a description and
 * separate increase and reduce amounts, all as Strings. Header and list are independent fields;
 * nothing here empties the list based on resultCode.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * CA mileage account adjustments.
 */
public class ProtocolAdjustMileage implements Serializable {
	private String resultCode;
	private String resultMsg;
	private String resultButMsg;
	private String resultCookie;
	private String resultImg;
	private String udt;
	/**
	 * Starts as an empty ArrayList, and setList keeps the given list itself, so getList is
	 * non-null unless null is set.
	 */
	private List<AdjustMileage> list = new ArrayList<AdjustMileage>();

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

	public List<AdjustMileage> getList() {
		return list;
	}

	public void setList(List<AdjustMileage> list) {
		this.list = list;
	}

	public static class AdjustMileage implements Serializable {
		private String datePosted;
		private String description;
		/**
		 * increase and reduce are separate String fields, so a line may carry either, both or
		 * neither, and any arithmetic on them needs parsing first.
		 */
		private String increase;
		private String reduce;

		public String getDatePosted() {
			return datePosted;
		}

		public void setDatePosted(String datePosted) {
			this.datePosted = datePosted;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getIncrease() {
			return increase;
		}

		public void setIncrease(String increase) {
			this.increase = increase;
		}

		public String getReduce() {
			return reduce;
		}

		public void setReduce(String reduce) {
			this.reduce = reduce;
		}
	}
}
