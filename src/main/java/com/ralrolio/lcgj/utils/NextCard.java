/*
 * Plain data holder with getters and setters for an id, a name, requreMileage and requreLeg, and
 * the matching nextCardrequreMileage, nextCardrequreLeg and nextCardType values; it does no
 * calculation.
 */
package com.ralrolio.lcgj.utils;

public class NextCard {
	private int nextCardrequreMileage;
	private int nextCardrequreLeg;
	private int id;
	private int requreMileage;
	private int requreLeg;
	private String name;
	/**
	 * Starts as an empty string, unlike name, which stays null until set; the int fields start at
	 * 0.
	 */
	private String nextCardType = "";
public String getNextCardType() {
	return nextCardType;
}

public void setNextCardType(String nextCardType) {
	this.nextCardType = nextCardType;
}

public int getNextCardrequreMileage() {
	return nextCardrequreMileage;
}

public void setNextCardrequreMileage(int nextCardrequreMileage) {
	this.nextCardrequreMileage = nextCardrequreMileage;
}

public int getNextCardrequreLeg() {
	return nextCardrequreLeg;
}

public void setNextCardrequreLeg(int nextCardrequreLeg) {
	this.nextCardrequreLeg = nextCardrequreLeg;
}

public int getId() {
	return id;
}

public void setId(int id) {
	this.id = id;
}

public String getName() {
	return name;
}

public void setName(String name) {
	this.name = name;
}

public int getRequreMileage() {
	return requreMileage;
}

public void setRequreMileage(int requreMileage) {
	this.requreMileage = requreMileage;
}

public int getRequreLeg() {
	return requreLeg;
}

public void setRequreLeg(int requreLeg) {
	this.requreLeg = requreLeg;
}

}
