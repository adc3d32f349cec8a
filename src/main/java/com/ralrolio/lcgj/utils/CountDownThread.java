/*
 * Keeps at most one CountTimer per string key in a shared instance and relays its events to a
 * Handler as Messages. In each Message, what is 1 for a tick and -1 for the end, and obj holds the
 * remaining milliseconds. A key leaves the map when its timer finishes or is cancelled, so the
 * same key can then start a fresh countdown.
 */
package com.ralrolio.lcgj.utils;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class CountDownThread {

	/**
	 * Created lazily by newInstance; every caller that uses it shares the one timer map.
	 */
	public static CountDownThread listFragment = null;
	Map<String, CountTimer> map = new HashMap<String, CountTimer>();

	public static CountDownThread newInstance() {
		if (listFragment == null) {
			listFragment = new CountDownThread();
		}
		return listFragment;
	}

	public void startTimer(final String key, final long millisInFuture,
			final long countDownInterval, final Handler handler) {
		CountTimer ct = map.get(key);
		// An existing timer keeps running with its original duration; only its listener is
		// replaced so that ticks go to the new handler, and millisInFuture and countDownInterval
		// are ignored.
		if (ct != null) {
			ct.setOnCountDownListening(new CountTimer.OnCountDownListening() {
				@Override
				public void CountDownListening(int i, long millisUntilFinished) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = i;
						msg.obj = millisUntilFinished;
						handler.sendMessage(msg);
					}
					if (i == -1) {
						map.remove(key);
					}
				}
			});
		} else {
			CountTimer ctimer = new CountTimer(millisInFuture,
					countDownInterval, null);
			map.put(key, ctimer);
			ctimer.setOnCountDownListening(new CountTimer.OnCountDownListening() {
				@Override
				public void CountDownListening(int i, long millisUntilFinished) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = i;
						msg.obj = millisUntilFinished;
						handler.sendMessage(msg);
					}
					if (i == -1) {
						map.remove(key + "");
					}
				}
			});
			ctimer.start();
		}

	}

	public void cancel(String ket) {
		CountTimer ct = map.get(ket);
		if (ct != null) {
			// onCancel also delivers a final -1 message to the handler before the key is dropped.
			ct.onCancel();
			map.remove(ket);
		}
	}
	
}
