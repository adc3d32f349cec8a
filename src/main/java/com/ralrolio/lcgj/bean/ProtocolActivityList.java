/*
 * Holds an activity list whose ActivityList entries mirror ProtocolActivityItem's, but with a list
 * image and an int collectStatus in place of a single airline name and logo. AirCompanyList here
 * is a separate nested class with the same two fields, so entries of the two classes cannot stand
 * in for each other.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity list.
 */
public class ProtocolActivityList implements Serializable {
	/**
	 * Starts as an empty ArrayList; setList stores the given list without copying it.
	 */
	private List<ActivityList> list = new ArrayList<ActivityList>();

	public List<ActivityList> getList() {
		return list;
	}

	public void setList(List<ActivityList> list) {
		this.list = list;
	}

	public static class ActivityList implements Serializable {
		private String title;
		private String extension;
		private String clickNum;
		private String listImg;
		/**
		 * A primitive int, so an entry sent without it reads as 0.
		 */
		private int collectStatus;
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

		public String getListImg() {
			return listImg;
		}

		public void setListImg(String listImg) {
			this.listImg = listImg;
		}

		public int getCollectStatus() {
			return collectStatus;
		}

		public void setCollectStatus(int collectStatus) {
			this.collectStatus = collectStatus;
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
