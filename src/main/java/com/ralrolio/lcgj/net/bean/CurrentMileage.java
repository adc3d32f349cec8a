/*
 * Parsed answer of ApiService.queryMileage. type is the status and result a list of
 * CurrentMileageResult entries. Each entry holds the usable balance, the qualifying and lifetime
 * counts, qualifiedSegment, earthTurns, and the miles expiring this month and next.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;
import java.util.List;

/** The member's mileage: usable, qualifying (for the tier) and lifetime. */
public class CurrentMileage implements Serializable {
	private String type;
	private List<CurrentMileageResult> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<CurrentMileageResult> getResult() {
		return result;
	}

	public void setResult(List<CurrentMileageResult> result) {
		this.result = result;
	}

	public static class CurrentMileageResult implements Serializable {
		/**
		 * A string, unlike the two int counts below, so arithmetic with it needs parsing first,
		 * for example "1200" to 1200.
		 */
		private String mileage;
		/**
		 * The ints keep Java's default 0 when the parser leaves them unset, so a missing count
		 * reads as zero, not as absent.
		 */
		private int qualifiedMileage;
		private int lifetimeMileage;
		/**
		 * Both are strings and stay null when the answer leaves them out.
		 */
		private String qualifiedSegment;
		private String earthTurns;
		/**
		 * Also strings: a sum of this month's and next month's expiring miles, such as "300" and
		 * "200" making 500, needs each parsed first.
		 */
		private String curMonthExpiringMiles;
		private String nextMonthExpiringMiles;

		public String getMileage() {
			return mileage;
		}

		public void setMileage(String mileage) {
			this.mileage = mileage;
		}

		public int getQualifiedMileage() {
			return qualifiedMileage;
		}

		public void setQualifiedMileage(int qualifiedMileage) {
			this.qualifiedMileage = qualifiedMileage;
		}

		public int getLifetimeMileage() {
			return lifetimeMileage;
		}

		public void setLifetimeMileage(int lifetimeMileage) {
			this.lifetimeMileage = lifetimeMileage;
		}

		public String getQualifiedSegment() {
			return qualifiedSegment;
		}

		public void setQualifiedSegment(String qualifiedSegment) {
			this.qualifiedSegment = qualifiedSegment;
		}

		public String getEarthTurns() {
			return earthTurns;
		}

		public void setEarthTurns(String earthTurns) {
			this.earthTurns = earthTurns;
		}

		public String getCurMonthExpiringMiles() {
			return curMonthExpiringMiles;
		}

		public void setCurMonthExpiringMiles(String curMonthExpiringMiles) {
			this.curMonthExpiringMiles = curMonthExpiringMiles;
		}

		public String getNextMonthExpiringMiles() {
			return nextMonthExpiringMiles;
		}

		public void setNextMonthExpiringMiles(String nextMonthExpiringMiles) {
			this.nextMonthExpiringMiles = nextMonthExpiringMiles;
		}

	}
}
