/*
 * Builds one TextView row on each createView call, labelled with the string id given to the
 * constructor. The no-argument constructor uses text_fill_mileage, and subclasses pass their own
 * id.
 */
package com.ralrolio.lcgj.view.creator;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;

/**
 * A tappable row of a card's buttons, with its label; this one is "claim miles". The other
 * creators give the row another label.
 */
public class DefaultViewCreator implements ViewCreator {

	private final int textId;

	public DefaultViewCreator() {
		this(R.string.text_fill_mileage);
	}

	protected DefaultViewCreator(int textId) {
		this.textId = textId;
	}

	@Override
	public View createView(Context context, ViewGroup parent) {
		TextView row = new TextView(context);
		// 14 dp in whole pixels, which is 28 at density 2.
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		row.setTextColor(context.getResources().getColor(R.color.text_color));
		row.setText(textId);
		TypedValue background = new TypedValue();
		// If the theme has no selectableItemBackground, the row gets no background.
		if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, background, true)) {
			row.setBackgroundResource(background.resourceId);
		}
		// The params are LinearLayout ones, so the row expects a LinearLayout parent.
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}
}
