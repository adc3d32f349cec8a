/*
 * Holds a statement period as two plain strings, a begin and an end, with no format or order check
 * between them.
 */
package com.ralrolio.lcgj.bean;

public class ProtocolMileagesEasonal {
	private String statementBegin;
	private String statementEnd;
	public String getStatementBegin() {
		return statementBegin;
	}
	public void setStatementBegin(String statementBegin) {
		this.statementBegin = statementBegin;
	}
	public String getStatementEnd() {
		return statementEnd;
	}
	public void setStatementEnd(String statementEnd) {
		this.statementEnd = statementEnd;
	}
	
}
