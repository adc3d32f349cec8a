/*
 * Holds a type string and a list of tips, where each ContentResult wraps one string, so callers
 * read a tip as getResult().get(i).getContent().
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;
import java.util.List;

/** Tips shown while a screen loads. */
public class LoadingContent implements Serializable {
	private String type;
	private List<ContentResult> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<ContentResult> getResult() {
		return result;
	}

	public void setResult(List<ContentResult> result) {
		this.result = result;
	}

	/**
	 * Serializable like the outer class, because Java serialization of a LoadingContent also
	 * writes each element of its list.
	 */
	public static class ContentResult implements Serializable {
		private String content;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

	}
}
