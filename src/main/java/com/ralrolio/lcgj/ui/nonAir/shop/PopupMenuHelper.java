/*
 * Keeps at most one drop-down PopupWindow, building a new one on each show and anchoring it below
 * a button. Calling show again while the same content is on screen works as a toggle and only
 * closes it. The single popup field is the state that show and dismiss share, so every new show
 * first closes the previous menu.
 */
package com.ralrolio.lcgj.ui.nonAir.shop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Drops a menu (the category or sort list of StoreActivity) down under its button; one menu at a time.
 */
public class PopupMenuHelper {
	private final Context context;
	private PopupWindow popup;

	public PopupMenuHelper(Context context) {
		this.context = context;
	}

	/**
	 * Shows content under anchor, height px tall (wrapped when 0), moved down by offsetY; a second show of the
	 * menu that is open closes it. root is the window's decor view and mode is kept for the callers' sake.
	 */
	public void show(View anchor, View root, View content, int height, int mode, int offsetY) {
		// This must be worked out before dismiss, because once the popup is dismissed isShowing is
		// false and the toggle case can no longer be told apart.
		boolean same = popup != null && popup.isShowing() && popup.getContentView() == content;
		dismiss();
		if (same) {
			return;
		}
		// A view can have only one parent, so content still attached to an earlier popup's
		// container is detached before it is handed to the new window.
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
				height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// With setOutsideTouchable, the transparent background lets a tap outside the menu close
		// it.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		popup.showAsDropDown(anchor, 0, offsetY);
	}

	public void dismiss() {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}
}
