/*
 * An immutable value for the mileage calculator's city and airport lists. CityCodeMap builds it
 * from a table row plus the two pinyin forms, and CityAdapter groups rows by the first letter of
 * pinyin.
 */
package com.ralrolio.lcgj.ui.rights;

/**
 * A city or airport of the mileage calculator: its IATA code, name and pinyin (upper case, jianpin = initials).
 */
public class City {
	private final String code;
	private final String name;
	private final String pinyin;
	private final String jianpin;

	public City(String code, String name, String pinyin, String jianpin) {
		this.code = code;
		this.name = name;
		this.pinyin = pinyin;
		this.jianpin = jianpin;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getJianpin() {
		return jianpin;
	}
}
