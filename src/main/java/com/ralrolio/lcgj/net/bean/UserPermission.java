/*
 * Holds three text fields, type, divisionId and submit_person, and no method here interprets them.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;

/** Whether the member may sign up new members (submit_person "Y"). */
public class UserPermission implements Serializable {
	private String type;
	private String divisionId;
	/**
	 * A String rather than a boolean, so the "Y" flag arrives and is kept as text; its accessors
	 * keep the underscore.
	 */
	private String submit_person;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDivisionId() {
		return divisionId;
	}

	public void setDivisionId(String divisionId) {
		this.divisionId = divisionId;
	}

	public String getSubmit_person() {
		return submit_person;
	}

	public void setSubmit_person(String submit_person) {
		this.submit_person = submit_person;
	}

}
