/*
 * Wraps a single GeTuiResult holding an id, title, content and two follow_up strings. The result
 * field is null until setResult is called, so readers must check it before use.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Push message payload.
 */
public class ProtocolGeTui implements Serializable {
	private GeTuiResult result;

	public GeTuiResult getResult() {
		return result;
	}

	public void setResult(GeTuiResult result) {
		this.result = result;
	}

	public static class GeTuiResult implements Serializable {
		private String id;
		private String title;
		private String content;
		/**
		 * The underscored names carry into the getters and setters, so anything mapping by
		 * JavaBeans property name sees follow_up and follow_up_type, not camel case.
		 */
		private String follow_up;
		private String follow_up_type;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getFollow_up() {
			return follow_up;
		}

		public void setFollow_up(String follow_up) {
			this.follow_up = follow_up;
		}

		public String getFollow_up_type() {
			return follow_up_type;
		}

		public void setFollow_up_type(String follow_up_type) {
			this.follow_up_type = follow_up_type;
		}
	}
}
