/*
 * Subclass of ultra-ptr's material header that adds no behavior; all three constructors pass their
 * arguments unchanged to super.
 */
package com.ralrolio.lcgj.cube.header;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ultra-ptr's material (spinning ring) header.
 */
public class MaterialHeader extends in.srain.cube.views.ptr.header.MaterialHeader {

	public MaterialHeader(Context context) {
		super(context);
	}

	public MaterialHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaterialHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
