/*
 * Keeps emoji out of the field: the constructor installs one InputFilter that scans each inserted
 * range and drops every character isEmoji flags.
 */
package com.ralrolio.lcgj.ui.UI_tools;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field that does not take emoji (the server stores plain text).
 */
public class ContainsEmojiEditText extends EditText {

	public ContainsEmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setFilters replaces the whole filter array, so this filter is the only one the field
		// has.
		setFilters(new InputFilter[] {new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Stays null while no emoji is seen; returning null tells the framework to accept
				// the input unchanged.
				StringBuilder kept = null;
				for (int i = start; i < end; i++) {
					char ch = source.charAt(i);
					if (isEmoji(ch)) {
						if (kept == null) {
							// Starts the copy with the clean characters before the first emoji,
							// e.g. "ab", then a surrogate pair, then "c" gives "abc".
							kept = new StringBuilder(source.subSequence(start, i));
						}
					} else if (kept != null) {
						kept.append(ch);
					}
				}
				return kept;
			}
		}});
	}

	/** Surrogate halves (the emoji planes) and the dingbat/symbol blocks. */
	private static boolean isEmoji(char ch) {
		return Character.isSurrogate(ch) || (ch >= 0x2600 && ch <= 0x27BF) || ch == 0xFE0F || ch == 0x200D;
	}
}
