/*
 * Holds the search page answer: the result code and message, then two titled sections, Hot and
 * Category. Each section is a heading plus a list of ProtocolCategoryList entries. The two have
 * the same shape, but their list properties are named differently (hotList and categoryList), so
 * each list is filled only under its own name.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shop search page: hot words and categories.
 */
public class ProtocolSearch implements Serializable {
	private String resultCode;
	private String resultMsg;
	/**
	 * Null until set; unlike the lists inside them, the sections themselves have no default.
	 */
	private Hot hot;
	private Category category;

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

	public Hot getHot() {
		return hot;
	}

	public void setHot(Hot hot) {
		this.hot = hot;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public static class Hot implements Serializable {
		private String titleName;
		/**
		 * Starts as an empty list, so getHotList returns null only after setHotList is given null.
		 */
		private List<ProtocolCategoryList> hotList = new ArrayList<ProtocolCategoryList>();

		public String getTitleName() {
			return titleName;
		}

		public void setTitleName(String titleName) {
			this.titleName = titleName;
		}

		public List<ProtocolCategoryList> getHotList() {
			return hotList;
		}

		public void setHotList(List<ProtocolCategoryList> hotList) {
			this.hotList = hotList;
		}
	}

	public static class Category implements Serializable {
		private String titleName;
		/**
		 * Starts empty, like hotList, so callers can iterate it without a null check unless
		 * setCategoryList stored null.
		 */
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
}
