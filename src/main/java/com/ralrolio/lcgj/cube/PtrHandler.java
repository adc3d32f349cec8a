package com.ralrolio.lcgj.cube;

import android.view.View;

/**
 * Callbacks a PtrFrameLayout uses to decide whether a refresh may start, and to start it.
 */
public interface PtrHandler {

	/**
	 * Check can do refresh or not. For example the content is empty or the first child is in view.
	 */
	public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

	/**
	 * When refresh begin
	 *
	 */
	public void onRefreshBegin(final PtrFrameLayout frame);

}
