/*
 * Holds the version check answer: the result code and message plus one VersionResult. That result
 * has a type, a version, a title, content and a list of buttons. Each VersionButton carries a
 * label, an action code, an after-action code and a url. All the codes are strings, so compare
 * them as strings ("1", not 1).
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Version check (common/004): the prompt that the server wants shown, with its buttons.
 */
public class ProtocolVersion implements Serializable {
	private String resultCode;
	private String resultMsg;
	/**
	 * Null until set; check it before reading the prompt.
	 */
	private VersionResult result;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public VersionResult getResult() {
		return result;
	}

	public void setResult(VersionResult result) {
		this.result = result;
	}

	public static class VersionResult implements Serializable {
		private String type;
		private String version;
		private String title;
		private String content;
		/**
		 * Has no default list, unlike the list fields of the other beans: getButton returns null
		 * until setButton is called, so check it before iterating.
		 */
		private List<VersionButton> button;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getVersion() {
			return version;
		}

		public void setVersion(String version) {
			this.version = version;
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

		public List<VersionButton> getButton() {
			return button;
		}

		public void setButton(List<VersionButton> button) {
			this.button = button;
		}

		/**
		 * Static, so instances need no enclosing VersionResult and can be created on their own.
		 */
		public static class VersionButton implements Serializable {
			private String text;
			/** "1" opens the url */
			private String action;
			/** "0" keeps the prompt, "1" closes it, "2" ends the app */
			private String afterAction;
			private String url;

			public String getText() {
				return text;
			}

			public void setText(String text) {
				this.text = text;
			}

			public String getAction() {
				return action;
			}

			public void setAction(String action) {
				this.action = action;
			}

			public String getAfterAction() {
				return afterAction;
			}

			public void setAfterAction(String afterAction) {
				this.afterAction = afterAction;
			}

			public String getUrl() {
				return url;
			}

			public void setUrl(String url) {
				this.url = url;
			}
		}
	}
}
