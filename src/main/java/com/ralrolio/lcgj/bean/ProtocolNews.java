/*
 * Holds a reply with a result code and message and a list of NewsList rows. Each row carries
 * strings such as id, fid, content, created, nickName, headIcon and status, plus a boolean
 * selected flag that starts false. The list starts empty and is handed out by reference, so
 * changes made through getMessageListDtoList show in this object.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Messages of the user (message/001).
 */
public class ProtocolNews implements Serializable {
	private String resultCode;
	private String resultMsg;
	private List<NewsList> messageListDtoList = new ArrayList<NewsList>();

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

	public List<NewsList> getMessageListDtoList() {
		return messageListDtoList;
	}

	public void setMessageListDtoList(List<NewsList> messageListDtoList) {
		this.messageListDtoList = messageListDtoList;
	}

	public static class NewsList implements Serializable {
		private String id;
		private String fid;
		private String content;
		private String created;
		private String nickName;
		private String headIcon;
		/**
		 * A String here, unlike the boolean status in ProtocolMessageAlert, so callers compare
		 * text rather than test a flag.
		 */
		private String status;
		/**
		 * Starts false and changes only through setSelected; each row keeps its own flag.
		 */
		private boolean selected;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getCreated() {
			return created;
		}

		public void setCreated(String created) {
			this.created = created;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getHeadIcon() {
			return headIcon;
		}

		public void setHeadIcon(String headIcon) {
			this.headIcon = headIcon;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}
}
