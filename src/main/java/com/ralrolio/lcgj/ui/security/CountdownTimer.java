/*
 * Counts down by posting one Runnable on the handler's thread. start sends the full time at once
 * and schedules tick. Each tick subtracts one interval, then either reports the remaining time and
 * reposts itself, or calls stop. The running flag guards both tick and stop, so stop sends -1 only
 * once. For example, 60000 with 1000 sends 60000, 59000 … 1000, then -1.
 */
package com.ralrolio.lcgj.ui.security;

import android.os.Handler;
import android.os.Message;

/**
 * The resend countdown of the SMS screens: sends the handler what 1 with the remaining milliseconds (Long) each
 * interval, then what -1 when the time is up or the countdown is stopped.
 */
public class CountdownTimer {
	private final Handler handler;
	private final long interval;
	private long remaining;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			remaining -= interval;
			if (remaining <= 0) {
				stop();
			} else {
				handler.obtainMessage(1, remaining).sendToTarget();
				handler.postDelayed(this, interval);
			}
		}
	};

	public CountdownTimer(long millis, long interval, Handler handler) {
		this.remaining = millis;
		this.interval = interval;
		this.handler = handler;
	}

	public void start() {
		running = true;
		handler.obtainMessage(1, remaining).sendToTarget();
		handler.postDelayed(tick, interval);
	}

	/** Ends the countdown now; the handler hears what -1. */
	public void stop() {
		if (!running) {
			return;
		}
		running = false;
		handler.removeCallbacks(tick);
		handler.sendEmptyMessage(-1);
	}
}
