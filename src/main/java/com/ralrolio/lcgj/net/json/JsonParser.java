package com.ralrolio.lcgj.net.json;

import com.alibaba.fastjson.JSON;

/**
 * Parses a JSON text (a server response or a cached copy) into a bean with fastjson.
 */
public class JsonParser {

	/**
	 * @return the bean, or null when the text is empty or not valid JSON for the type
	 */
	public static <T> T parse(String json, Class<T> type) {
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return JSON.parseObject(json, type);
		} catch (Exception e) {
			return null;
		}
	}
}
