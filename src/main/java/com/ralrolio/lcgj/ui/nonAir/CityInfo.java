/*
 * A plain bean with a getter and setter per field and no logic. The pinyin forms drive the letter
 * grouping in CityAdapter, and the coordinates are kept as strings.
 */
package com.ralrolio.lcgj.ui.nonAir;

/**
 * A city of the merchant pages' city picker.
 */
public class CityInfo {
	private String code;
	private String name;
	/** Upper case, e.g. "BEIJING"; shortPinyin "BJ". */
	private String pinyin;
	private String shortPinyin;
	/**
	 * Stored as text, not numbers; any parsing is left to the code that reads them.
	 */
	private String latitude;
	private String longitude;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getShortPinyin() {
		return shortPinyin;
	}

	public void setShortPinyin(String shortPinyin) {
		this.shortPinyin = shortPinyin;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
