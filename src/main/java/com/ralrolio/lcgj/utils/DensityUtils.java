/*
 * Scales dp by the screen density and adds 0.5 before the cast to round: 3 dp at density 1.5 gives
 * 4.5 + 0.5 = 5 px.
 */
package com.ralrolio.lcgj.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the screen.
 */
public class DensityUtils {

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
