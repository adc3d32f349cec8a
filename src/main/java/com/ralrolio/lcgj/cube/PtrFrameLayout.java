/*
 * Adapts ultra-ptr's frame to the app's handler interfaces. Each setter wraps the app handler in a
 * library handler that forwards every callback, passing this frame in place of the library's frame
 * argument. The constructor swaps in the app's PtrIndicator and copies the resistance and refresh
 * ratio already configured. UI position callbacks convert any other indicator type before
 * forwarding.
 */
package com.ralrolio.lcgj.cube;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralrolio.lcgj.cube.indicator.PtrIndicator;

/**
 * The pull-to-refresh frame of ultra-ptr (in.srain.cube:ultra-ptr), taking the app's PtrHandler and
 * PtrUIHandler. Its indicator is the app's PtrIndicator, so UI handlers get that type.
 */
public class PtrFrameLayout extends in.srain.cube.views.ptr.PtrFrameLayout {

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		PtrIndicator indicator = new PtrIndicator();
		// Copies the values that super's constructor set up, so the replacement indicator behaves
		// like the one it replaces; without these two calls, the swap would fall back to the
		// indicator's own defaults.
		indicator.setResistance(getResistance());
		indicator.setRatioOfHeaderHeightToRefresh(getRatioOfHeaderToHeightRefresh());
		setPtrIndicator(indicator);
	}

	public void setPtrHandler(final PtrHandler handler) {
		super.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
				// Passes this rather than frame: both are this layout, but the handler receives
				// the app type without a cast.
				return handler.checkCanDoRefresh(PtrFrameLayout.this, content, header);
			}

			@Override
			public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
				handler.onRefreshBegin(PtrFrameLayout.this);
			}
		});
	}

	/**
	 * Each call adds a new wrapper object, so the library sees distinct objects even for the same
	 * handler, and any duplicate check it makes will not match them.
	 */
	public void addPtrUIHandler(final PtrUIHandler handler) {
		super.addPtrUIHandler(new in.srain.cube.views.ptr.PtrUIHandler() {
			@Override
			public void onUIReset(in.srain.cube.views.ptr.PtrFrameLayout frame) {
				handler.onUIReset(PtrFrameLayout.this);
			}

			@Override
			public void onUIRefreshPrepare(in.srain.cube.views.ptr.PtrFrameLayout frame) {
				handler.onUIRefreshPrepare(PtrFrameLayout.this);
			}

			@Override
			public void onUIRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
				handler.onUIRefreshBegin(PtrFrameLayout.this);
			}

			@Override
			public void onUIRefreshComplete(in.srain.cube.views.ptr.PtrFrameLayout frame) {
				handler.onUIRefreshComplete(PtrFrameLayout.this);
			}

			@Override
			public void onUIPositionChange(in.srain.cube.views.ptr.PtrFrameLayout frame, boolean isUnderTouch,
					byte status, in.srain.cube.views.ptr.indicator.PtrIndicator indicator) {
				PtrIndicator own;
				// The constructor installs an app PtrIndicator, so the cast is the normal path;
				// the else branch covers a library indicator set later through setPtrIndicator.
				if (indicator instanceof PtrIndicator) {
					own = (PtrIndicator) indicator;
				} else {
					own = new PtrIndicator();
					// Gives a snapshot copy: later changes to the library indicator do not reach
					// own, and a new copy is made on every callback.
					own.convertFrom(indicator);
				}
				handler.onUIPositionChange(PtrFrameLayout.this, isUnderTouch, status, own);
			}
		});
	}
}
