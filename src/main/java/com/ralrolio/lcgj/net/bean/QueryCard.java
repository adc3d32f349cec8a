/*
 * Holds a type string and a list of Cards, each carrying only a member number.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;
import java.util.List;

/** The member cards found for a phone or an ID document. */
public class QueryCard implements Serializable {
	private String type;
	/**
	 * Null until set, so callers check it before taking its size or an element.
	 */
	private List<Cards> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Cards> getResult() {
		return result;
	}

	public void setResult(List<Cards> result) {
		this.result = result;
	}

	/**
	 * Serializable, because Java serialization of a QueryCard also writes each Cards element.
	 */
	public static class Cards implements Serializable {
		private String memberNumber;

		public String getMemberNumber() {
			return memberNumber;
		}

		public void setMemberNumber(String memberNumber) {
			this.memberNumber = memberNumber;
		}

	}
}
