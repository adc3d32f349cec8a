/*
 * Holds an answer with a result code and messages, a count, the server's current time and the list
 * of ProtocolCard entries. count is a separate primitive that reads 0 when absent and is not
 * derived from the list, so the two may disagree. The list starts empty, and setList keeps the
 * given one.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bound airline cards of the user (accountAirCompany/002, 008).
 */
public class ProtocolAviationCardNumber implements Serializable {
	private String resultCode;
	private String resultMsg;
	private String resultButMsg;
	private int count;
	private String currentTime;
	private List<ProtocolCard> list = new ArrayList<ProtocolCard>();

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

	public String getResultButMsg() {
		return resultButMsg;
	}

	public void setResultButMsg(String resultButMsg) {
		this.resultButMsg = resultButMsg;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public List<ProtocolCard> getList() {
		return list;
	}

	public void setList(List<ProtocolCard> list) {
		this.list = list;
	}
}
