/*
 * Carries the reply to a login as a type string plus a list of LoginResult entries. The token, the
 * member ids and the version strings sit in each entry, so callers read them from an element of
 * the list rather than from the outer object. Both classes are Serializable, so a parsed reply can
 * be stored or handed on as a whole.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;
import java.util.List;

/** Answer to a login: the session token and the versions of the content lists. */
public class LoginBean implements Serializable {
	private String type;
	/**
	 * Null until set, so code that reads getResult().get(0) must check the list first.
	 */
	private List<LoginResult> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<LoginResult> getResult() {
		return result;
	}

	public void setResult(List<LoginResult> result) {
		this.result = result;
	}

	public static class LoginResult implements Serializable {
		private String memberNumber;
		private String CRMMemberId;
		private String token;
		private String date;
		/**
		 * An int, so an unset value reads as 0 and cannot be told apart from a real 0.
		 */
		private int isDefaultPassword;
		/**
		 * The version fields are text, not numbers, so comparing two of them compares strings, and
		 * as text "10" sorts before "9".
		 */
		private String activityVersion;
		private String shopVersion;
		private String messagePushVersion;
		private String submitPersionVersion;
		private String appDownloadUrl;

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

		public int getIsDefaultPassword() {
			return isDefaultPassword;
		}

		public void setIsDefaultPassword(int isDefaultPassword) {
			this.isDefaultPassword = isDefaultPassword;
		}

		public String getActivityVersion() {
			return activityVersion;
		}

		public void setActivityVersion(String activityVersion) {
			this.activityVersion = activityVersion;
		}

		public String getShopVersion() {
			return shopVersion;
		}

		public void setShopVersion(String shopVersion) {
			this.shopVersion = shopVersion;
		}

		public String getMessagePushVersion() {
			return messagePushVersion;
		}

		public void setMessagePushVersion(String messagePushVersion) {
			this.messagePushVersion = messagePushVersion;
		}

		public String getSubmitPersionVersion() {
			return submitPersionVersion;
		}

		public void setSubmitPersionVersion(String submitPersionVersion) {
			this.submitPersionVersion = submitPersionVersion;
		}

		public String getAppDownloadUrl() {
			return appDownloadUrl;
		}

		public void setAppDownloadUrl(String appDownloadUrl) {
			this.appDownloadUrl = appDownloadUrl;
		}

	}
}
