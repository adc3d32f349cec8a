/*
 * Carries the reply for one submitted message: a result code and description, the message text,
 * the feedback returned for it, and its submit and handling times.
 */
package com.ralrolio.lcgj.bean;

public class ProtocolMsgDetail {
	private String resultCode;   //返回码
	private String resultMsg;    //返回描述
	private String feedbackContent;    //返回结果
	/**
	 * Both times are strings kept exactly as set, so their format, and whether fdcdt comes after
	 * mcdt, are left to the caller.
	 */
	private	String mcdt;            //提交时间
	private	String fdcdt;      //处理时间
	private	String messageContent;   //留言内容
	
	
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
	public String getFeedbackContent() {
		return feedbackContent;
	}
	public void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}
	public String getMcdt() {
		return mcdt;
	}
	public void setMcdt(String mcdt) {
		this.mcdt = mcdt;
	}
	public String getFdcdt() {
		return fdcdt;
	}
	public void setFdcdt(String fdcdt) {
		this.fdcdt = fdcdt;
	}
	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	
	
}
