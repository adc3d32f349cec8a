/*
 * Masks numbers for display, keeping only their ends.
 */
package com.ralrolio.lcgj.util;

/** Hides the middle of a phone, card or ID number on screen. */
public class PhoneMasker {

	/** Keeps the first three and last four characters: "13812345678" becomes "138****5678"; short text stays. */
	public static String mask(String number) {
		if (number == null || number.length() < 8) {
			return number;
		}
		StringBuilder sb = new StringBuilder(number.substring(0, 3));
		// Stars cover every character between the kept ends, so the length is preserved:
		// "12345678" becomes "123*5678".
		for (int i = 3; i < number.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(number.substring(number.length() - 4)).toString();
	}
}
