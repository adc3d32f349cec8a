/*
 * Installs ultra-ptr's classic header in its constructor, both as the header view and as a UI
 * handler, so the header follows every pull. getHeader returns that same instance for later
 * tweaks.
 */
package com.ralrolio.lcgj.cube;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;

/**
 * PtrFrameLayout with ultra-ptr's classic header (arrow, text, last update time) until a caller sets
 * another header.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

	private PtrClassicDefaultHeader mPtrClassicHeader;

	public PtrClassicFrameLayout(Context context) {
		this(context, null);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPtrClassicHeader = new PtrClassicDefaultHeader(getContext());
		setHeaderView(mPtrClassicHeader);
		// PtrClassicDefaultHeader is the library's own handler type, so this call resolves to the
		// inherited library addPtrUIHandler, not the wrapping overload that takes the app's
		// PtrUIHandler.
		addPtrUIHandler(mPtrClassicHeader);
	}

	public PtrClassicDefaultHeader getHeader() {
		return mPtrClassicHeader;
	}
}
