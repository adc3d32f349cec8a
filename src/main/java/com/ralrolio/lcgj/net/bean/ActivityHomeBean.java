/*
 * Parsed answer of ApiService.getActivityHome. type carries the status and result the list of
 * campaigns. Each entry gives an id, a title, a logo image url, a page url, a sales code and the
 * o6 page kind as an int.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;
import java.util.List;

/** The campaigns of the activity zone; o6 is the page kind (1 browser, 2 discovery, 3 details, 4 movie tickets). */
public class ActivityHomeBean implements Serializable {
	private String type;
	/**
	 * Stays null unless the parser fills it, so check it before iterating.
	 */
	private List<ActivityHomeResult> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<ActivityHomeResult> getResult() {
		return result;
	}

	public void setResult(List<ActivityHomeResult> result) {
		this.result = result;
	}

	public static class ActivityHomeResult implements Serializable {
		private String id;
		private String title;
		private String logoImg;
		private String htmlUrl;
		private String salesCode;
		/**
		 * An int, so a campaign whose answer lacks o6 keeps Java's default 0, which is none of the
		 * listed kinds.
		 */
		private int o6;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getLogoImg() {
			return logoImg;
		}

		public void setLogoImg(String logoImg) {
			this.logoImg = logoImg;
		}

		public String getHtmlUrl() {
			return htmlUrl;
		}

		public void setHtmlUrl(String htmlUrl) {
			this.htmlUrl = htmlUrl;
		}

		public String getSalesCode() {
			return salesCode;
		}

		public void setSalesCode(String salesCode) {
			this.salesCode = salesCode;
		}

		public int getO6() {
			return o6;
		}

		public void setO6(int o6) {
			this.o6 = o6;
		}

	}
}
