package com.ralrolio.lcgj.cube;

import com.ralrolio.lcgj.cube.indicator.PtrIndicator;

/**
 * UI callbacks follow the refresh cycle: prepare, begin, complete, then reset once the content is
 * back at the top. onUIPositionChange reports header or content movement.
 */
public interface PtrUIHandler {

	/**
	 * When the content view has reached top and refresh has been completed, view will be reset.
	 *
	 */
	public void onUIReset(PtrFrameLayout frame);

	/**
	 * Prepare for loading.<br>
	 * It's the same as {@link PtrHandler#onRefreshBegin(PtrFrameLayout)}
	 *
	 */
	public void onUIRefreshPrepare(PtrFrameLayout frame);

	/**
	 * Perform refreshing UI
	 */
	public void onUIRefreshBegin(PtrFrameLayout frame);

	/**
	 * Perform UI after refresh
	 */
	public void onUIRefreshComplete(PtrFrameLayout frame);

	/**
	 * When the position of the header view or content view changes, UI will be called
	 */
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
