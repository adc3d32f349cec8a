/*
 * Holds a status and its time cdt as Strings kept exactly as received; both stay null until set,
 * and neither has a format imposed.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * One status change of a release ticket and its time.
 */
public class ProtocoCdtListStatus implements Serializable {
	private String status;
	private String cdt;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCdt() {
		return cdt;
	}

	public void setCdt(String cdt) {
		this.cdt = cdt;
	}
}
