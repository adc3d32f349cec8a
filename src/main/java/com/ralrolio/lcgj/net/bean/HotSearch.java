/*
 * Parsed answer of ApiService.getHotSearch. type is the status, and result wraps each hot search
 * word in a HotSearchResult holding one string, hotValue, so reading the words means mapping over
 * the list.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;
import java.util.List;

/** Hot search words of a city. */
public class HotSearch implements Serializable {
	private String type;
	private List<HotSearchResult> result;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<HotSearchResult> getResult() {
		return result;
	}

	public void setResult(List<HotSearchResult> result) {
		this.result = result;
	}

	public static class HotSearchResult implements Serializable {
		private String hotValue;

		public String getHotValue() {
			return hotValue;
		}

		public void setHotValue(String hotValue) {
			this.hotValue = hotValue;
		}

	}
}
