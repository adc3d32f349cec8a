/*
 * Holds a login reply: a result code and message, account fields such as aid, nickname, icon and
 * email, and invite strings. Three fields are primitives and never read as null. sex and share
 * default to 0 and status to false until set, so a missing value looks the same as an explicit 0
 * or false.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Mobile account login (account/001).
 */
public class ProtocolLogin implements Serializable {
	private String resultCode;
	private String resultMsg;
	private String aid;
	private String nickName;
	private String headIcon;
	private String email;
	private String rcode;
	/**
	 * An int, so 0 is both the default and a value that may have been set; no range is enforced.
	 */
	private int sex;
	/**
	 * A boolean, read through isStatus rather than getStatus, following the JavaBeans naming for
	 * primitive booleans.
	 */
	private boolean status;
	private int share;
	private String invite;
	private String inviteTitle;
	private String inviteContent;
	/**
	 * Kept as plain text; nothing checks that it is a well-formed URL before it is used.
	 */
	private String birthdayUrl;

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

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getRcode() {
		return rcode;
	}

	public void setRcode(String rcode) {
		this.rcode = rcode;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public String getInvite() {
		return invite;
	}

	public void setInvite(String invite) {
		this.invite = invite;
	}

	public String getInviteTitle() {
		return inviteTitle;
	}

	public void setInviteTitle(String inviteTitle) {
		this.inviteTitle = inviteTitle;
	}

	public String getInviteContent() {
		return inviteContent;
	}

	public void setInviteContent(String inviteContent) {
		this.inviteContent = inviteContent;
	}

	public String getBirthdayUrl() {
		return birthdayUrl;
	}

	public void setBirthdayUrl(String birthdayUrl) {
		this.birthdayUrl = birthdayUrl;
	}
}
