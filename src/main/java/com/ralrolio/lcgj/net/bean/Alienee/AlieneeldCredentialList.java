/*
 * One ID document of an assignee, kept as three strings: its id, its type and its number, exactly
 * as the server sends them, with no checking or conversion.
 */
package com.ralrolio.lcgj.net.bean.Alienee;

import java.io.Serializable;

/** An ID document of an assignee. */
public class AlieneeldCredentialList implements Serializable {
	private String credentialId;
	private String credentialType;
	private String credentialNumber;

	public String getCredentialId() {
		return credentialId;
	}

	public void setCredentialId(String credentialId) {
		this.credentialId = credentialId;
	}

	public String getCredentialType() {
		return credentialType;
	}

	public void setCredentialType(String credentialType) {
		this.credentialType = credentialType;
	}

	public String getCredentialNumber() {
		return credentialNumber;
	}

	public void setCredentialNumber(String credentialNumber) {
		this.credentialNumber = credentialNumber;
	}

}
