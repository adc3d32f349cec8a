/*
 * Holds only two text fields, type and msg, with no nested data; both are null until set, and type
 * is compared as text.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;

/** The server's answer to a request that returns no data: type is the result code. */
public class ResultMsg implements Serializable {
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
