/*
 * A mutable holder for one keyword, filled by PasswordEncoder.getAllHistory and shown by
 * HistoryAdapter.
 */
package com.ralrolio.lcgj.ui.search;

/**
 * A keyword of the search history.
 */
public class SearchHistoryItem {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
