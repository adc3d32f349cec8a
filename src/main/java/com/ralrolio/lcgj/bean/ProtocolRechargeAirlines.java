/*
 * Holds an aliasName and three ints, max, min and unit, all 0 until set. Nothing here checks that
 * min is at most max or that unit is positive.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Airline of a recharge: name and mileage range.
 */
public class ProtocolRechargeAirlines implements Serializable {
	private String aliasName;
	private int max;
	private int min;
	private int unit;

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}
}
