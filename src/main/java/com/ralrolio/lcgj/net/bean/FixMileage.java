/*
 * Parsed answer of ApiService.queryFixMileage, a flat bean with the status in type and two mileage
 * totals as ints. The ints keep Java's default 0 when the answer leaves them out.
 */
package com.ralrolio.lcgj.net.bean;

import java.io.Serializable;

/** Mileage flown in the last one and two months. */
public class FixMileage implements Serializable {
	private String type;
	private int clubMileage1;
	private int clubMileage2;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getClubMileage1() {
		return clubMileage1;
	}

	public void setClubMileage1(int clubMileage1) {
		this.clubMileage1 = clubMileage1;
	}

	public int getClubMileage2() {
		return clubMileage2;
	}

	public void setClubMileage2(int clubMileage2) {
		this.clubMileage2 = clubMileage2;
	}

}
