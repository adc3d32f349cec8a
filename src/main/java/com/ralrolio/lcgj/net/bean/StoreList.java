/*
 * Holds a type string and a list of StoreResult entries, one per store, each with a shopGroupId,
 * name, logo, address and discount, all as text.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;
import java.util.List;

/** Partner stores of a city. */
public class StoreList implements Serializable {
	private String type;
	/**
	 * Null until set; getResult returns the stored list itself, not a copy.
	 */
	private List<StoreResult> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<StoreResult> getResult() {
		return result;
	}

	public void setResult(List<StoreResult> result) {
		this.result = result;
	}

	public static class StoreResult implements Serializable {
		private String shopGroupId;
		private String name;
		private String logo;
		private String address;
		/**
		 * A string, not a number, so showing it needs no conversion but computing with it needs
		 * parsing first.
		 */
		private String discount;

		public String getShopGroupId() {
			return shopGroupId;
		}

		public void setShopGroupId(String shopGroupId) {
			this.shopGroupId = shopGroupId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getDiscount() {
			return discount;
		}

		public void setDiscount(String discount) {
			this.discount = discount;
		}

	}
}
