/*
 * Reuses the two-wheel picker layout with the second wheel hidden. The single wheel shows the
 * languages in list order, so its value is an index into the list given to the constructor. init
 * must run before showing; Done reports that index and closes.
 */
package com.ralrolio.lcgj.ui.pickview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.listener.OnLanguageSelectListener;

import java.util.List;

/**
 * Picks one of the given languages (one wheel); "Done" reports its index to the OnLanguageSelectListener.
 */
public class LanguagePickerPopup extends PopupWindow {
	/**
	 * Kept by reference and read by init; its order fixes the indices that are reported.
	 */
	private final List<String> languages;
	private OnLanguageSelectListener listener;

	public LanguagePickerPopup(Context context, List<String> languages) {
		super(LayoutInflater.from(context).inflate(R.layout.ui_picker_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.languages = languages;
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	public void setLanguageSelectListener(OnLanguageSelectListener listener) {
		this.listener = listener;
	}

	/** Fills the wheel. */
	public void init() {
		View view = getContentView();
		final NumberPicker wheel = (NumberPicker) view.findViewById(R.id.ui_picker_first);
		view.findViewById(R.id.ui_picker_second).setVisibility(View.GONE);
		wheel.setMinValue(0);
		wheel.setMaxValue(languages.size() - 1);
		// The range is set before the displayed values, because NumberPicker needs the displayed
		// array to be at least as long as the range.
		wheel.setDisplayedValues(languages.toArray(new String[0]));
		view.findViewById(R.id.ui_picker_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Reports the index, not the text; the caller looks the language up in its own
					// list.
					listener.onLanguageSelected(wheel.getValue());
				}
				dismiss();
			}
		});
	}
}
