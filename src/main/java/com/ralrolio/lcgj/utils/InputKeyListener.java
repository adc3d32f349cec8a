/*
 * Limits typed characters to a fixed set built once in a static block.
 */
package com.ralrolio.lcgj.utils;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Lets a field take printable ASCII only (letters, digits, symbols; no spaces nor Chinese), for
 * phone numbers, codes and passwords.
 */
public class InputKeyListener extends NumberKeyListener {

	/**
	 * 0x21 '!' through 0x7e '~' makes 94 characters. 0x20, the space, falls just below the range,
	 * so spaces are refused.
	 */
	private static final char[] ACCEPTED = new char[0x7e - 0x21 + 1];

	static {
		for (int i = 0; i < ACCEPTED.length; i++) {
			ACCEPTED[i] = (char) (0x21 + i);
		}
	}

	@Override
	protected char[] getAcceptedChars() {
		return ACCEPTED;
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
	}
}
