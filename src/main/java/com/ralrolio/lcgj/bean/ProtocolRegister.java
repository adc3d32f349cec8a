/*
 * Holds a registration-style reply: a result code and message, the account fields aid, nickName
 * and headIcon, invite strings, and two ints, sex and firstBinding. Its fields overlap
 * ProtocolLogin only in part. There is no email, rcode, status or share here, and firstBinding
 * exists only in this class.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Registration or mobile binding (account/002, 008).
 */
public class ProtocolRegister implements Serializable {
	private String resultCode;
	private String resultMsg;
	private String aid;
	private String nickName;
	private String headIcon;
	/**
	 * Defaults to 0, like ProtocolLogin.sex; no range is enforced.
	 */
	private int sex;
	private String invite;
	private String inviteTitle;
	private String inviteContent;
	/**
	 * A primitive int, so it reads 0 when never set; this class checks no meaning for other
	 * values.
	 */
	private int firstBinding;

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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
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

	public int getFirstBinding() {
		return firstBinding;
	}

	public void setFirstBinding(int firstBinding) {
		this.firstBinding = firstBinding;
	}
}
