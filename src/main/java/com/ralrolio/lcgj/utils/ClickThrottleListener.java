/*
 * Click listener that forwards a click to the overridable onThrottledClick only when more than one
 * second has passed since the last forwarded click.
 */
package com.ralrolio.lcgj.utils;

import android.view.View;

public class ClickThrottleListener implements View.OnClickListener {

	private long lastClickTime; // 记录上次点击时间

	@Override
	public void onClick(View v) {

		if (isFastClick()) { // 两次点击间隔不能少于1000ms
			onThrottledClick(v);
		}

	}

	/**
	 * 判断是否满足时间条件
	 * 
	 * @return true 可以点击
	 */
	@SuppressWarnings("unused")
	private boolean isFastClick() {
		boolean flag = true;
		long curClickTime = System.currentTimeMillis();
		// Only accepted clicks move lastClickTime, so taps at 0, 600 and 1200 ms fire at 0 and
		// 1200; a zero or negative gap is accepted.
		if ((curClickTime - lastClickTime) <= 1000L && (curClickTime - lastClickTime) > 0) {
			flag = false;
		} else {
			lastClickTime = curClickTime;
		}
		return flag;
	}

	/**
	 * 方法回调
	 */
	public void onThrottledClick(View v) {

	}

}
