/*
 * Parsed answer of ApiService.addAlienee. type is the status and result a list whose entries pair
 * the added assignee's alieneeId with the credentialId of its document, both as strings.
 */
package com.ralrolio.lcgj.net.bean.Alienee;

import java.io.Serializable;
import java.util.List;

/** Answer to adding an assignee. */
public class AddAlienee implements Serializable {
	private String type;
	/**
	 * Stays null when the answer has none, so read type before the list.
	 */
	private List<AddQueryResult> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<AddQueryResult> getResult() {
		return result;
	}

	public void setResult(List<AddQueryResult> result) {
		this.result = result;
	}

	public static class AddQueryResult implements Serializable {
		private String alieneeId;
		private String credentialId;

		public String getAlieneeId() {
			return alieneeId;
		}

		public void setAlieneeId(String alieneeId) {
			this.alieneeId = alieneeId;
		}

		public String getCredentialId() {
			return credentialId;
		}

		public void setCredentialId(String credentialId) {
			this.credentialId = credentialId;
		}

	}
}
