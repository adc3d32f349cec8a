/*
 * Parsed answer of ApiService.queryAlienee: type is the status, and result lists the assignees as
 * QueryAlieneeResult entries.
 */
package com.ralrolio.lcgj.net.bean.Alienee;

import java.io.Serializable;
import java.util.List;

/** The member's assignees. */
public class QueryAlienee implements Serializable {
	private String type;
	private List<QueryAlieneeResult> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<QueryAlieneeResult> getResult() {
		return result;
	}

	public void setResult(List<QueryAlieneeResult> result) {
		this.result = result;
	}

}
