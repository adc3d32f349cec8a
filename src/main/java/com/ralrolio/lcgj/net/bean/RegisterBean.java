/*
 * Carries the sign-up reply as a type string plus a list of RegisterResult entries; each entry
 * holds the new memberNumber, CRMMemberId, token and date, along with kdOnOff and kdAddress, all
 * as text.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;
import java.util.List;

/** Answer to a member sign-up: the new card. */
public class RegisterBean implements Serializable {
	private String type;
	/**
	 * Null until set; read the new card from an element, e.g. getResult().get(0), only after
	 * checking that the list has one.
	 */
	private List<RegisterResult> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<RegisterResult> getResult() {
		return result;
	}

	public void setResult(List<RegisterResult> result) {
		this.result = result;
	}

	public static class RegisterResult implements Serializable {
		private String memberNumber;
		private String CRMMemberId;
		private String token;
		private String date;
		/**
		 * Held as a String rather than a boolean, so any check on it is a string comparison.
		 */
		private String kdOnOff;
		private String kdAddress;

		public String getMemberNumber() {
			return memberNumber;
		}

		public void setMemberNumber(String memberNumber) {
			this.memberNumber = memberNumber;
		}

		public String getCRMMemberId() {
			return CRMMemberId;
		}

		public void setCRMMemberId(String CRMMemberId) {
			this.CRMMemberId = CRMMemberId;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getKdOnOff() {
			return kdOnOff;
		}

		public void setKdOnOff(String kdOnOff) {
			this.kdOnOff = kdOnOff;
		}

		public String getKdAddress() {
			return kdAddress;
		}

		public void setKdAddress(String kdAddress) {
			this.kdAddress = kdAddress;
		}

	}
}
