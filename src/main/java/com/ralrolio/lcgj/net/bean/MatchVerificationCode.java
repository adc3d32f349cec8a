/*
 * Holds the reply to a code check as a type string and the list of member cards tied to the phone,
 * each card giving a memberNumber and a memberCrmId.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Answer to an SMS code check: the member cards of the phone. */
public class MatchVerificationCode implements Serializable {
	private String type;
	/**
	 * Typed as ArrayList rather than List, so the setter accepts only an ArrayList, which is
	 * Serializable as the outer class needs.
	 */
	private ArrayList<MemberNumberList> memberNumberList;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<MemberNumberList> getMemberNumberList() {
		return memberNumberList;
	}

	public void setMemberNumberList(ArrayList<MemberNumberList> memberNumberList) {
		this.memberNumberList = memberNumberList;
	}

	public static class MemberNumberList implements Serializable {
		private String memberNumber;
		private String memberCrmId;

		public String getMemberNumber() {
			return memberNumber;
		}

		public void setMemberNumber(String memberNumber) {
			this.memberNumber = memberNumber;
		}

		public String getMemberCrmId() {
			return memberCrmId;
		}

		public void setMemberCrmId(String memberCrmId) {
			this.memberCrmId = memberCrmId;
		}

	}
}
