/*
 * Holds the user's recharge entries, each a RechargeList describing one release with its airline,
 * time and amounts. The outer list starts as an empty ArrayList, so getList is non-null unless
 * setList is handed null, and setList keeps the given list itself.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Recharge releases of the user.
 */
public class ProtocoRechargeList implements Serializable {
	private List<RechargeList> list = new ArrayList<RechargeList>();

	public List<RechargeList> getList() {
		return list;
	}

	public void setList(List<RechargeList> list) {
		this.list = list;
	}

	public static class RechargeList implements Serializable {
		private String airId;
		private String aliasName;
		private String cdt;
		/**
		 * mileage and topupPrice are boxed Longs and so read null when absent, whereas unitMileage
		 * is an int that reads 0.
		 */
		private Long mileage;
		private Long topupPrice;
		private int unitMileage;

		public String getAirId() {
			return airId;
		}

		public void setAirId(String airId) {
			this.airId = airId;
		}

		public String getAliasName() {
			return aliasName;
		}

		public void setAliasName(String aliasName) {
			this.aliasName = aliasName;
		}

		public String getCdt() {
			return cdt;
		}

		public void setCdt(String cdt) {
			this.cdt = cdt;
		}

		public Long getMileage() {
			return mileage;
		}

		public void setMileage(Long mileage) {
			this.mileage = mileage;
		}

		public Long getTopupPrice() {
			return topupPrice;
		}

		public void setTopupPrice(Long topupPrice) {
			this.topupPrice = topupPrice;
		}

		public int getUnitMileage() {
			return unitMileage;
		}

		public void setUnitMileage(int unitMileage) {
			this.unitMileage = unitMileage;
		}
	}
}
