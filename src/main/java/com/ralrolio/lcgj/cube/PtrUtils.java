/*
 * Static pull-down checks: one forwards to PtrDefaultHandler for a plain view, and the other reads
 * a WebView's scroll offset.
 */
package com.ralrolio.lcgj.cube;

import android.view.View;
import android.webkit.WebView;

/**
 * Pull-down checks for content that is not the frame's direct child (a list or a web page).
 */
public class PtrUtils {

	/** True when the view is at its top, so a pull may start a refresh. */
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	public static boolean canDoRefresh(PtrFrameLayout frame, WebView webView, View header) {
		// A null WebView gives false, so no refresh starts; otherwise the page must be scrolled to
		// its top (scrollY of 0 or less).
		return webView != null && webView.getScrollY() <= 0;
	}
}
