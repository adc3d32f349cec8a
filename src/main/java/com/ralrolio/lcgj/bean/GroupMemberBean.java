/*
 * Holds one entry of a sorted list: a display name, a city code and the letter that orders it, all
 * plain Strings stored as given and null until set.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * Sorted list entry (city or nation) with its pinyin initial.
 */
public class GroupMemberBean implements Serializable {
	private String name;
	private String city_code;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity_code() {
		return city_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
