/*
 * One assignee from QueryAlienee.result. The name is held twice, as lastName and firstName and
 * again as CNLastName and CNFirstName, and every ID document the assignee has sits in
 * credentialList.
 */
package com.ralrolio.lcgj.net.bean.Alienee;

import java.io.Serializable;
import java.util.List;

/** An assignee (one who may use the member's mileage). */
public class QueryAlieneeResult implements Serializable {
	private String alieneeId;
	private String lastName;
	private String firstName;
	private String CNLastName;
	private String CNFirstName;
	/**
	 * Stays null when the answer lists no documents, so check it before iterating; each entry is
	 * one AlieneeldCredentialList.
	 */
	private List<AlieneeldCredentialList> credentialList;

	public String getAlieneeId() {
		return alieneeId;
	}

	public void setAlieneeId(String alieneeId) {
		this.alieneeId = alieneeId;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getCNLastName() {
		return CNLastName;
	}

	public void setCNLastName(String CNLastName) {
		this.CNLastName = CNLastName;
	}

	public String getCNFirstName() {
		return CNFirstName;
	}

	public void setCNFirstName(String CNFirstName) {
		this.CNFirstName = CNFirstName;
	}

	public List<AlieneeldCredentialList> getCredentialList() {
		return credentialList;
	}

	public void setCredentialList(List<AlieneeldCredentialList> credentialList) {
		this.credentialList = credentialList;
	}

}
