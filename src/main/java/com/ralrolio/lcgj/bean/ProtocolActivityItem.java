/*
 * Holds collected activities. Each ActivityItem carries its own airline name and logo plus a
 * nested list of AirCompanyList entries, each with another airline name and logo. Both lists begin
 * as empty ArrayLists, so they are non-null until a setter is handed null. The setters keep the
 * passed list itself rather than copying it.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Collected activities.
 */
public class ProtocolActivityItem implements Serializable {
	private List<ActivityItem> list = new ArrayList<ActivityItem>();

	public List<ActivityItem> getList() {
		return list;
	}

	public void setList(List<ActivityItem> list) {
		this.list = list;
	}

	public static class ActivityItem implements Serializable {
		private String title;
		private String extension;
		/**
		 * The click count is stored as text, so it must be parsed before it can be compared or
		 * incremented.
		 */
		private String clickNum;
		private String airName;
		private String airLogo;
		private String imgUrl;
		/**
		 * Separate from the single airName and airLogo pair above; this class does not keep the
		 * two consistent.
		 */
		private List<AirCompanyList> airCompanyList = new ArrayList<AirCompanyList>();

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getExtension() {
			return extension;
		}

		public void setExtension(String extension) {
			this.extension = extension;
		}

		public String getClickNum() {
			return clickNum;
		}

		public void setClickNum(String clickNum) {
			this.clickNum = clickNum;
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

		public String getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(String imgUrl) {
			this.imgUrl = imgUrl;
		}

		public List<AirCompanyList> getAirCompanyList() {
			return airCompanyList;
		}

		public void setAirCompanyList(List<AirCompanyList> airCompanyList) {
			this.airCompanyList = airCompanyList;
		}

		public static class AirCompanyList implements Serializable {
			private String airName;
			private String airLogo;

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
		}
	}
}
