/*
 * A country's name plus an info string, which holds the code when built by CityCodeMap but the
 * countryinfo column when built by PasswordEncoder.
 */
package com.ralrolio.lcgj.ui.pickview.bean;

/**
 * A country of the nationality/country pickers: name, and info = its code.
 */
public class Nation {
	private String name;
	private String info;

	public Nation(String name, String info) {
		this.name = name;
		this.info = info;
	}

	public String getName() {
		return name;
	}

	public String getInfo() {
		return info;
	}
}
