/*
 * Holds one page of card sales: the SellCard entries plus the paging pair nextPage and
 * hasNextPage, which together tell whether another page exists and which number to request. The
 * list starts as an empty ArrayList, so getList is non-null unless setList is given null. setList
 * keeps the passed list itself rather than a copy.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of card sales.
 */
public class ProtocoSellCard implements Serializable {
	private List<SellCard> list = new ArrayList<SellCard>();
	/**
	 * Both paging fields are primitives, so an answer without them reads as page 0 with no next
	 * page.
	 */
	private int nextPage;
	private boolean hasNextPage;

	public List<SellCard> getList() {
		return list;
	}

	public void setList(List<SellCard> list) {
		this.list = list;
	}

	public int getNextPage() {
		return nextPage;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public static class SellCard implements Serializable {
		private String id;
		private String airId;
		private String aliasName;
		private String cardType;
		private String cdt;
		private Long mileage;
		private Long price;
		private Long cardPrice;
		/**
		 * status and unitMileage are ints defaulting to 0, while mileage, price and cardPrice are
		 * boxed Longs that stay null when absent, so unboxing them needs a null check first.
		 */
		private int status;
		private int unitMileage;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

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

		public String getCardType() {
			return cardType;
		}

		public void setCardType(String cardType) {
			this.cardType = cardType;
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

		public Long getCardPrice() {
			return cardPrice;
		}

		public void setCardPrice(Long cardPrice) {
			this.cardPrice = cardPrice;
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
