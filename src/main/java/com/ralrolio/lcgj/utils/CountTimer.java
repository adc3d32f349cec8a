/*
 * Wraps CountDownTimer so that each tick and the finish reach one OnCountDownListening callback,
 * coded 1 with the remaining millis on a tick and -1 with 0 at the end.
 */
package com.ralrolio.lcgj.utils;

import android.os.CountDownTimer;
import android.os.Handler;

public class CountTimer extends CountDownTimer {

	private Handler handler;
	OnCountDownListening mOnCountDownListening = null;

	public CountTimer(long millisInFuture, long countDownInterval,
			Handler handler) {
		super(millisInFuture, countDownInterval);
		this.handler = handler;
	}

	public interface OnCountDownListening {
		public void CountDownListening(int i, long millisUntilFinished);
	}

	public void setOnCountDownListening(OnCountDownListening onc) {
		mOnCountDownListening = onc;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (mOnCountDownListening != null) {
			mOnCountDownListening
					.CountDownListening(1, millisUntilFinished);
		}
	}

	@Override
	public void onFinish() {
		if (mOnCountDownListening != null) {
			mOnCountDownListening.CountDownListening(-1, 0);
		}
	}
	
	/**
	 * Stops the countdown and then calls onFinish, so the listener gets the same -1 event as a
	 * natural finish.
	 */
	public void onCancel() {
		cancel();
		onFinish();
	}
}
