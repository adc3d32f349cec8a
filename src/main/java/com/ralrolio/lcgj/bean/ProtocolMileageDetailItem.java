/*
 * Holds a key string and a value string, both null until set and stored unchanged, with no check
 * that a key is unique across rows.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * One key/value row of a mileage record.
 */
public class ProtocolMileageDetailItem implements Serializable {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
