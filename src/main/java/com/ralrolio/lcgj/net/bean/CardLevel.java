/*
 * Parsed answer of ApiService.getCardLevel, nested two deep: result lists CardLevelResult entries,
 * and each holds a tierList of tier names with their end dates.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;
import java.util.List;

/** The member's card tier and its end date. */
public class CardLevel implements Serializable {
	private String type;
	private List<CardLevelResult> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<CardLevelResult> getResult() {
		return result;
	}

	public void setResult(List<CardLevelResult> result) {
		this.result = result;
	}

	public static class CardLevelResult implements Serializable {
		private List<TierList> tierList;

		public List<TierList> getTierList() {
			return tierList;
		}

		public void setTierList(List<TierList> tierList) {
			this.tierList = tierList;
		}

		public static class TierList implements Serializable {
			private String tierName;
			/**
			 * A string in whatever form the server sends; nothing here parses or compares it.
			 */
			private String endDate;

			public String getTierName() {
				return tierName;
			}

			public void setTierName(String tierName) {
				this.tierName = tierName;
			}

			public String getEndDate() {
				return endDate;
			}

			public void setEndDate(String endDate) {
				this.endDate = endDate;
			}

		}
	}
}
