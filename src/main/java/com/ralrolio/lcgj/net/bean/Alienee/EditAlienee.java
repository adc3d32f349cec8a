/*
 * Parsed answer of ApiService.editAlienee, shaped like AddAlienee's answer. type is the status,
 * and result lists alieneeId and credentialId pairs as strings in its own nested class, so the two
 * answers do not share a type.
 */
package com.ralrolio.lcgj.net.bean.Alienee;

import java.io.Serializable;
import java.util.List;

/** Answer to changing an assignee's ID document. */
public class EditAlienee implements Serializable {
	private String type;
	/**
	 * Stays null when the answer has no list.
	 */
	private List<EditQueryResult> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<EditQueryResult> getResult() {
		return result;
	}

	public void setResult(List<EditQueryResult> result) {
		this.result = result;
	}

	public static class EditQueryResult implements Serializable {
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
