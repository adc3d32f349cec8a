/*
 * Parsed answer of ApiService.uploadImage: the status in type and the server's text in msg, both
 * strings, so the code 501 arrives as "501".
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;

/** Answer to a receipt photo upload (type 501 stored). */
public class FillImage implements Serializable {
	private String type;
	private String msg;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
