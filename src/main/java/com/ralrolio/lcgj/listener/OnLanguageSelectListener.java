/*
 * Single-method callback whose int is a list index, not a language code.
 */
package com.ralrolio.lcgj.listener;

/**
 * Hears the entry picked in a LanguagePickerPopup (its index in the list given to the popup).
 */
public interface OnLanguageSelectListener {
	void onLanguageSelected(int index);
}
