/*
 * Holds a type string and a single member number with no list, so one answer carries at most one
 * bound card.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;

/** The card bound to a phone number for phone login. */
public class QueryPhoneBoundType implements Serializable {
	private String type;
	private String memberNumber;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMemberNumber() {
		return memberNumber;
	}

	public void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
	}

}
