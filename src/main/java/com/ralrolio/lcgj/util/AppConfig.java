/*
 * Holds process-wide settings as public static fields that any screen may read or change. Nothing
 * here persists them, so a new process starts again from these defaults. The switches map is
 * wrapped by Collections.synchronizedMap, which guards single calls; iterating it still needs a
 * synchronized block on the map.
 */
package com.ralrolio.lcgj.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the older (ui) screens: the code lists the forms offer, the server's feature switches and the city
 * that the merchant pages show.
 */
public class AppConfig {
	/**
	 * Parallel to GENDER_CODES: the name at index i is sent as the code at the same index. Both
	 * arrays must keep the same order and length, as the other name and code pairs here must too.
	 */
	public static final String[] GENDER_NAMES = {"男", "女"};
	public static final String[] GENDER_CODES = {"M", "F"};
	/** ID document types; the code of entry i is i + 1. */
	public static final String[] CERTIFICATE_TYPE_NAMES = {"身份证", "护照", "军官证", "港澳通行证", "台胞证", "其他"};
	public static final String[] CERTIFICATE_TYPE_CODES = {"1", "2", "3", "4", "5", "6"};
	/** Card tiers by incentive level 0..5. */
	public static final String[] primaryTierNames = {"儿童卡", "普通卡", "银卡", "金卡", "白金卡", "终身白金卡"};
	public static final String[] primaryTierCodes = {"0", "1", "2", "3", "4", "5"};

	/** Feature switches from the server (name, e.g. "360game_android", to "1" on / "0" off). */
	public static final Map<String, String> switches = Collections.synchronizedMap(new HashMap<String, String>());

	/** The city the merchant pages show, with its coordinates. */
	public static String currentCity = "北京";
	public static String longitude = "116.404";
	public static String latitude = "39.915";
	/** Where the device was located. */
	public static String locatedCity;
	/**
	 * Together with locatedLatitude, this stays null until set, unlike longitude and latitude,
	 * which start with defaults.
	 */
	public static String locatedLongitude;
	public static String locatedLatitude;
}
