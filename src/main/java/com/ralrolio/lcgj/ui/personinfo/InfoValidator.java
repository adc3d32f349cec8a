/*
 * Static checks for profile address input: sanitize strips the refused characters and trims, and
 * the two validators match the trimmed text against fixed character classes and lengths.
 */
package com.ralrolio.lcgj.ui.personinfo;

/** Checks and cleaning of the profile's address fields (e-mail: utils.StringUtils.isValidEmail). */
public class InfoValidator {

	/** The text without line breaks, tabs and the symbols the member system refuses, trimmed ("" for null). */
	public static String sanitize(String text) {
		if (text == null) {
			return "";
		}
		return text.replaceAll("[\\r\\n\\t<>&\"'\\\\|]", "").trim();
	}

	/** 3 to 10 letters, digits, spaces or dashes (Chinese codes have 6 digits). */
	public static boolean isValidZipcode(String code) {
		return code != null && code.trim().matches("[A-Za-z0-9 -]{3,10}");
	}

	/**
	 * Accepts 1 to 20 letters, digits or dashes after trimming, e.g. "A12-3". Unlike zip codes,
	 * inner spaces are refused.
	 */
	public static boolean isValidRunNumber(String number) {
		return number != null && number.trim().matches("[A-Za-z0-9-]{1,20}");
	}
}
