/*
 * A full-width popup with three action rows and a cancel row. The order of the row ids in ITEMS
 * defines the page number given to the listener. Every click closes the menu first; then a match
 * against ITEMS reports the index, so cancel, which has no entry, only closes.
 */
package com.ralrolio.lcgj.ui.personinfo;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrolio.lcgj.R;

/**
 * The profile's phone menu: turn phone login on (page 0), off (1) or change the phone (2); the listener hears the
 * page, cancel just closes.
 */
public class MobileModifyMenu extends PopupWindow implements View.OnClickListener {
	/**
	 * Index i here is the page number that is reported, so reordering the array changes what each
	 * page means.
	 */
	private static final int[] ITEMS = {R.id.uia_menu_open, R.id.uia_menu_unbind, R.id.uia_menu_modify};
	private PageSelectListener listener;

	/** titles: other texts for the three items, null for the usual ones. */
	public MobileModifyMenu(Context context, String[] titles) {
		super(LayoutInflater.from(context).inflate(R.layout.uia_mobile_menu, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		for (int i = 0; i < ITEMS.length; i++) {
			TextView item = (TextView) view.findViewById(ITEMS[i]);
			// A titles array shorter than three keeps the layout's text for the remaining rows;
			// for example, a single title renames only the first row.
			if (titles != null && i < titles.length) {
				item.setText(titles[i]);
			}
			item.setOnClickListener(this);
		}
		view.findViewById(R.id.uia_menu_cancel).setOnClickListener(this);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	public void setPageSelectListener(PageSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Closed before notifying, so the menu goes away even when no listener is set.
		dismiss();
		for (int i = 0; i < ITEMS.length; i++) {
			if (v.getId() == ITEMS[i] && listener != null) {
				listener.onPageSelected(i);
			}
		}
	}

	public interface PageSelectListener {
		void onPageSelected(int page);
	}
}
