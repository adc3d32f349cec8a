/*
 * Holds a reply with a result code and message plus a title, a title image and a url, all kept as
 * plain strings exactly as set, with no checks.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Mileage claim activity of an airline.
 */
public class ProtocolFillActivity implements Serializable {
	private String resultCode;
	private String resultMsg;
	private String listTitle;
	private String listTitleImg;
	/**
	 * Stored without any check, so whatever opens it must cope with a null or malformed value.
	 */
	private String url;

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

	public String getListTitle() {
		return listTitle;
	}

	public void setListTitle(String listTitle) {
		this.listTitle = listTitle;
	}

	public String getListTitleImg() {
		return listTitleImg;
	}

	public void setListTitleImg(String listTitleImg) {
		this.listTitleImg = listTitleImg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
