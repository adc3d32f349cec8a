/*
 * Holds a type string and a list of statements, each with a statementId, a statementDate and a
 * slot for that statement's ActMileage.BillResult figures.
 */
package com.ralrolio.lcgj.net.bean.mileagebill;

import java.io.Serializable;
import java.util.List;

/** The member's mileage statements; billResult is filled in when one is opened. */
public class MileageBill implements Serializable {
	private String type;
	private List<MileageBillResult> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<MileageBillResult> getResult() {
		return result;
	}

	public void setResult(List<MileageBillResult> result) {
		this.result = result;
	}

	public static class MileageBillResult implements Serializable {
		private String statementId;
		/**
		 * Text, not a date type.
		 */
		private String statementDate;
		/**
		 * Null on a new entry, since nothing in this class sets it. setBillResult stores the given
		 * object itself, so later changes to that object show here too.
		 */
		private ActMileage.BillResult billResult;

		public String getStatementId() {
			return statementId;
		}

		public void setStatementId(String statementId) {
			this.statementId = statementId;
		}

		public String getStatementDate() {
			return statementDate;
		}

		public void setStatementDate(String statementDate) {
			this.statementDate = statementDate;
		}

		public ActMileage.BillResult getBillResult() {
			return billResult;
		}

		public void setBillResult(ActMileage.BillResult billResult) {
			this.billResult = billResult;
		}

	}
}
