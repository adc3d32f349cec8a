/*
 * Parsed answer of ApiService.getFeedbackReply. The list sits under userFeedbackList rather than
 * result, and each entry pairs what the member wrote and when with the reply text and its time.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;
import java.util.List;

/** The member's feedback with the replies. */
public class FeedbackBean implements Serializable {
	private String type;
	private List<UserFeedbackList> userFeedbackList;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<UserFeedbackList> getUserFeedbackList() {
		return userFeedbackList;
	}

	public void setUserFeedbackList(List<UserFeedbackList> userFeedbackList) {
		this.userFeedbackList = userFeedbackList;
	}

	public static class UserFeedbackList implements Serializable {
		private String content;
		private String createTime;
		/**
		 * Both reply fields stay null for an entry whose JSON has no reply, so check them before
		 * showing a reply.
		 */
		private String replyContent;
		private String replyTime;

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

		public String getReplyContent() {
			return replyContent;
		}

		public void setReplyContent(String replyContent) {
			this.replyContent = replyContent;
		}

		public String getReplyTime() {
			return replyTime;
		}

		public void setReplyTime(String replyTime) {
			this.replyTime = replyTime;
		}

	}
}
