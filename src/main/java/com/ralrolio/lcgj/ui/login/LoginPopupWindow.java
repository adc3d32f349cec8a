/*
 * A focusable popup whose content is a plain ListView fed by a UserListAdapter; touches outside
 * close it, and row taps go to the adapter's handler, not to this window.
 */
package com.ralrolio.lcgj.ui.login;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

/** The drop-down list of remembered accounts under the login field; a height of 0 fits the list. */
public class LoginPopupWindow extends PopupWindow {

	public LoginPopupWindow(Context context, UserListAdapter adapter, int width, int height) {
		// A height above 0 is used in pixels as given, while 0 or less becomes WRAP_CONTENT.
		super(new ListView(context), width, height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT, true);
		((ListView) getContentView()).setAdapter(adapter);
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
