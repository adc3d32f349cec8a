/*
 * Abstract handler whose checkCanDoRefresh delegates to ultra-ptr's content check, leaving
 * onRefreshBegin to subclasses. The static helpers forward to the library's methods of the same
 * name.
 */
package com.ralrolio.lcgj.cube;

import android.view.View;

/**
 * A PtrHandler that allows a refresh while the content is scrolled to its top (ultra-ptr's rule).
 */
public abstract class PtrDefaultHandler implements PtrHandler {

	public static boolean canChildScrollUp(View view) {
		return in.srain.cube.views.ptr.PtrDefaultHandler.canChildScrollUp(view);
	}

	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		// The app's PtrFrameLayout extends the library's, so it is passed straight through with no
		// conversion.
		return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return checkContentCanBePulledDown(frame, content, header);
	}
}
