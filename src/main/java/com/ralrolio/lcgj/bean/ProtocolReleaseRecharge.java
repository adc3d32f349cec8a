/*
 * Wraps a list of ReleaseRechargeList rows, each an airline id, an alias, a cdt string, three Long
 * amounts and two int fields. The list starts empty and is returned by reference. The Long fields
 * can be null while the ints default to 0, so the two kinds behave differently when a value was
 * never set.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Recharge releases.
 */
public class ProtocolReleaseRecharge implements Serializable {
	private List<ReleaseRechargeList> list = new ArrayList<ReleaseRechargeList>();

	public List<ReleaseRechargeList> getList() {
		return list;
	}

	public void setList(List<ReleaseRechargeList> list) {
		this.list = list;
	}

	public static class ReleaseRechargeList implements Serializable {
		private String airId;
		private String aliasName;
		private String cdt;
		/**
		 * A boxed Long: unboxing a null, as in long m = getMileage(), throws NullPointerException,
		 * so check it before arithmetic.
		 */
		private Long mileage;
		private Long price;
		private Long topupPrice;
		private int status;
		/**
		 * A primitive int that is 0 until set, so a caller dividing by it must guard against that
		 * zero.
		 */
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

		public Long getPrice() {
			return price;
		}

		public void setPrice(Long price) {
			this.price = price;
		}

		public Long getTopupPrice() {
			return topupPrice;
		}

		public void setTopupPrice(Long topupPrice) {
			this.topupPrice = topupPrice;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getUnitMileage() {
			return unitMileage;
		}

		public void setUnitMileage(int unitMileage) {
			this.unitMileage = unitMileage;
		}
	}
}
