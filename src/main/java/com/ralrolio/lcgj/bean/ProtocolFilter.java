/*
 * Groups three filter sections, each a nested class pairing a title with a list. The airline
 * section holds ProtocolAirCompany entries, while the category and order sections both hold
 * ProtocolCategoryList entries. The three section fields start null, so a caller must check
 * getAirCompany, getCategory or getOrder for null before reaching a list. Each section's own list
 * starts empty.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shop filter: air companies, categories, orders.
 */
public class ProtocolFilter implements Serializable {
	/**
	 * Null until setAirCompany is called; every nested type must stay Serializable for the whole
	 * filter to serialize.
	 */
	private AirCompany airCompany;
	private Category category;
	private Order order;

	public AirCompany getAirCompany() {
		return airCompany;
	}

	public void setAirCompany(AirCompany airCompany) {
		this.airCompany = airCompany;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public static class AirCompany implements Serializable {
		private String titleName;
		/**
		 * Returned by reference, so adding to the result of getAirCompanyList changes this
		 * section.
		 */
		private List<ProtocolAirCompany> airCompanyList = new ArrayList<ProtocolAirCompany>();

		public String getTitleName() {
			return titleName;
		}

		public void setTitleName(String titleName) {
			this.titleName = titleName;
		}

		public List<ProtocolAirCompany> getAirCompanyList() {
			return airCompanyList;
		}

		public void setAirCompanyList(List<ProtocolAirCompany> airCompanyList) {
			this.airCompanyList = airCompanyList;
		}
	}

	public static class Category implements Serializable {
		private String titleName;
		private List<ProtocolCategoryList> categoryList = new ArrayList<ProtocolCategoryList>();

		public String getTitleName() {
			return titleName;
		}

		public void setTitleName(String titleName) {
			this.titleName = titleName;
		}

		public List<ProtocolCategoryList> getCategoryList() {
			return categoryList;
		}

		public void setCategoryList(List<ProtocolCategoryList> categoryList) {
			this.categoryList = categoryList;
		}
	}

	/**
	 * Uses the same element type, ProtocolCategoryList, as Category, so an order entry is also an
	 * int id plus a name.
	 */
	public static class Order implements Serializable {
		private String titleName;
		private List<ProtocolCategoryList> orderList = new ArrayList<ProtocolCategoryList>();

		public String getTitleName() {
			return titleName;
		}

		public void setTitleName(String titleName) {
			this.titleName = titleName;
		}

		public List<ProtocolCategoryList> getOrderList() {
			return orderList;
		}

		public void setOrderList(List<ProtocolCategoryList> orderList) {
			this.orderList = orderList;
		}
	}
}
