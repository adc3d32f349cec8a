/*
 * Holds the reply to an airline-list request: a result code and message plus a list of airline
 * entries. Each entry carries one airline's id, name, logo, card, tip image, tip texts and weight,
 * all as strings. The class has no logic of its own; whatever fills it sets the fields one at a
 * time.
 */
package com.ralrolio.lcgj.bean;

import java.util.ArrayList;
import java.util.List;

public class ProtocoFillAirline {

	private String resultCode;
	private String resultMsg;
	/**
	 * Starts as an empty list, so getList returns null only after setList(null). setList stores
	 * the given list itself, so later changes to that list show through this object.
	 */
	private List<FillList> list = new ArrayList<>();
	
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
	public List<FillList> getList() {
		return list;
	}
	public void setList(List<FillList> list) {
		this.list = list;
	}
	
	/**
	 * FillList is an inner, non-static class, so every entry is bound to an enclosing
	 * ProtocoFillAirline and is built through one, e.g. outer.new FillList(). No field has a
	 * default, weight included, so each reads null until set.
	 */
	public class FillList{
		private String airId;
		private String airName;
		private String airLogo;
		private String airCard;
		private String tipsImg;
		private String tips;
		private String ticketTips;
		private String weight;
		public String getAirId() {
			return airId;
		}
		public void setAirId(String airId) {
			this.airId = airId;
		}
		public String getAirName() {
			return airName;
		}
		public void setAirName(String airName) {
			this.airName = airName;
		}
		public String getAirLogo() {
			return airLogo;
		}
		public void setAirLogo(String airLogo) {
			this.airLogo = airLogo;
		}
		public String getAirCard() {
			return airCard;
		}
		public void setAirCard(String airCard) {
			this.airCard = airCard;
		}
		public String getTipsImg() {
			return tipsImg;
		}
		public void setTipsImg(String tipsImg) {
			this.tipsImg = tipsImg;
		}
		public String getTips() {
			return tips;
		}
		public void setTips(String tips) {
			this.tips = tips;
		}
		public String getTicketTips() {
			return ticketTips;
		}
		public void setTicketTips(String ticketTips) {
			this.ticketTips = ticketTips;
		}
		public String getWeight() {
			return weight;
		}
		public void setWeight(String weight) {
			this.weight = weight;
		}
		
	}
}
