/*
 * Holds three plain ints stored as given, each reading 0 until set; min, max and unit are not
 * compared or bounded here.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Guide price of a card sale: mileage range and step.
 */
public class ProtocoCardGuidePrice implements Serializable {
	private int max;
	private int min;
	private int unit;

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
