/*
 * Holds a type string and a list of BillResult entries, each with five mileage figures for one
 * statement: opening, accrued, redeemed, expired and closing.
 */
package com.ralrolio.lcgj.net.bean.mileagebill;

import java.io.Serializable;
import java.util.List;

/** The figures of one mileage statement. */
public class ActMileage implements Serializable {
	private String type;
	private List<BillResult> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<BillResult> getResult() {
		return result;
	}

	public void setResult(List<BillResult> result) {
		this.result = result;
	}

	/**
	 * Also used by MileageBill.MileageBillResult, which holds one of these per statement, so a
	 * change to its fields changes both answers.
	 */
	public static class BillResult implements Serializable {
		/**
		 * All five figures are Strings, so adding or comparing them needs parsing first. The class
		 * keeps no relation between them, such as opening plus accrued giving closing.
		 */
		private String openingBalanceMiles;
		private String accruedMiles;
		private String redeemedMiles;
		private String expiredMiles;
		private String closingBalanceMiles;

		public String getOpeningBalanceMiles() {
			return openingBalanceMiles;
		}

		public void setOpeningBalanceMiles(String openingBalanceMiles) {
			this.openingBalanceMiles = openingBalanceMiles;
		}

		public String getAccruedMiles() {
			return accruedMiles;
		}

		public void setAccruedMiles(String accruedMiles) {
			this.accruedMiles = accruedMiles;
		}

		public String getRedeemedMiles() {
			return redeemedMiles;
		}

		public void setRedeemedMiles(String redeemedMiles) {
			this.redeemedMiles = redeemedMiles;
		}

		public String getExpiredMiles() {
			return expiredMiles;
		}

		public void setExpiredMiles(String expiredMiles) {
			this.expiredMiles = expiredMiles;
		}

		public String getClosingBalanceMiles() {
			return closingBalanceMiles;
		}

		public void setClosingBalanceMiles(String closingBalanceMiles) {
			this.closingBalanceMiles = closingBalanceMiles;
		}

	}
}
