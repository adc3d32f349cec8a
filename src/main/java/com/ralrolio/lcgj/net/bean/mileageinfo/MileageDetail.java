/*
 * Holds a type string and a list of MileageRecord entries, each with recordType, activityDate,
 * description and miles, all as text.
 */
package com.ralrolio.lcgj.net.bean.mileageinfo;

import java.io.Serializable;
import java.util.List;

/** Mileage records of a period; recordType is the tab it is shown under. */
public class MileageDetail implements Serializable {
	private String type;
	/**
	 * Null until set; getResult returns the stored list itself.
	 */
	private List<MileageRecord> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<MileageRecord> getResult() {
		return result;
	}

	public void setResult(List<MileageRecord> result) {
		this.result = result;
	}

	public static class MileageRecord implements Serializable {
		/**
		 * Text, so sorting records into tabs means comparing strings exactly; an unset value is
		 * null.
		 */
		private String recordType;
		private String activityDate;
		private String description;
		/**
		 * A String, so a sign or separators stay as received, and summing records needs parsing
		 * first.
		 */
		private String miles;

		public String getRecordType() {
			return recordType;
		}

		public void setRecordType(String recordType) {
			this.recordType = recordType;
		}

		public String getActivityDate() {
			return activityDate;
		}

		public void setActivityDate(String activityDate) {
			this.activityDate = activityDate;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getMiles() {
			return miles;
		}

		public void setMiles(String miles) {
			this.miles = miles;
		}

	}
}
