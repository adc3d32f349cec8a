/*
 * Holds an airline id and its display name, both plain Strings stored as given and null until set.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Air company entry of the shop filter.
 */
public class ProtocolAirCompany implements Serializable {
	private String airId;
	private String airName;

	public String getAirId() {
		return airId;
	}

	public void setAirId(String airId) {
		this.airId = airId;
	}

	public String getAirName() {
		return airName;
	}

	public void setAirName(String airName) {
		this.airName = airName;
	}
}
