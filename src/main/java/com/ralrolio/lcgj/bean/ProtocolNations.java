/*
 * Pairs a countryName with a countryInfo string, both null until set and stored unchanged; the
 * class has no other behavior.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Nation, province or city entry.
 */
public class ProtocolNations implements Serializable {
	private String countryName;
	private String countryInfo;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryInfo() {
		return countryInfo;
	}

	public void setCountryInfo(String countryInfo) {
		this.countryInfo = countryInfo;
	}
}
