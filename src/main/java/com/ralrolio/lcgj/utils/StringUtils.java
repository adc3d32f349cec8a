/*
 * Validates and formats text with regular expressions and simple character loops. The checks give
 * false for null rather than throwing. The password checks build on one another: weak, simple and
 * illegal each combine the smaller tests.
 */
package com.ralrolio.lcgj.utils;

import java.util.Random;
import java.util.regex.Pattern;

/**
 * String checks and formats of the input forms and lists.
 */
public class StringUtils {

	/** Characters refused in names, e-mail addresses and other free text. */
	private static final Pattern ILLEGAL = Pattern.compile(
			"[`~!#$%^&*()+=|{}':;,\\[\\]<>/?\\\\\"！￥…（）—【】‘’；：“”。，、？《》·]");
	private static final Pattern EMAIL = Pattern.compile(
			"^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/** True for null, "" and text of spaces only. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean containsChinese(String s) {
		// The range covers the common CJK ideographs; Chinese characters outside it are not found.
		return s != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(s).find();
	}

	public static boolean containsDigit(String s) {
		return s != null && Pattern.compile("[0-9]").matcher(s).find();
	}

	public static boolean containsLetter(String s) {
		return s != null && Pattern.compile("[A-Za-z]").matcher(s).find();
	}

	public static boolean containsSpace(String s) {
		return s != null && Pattern.compile("\\s").matcher(s).find();
	}

	/** True when the text holds a punctuation or symbol character (letters, digits, @ . _ - pass). */
	public static boolean hasIllegalChar(String s) {
		// The space is not in the set, which is why isIllegalPassword also checks containsSpace.
		return s != null && ILLEGAL.matcher(s).find();
	}

	/** True when every character is a Chinese character. */
	public static boolean isChinese(String s) {
		return s != null && s.matches("[\\u4e00-\\u9fa5]+");
	}

	public static boolean isAllDigits(String s) {
		return s != null && s.matches("[0-9]+");
	}

	public static boolean isAllLetters(String s) {
		return s != null && s.matches("[A-Za-z]+");
	}

	/** True when the text has neither letters, digits nor Chinese characters. */
	public static boolean isSymbolsOnly(String s) {
		// For example, "@#!" is true and "a@" false; "" is false through the length check.
		return s != null && s.length() > 0 && s.matches("[^A-Za-z0-9\\u4e00-\\u9fa5]+");
	}

	/** True for text of one character repeated, like "111111". */
	public static boolean isAllSameChar(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		// The loop starts at 1, so one character alone counts as all the same: "a" is true.
		for (int i = 1; i < s.length(); i++) {
			if (s.charAt(i) != s.charAt(0)) {
				return false;
			}
		}
		return true;
	}

	/** True for characters rising by one each, like "123456" or "abcdef". */
	public static boolean isAscendingSequence(String s) {
		return isSequence(s, 1);
	}

	/** True for characters falling by one each, like "654321". */
	public static boolean isDescendingSequence(String s) {
		return isSequence(s, -1);
	}

	public static boolean isSequentialDigits(String s) {
		return isAllDigits(s) && (isAscendingSequence(s) || isDescendingSequence(s));
	}

	private static boolean isSequence(String s, int step) {
		// Fewer than two characters is never a sequence. Steps compare char codes, so "abc" and
		// "789" rise, while "890" does not, because '0' comes before '9'.
		if (s == null || s.length() < 2) {
			return false;
		}
		for (int i = 1; i < s.length(); i++) {
			if (s.charAt(i) - s.charAt(i - 1) != step) {
				return false;
			}
		}
		return true;
	}

	/** Digits only or letters only. */
	public static boolean isWeakPassword(String s) {
		// The + in both patterns makes "" false, so an empty password is not weak.
		return isAllDigits(s) || isAllLetters(s);
	}

	/** One repeated character or a rising or falling run. */
	public static boolean isSimplePassword(String s) {
		// One-character text counts as simple, since isAllSameChar accepts it.
		return isAllSameChar(s) || isAscendingSequence(s) || isDescendingSequence(s);
	}

	/** Holds a space, a Chinese character or a refused symbol. */
	public static boolean isIllegalPassword(String s) {
		return containsSpace(s) || containsChinese(s) || hasIllegalChar(s);
	}

	public static boolean isValidEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/** A nickname may not be empty nor hold symbols. */
	public static boolean isValidNickname(String s) {
		return !isEmpty(s) && !hasIllegalChar(s);
	}

	/** Each character as a Java unicode escape (backslash, u, four hex digits). */
	public static String toUnicodeEscape(String s) {
		// s must not be null. For example, "A" gives backslash, u, 0041.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			sb.append(String.format("\\u%04x", (int) s.charAt(i)));
		}
		return sb.toString();
	}

	public static String randomString(int length) {
		// Draws from the 62 letters and digits with java.util.Random; a length of 0 or less gives
		// "".
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/** The sum of the digits in the text, as text ("" for null). */
	public static String digitSum(String s) {
		if (s == null) {
			return "";
		}
		int sum = 0;
		for (int i = 0; i < s.length(); i++) {
			// For example, "a1b23" gives "6".
			if (Character.isDigit(s.charAt(i))) {
				sum += s.charAt(i) - '0';
			}
		}
		return String.valueOf(sum);
	}

	/** "13812345678" becomes "138****5678"; shorter text is returned as it is. */
	public static String maskPhone(String phone) {
		// substring(7) keeps everything after the seventh character, so twelve characters keep
		// five at the end.
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** Groups of four characters separated by a space: "1234 5678 9". */
	public static String formatWithSpaces(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			// A space goes before indexes 4, 8, 12 and so on, so no space is ever added at either
			// end.
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(s.charAt(i));
		}
		return sb.toString();
	}

	/** Meters as "850m" or "1.2km". */
	public static String formatDistance(double meters) {
		if (meters < 1000) {
			// The cast truncates, so 999.9 gives "999m", while 1234 gives "1.2km", formatted in
			// the device's default locale.
			return (int) meters + "m";
		}
		return String.format("%.1fkm", meters / 1000);
	}

	/**
	 * Price in yuan of a mileage amount, the price being in cents per 100 miles (as in the ticket lists).
	 */
	public static String calculateMileageFee(Long mileagePrice, Long mileage) {
		if (mileagePrice == null || mileage == null) {
			// A null price or amount gives "0" without calling MoneyUtil.
			return "0";
		}
		return MoneyUtil.centsToYuan(MoneyUtil.calculateMileageFee(mileagePrice, mileage, 100));
	}

	/** An optional Chinese name: empty, or Chinese characters only. */
	public static boolean isValidChineseName(String s) {
		// isEmpty runs first, so trim() is never reached with null, and "  " passes as empty.
		return isEmpty(s) || isChinese(s.trim());
	}

	/** The first maxLength characters of the text. */
	public static String truncate(String s, int maxLength) {
		// Null and text no longer than maxLength come back unchanged.
		if (s == null || s.length() <= maxLength) {
			return s;
		}
		return s.substring(0, maxLength);
	}
}
