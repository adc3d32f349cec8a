/*
 * Holds a type string and a list of pushed messages, each with id, title, content and createTime,
 * all kept as text.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;
import java.util.List;

/** The messages sent to the member. */
public class MessageBean implements Serializable {
	private String type;
	/**
	 * Null until set; getMessagePushList returns the stored list itself, so changes made through
	 * it show in this object.
	 */
	private List<MessagePushList> messagePushList;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<MessagePushList> getMessagePushList() {
		return messagePushList;
	}

	public void setMessagePushList(List<MessagePushList> messagePushList) {
		this.messagePushList = messagePushList;
	}

	public static class MessagePushList implements Serializable {
		private String id;
		private String title;
		private String content;
		/**
		 * Kept as text, so ordering messages by time depends on the string format; the class does
		 * no parsing or sorting.
		 */
		private String createTime;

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

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

	}
}
