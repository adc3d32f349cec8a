/*
 * Holds a type string and an int count of member cards.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;

/** Answer to an SMS code request: how many member cards the phone has. */
public class SendValidateCode implements Serializable {
	private String type;
	/**
	 * An int, so an unset count reads as 0, the same as a phone with no cards.
	 */
	private int memberNumberCount;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getMemberNumberCount() {
		return memberNumberCount;
	}

	public void setMemberNumberCount(int memberNumberCount) {
		this.memberNumberCount = memberNumberCount;
	}

}
