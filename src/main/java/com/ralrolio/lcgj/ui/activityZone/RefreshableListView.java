/*
 * Forces the list to measure its full height inside a scroll view.
 */
package com.ralrolio.lcgj.ui.activityZone;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The campaign list of ActivityHome, which sits in a MyScrollView: it shows all of its rows (the scroll view
 * scrolls), and the scroll view asks for the next page when it reaches the bottom.
 */
public class RefreshableListView extends com.ralrolio.lcgj.ui.nonAir.shop.toLoadMore.RefreshableListView {

	public RefreshableListView(Context context) {
		super(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec this large lets every row be laid out; the shift keeps the size clear of
		// the top two bits, where a MeasureSpec stores its mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
