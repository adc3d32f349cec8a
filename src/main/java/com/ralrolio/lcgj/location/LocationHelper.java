/*
 * Each request reads the last known location from a new LocationClient on a fresh thread and posts
 * the result to the main looper. That posted step clears pending, stores the fix and calls the
 * listener. The started and paused flags gate every request, and pending keeps at most one lookup
 * in flight.
 */
package com.ralrolio.lcgj.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.ralrolio.lcgj.ZYHApplication;

/**
 * Locates the device for a screen through the map SDK's LocationClient: start() asks for a fix, requestLocation()
 * asks again, pause()/resume() follow the screen and stop() ends it. A fix is stored on the ZYHApplication and
 * handed to the listener on the main thread.
 */
public class LocationHelper {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationListener listener;
	private boolean started;
	private boolean paused;
	private boolean pending;

	public LocationHelper(Context context) {
		// The application context is kept so the worker thread never holds a screen, and so the
		// instanceof ZYHApplication check below can match.
		this.context = context.getApplicationContext();
	}

	public void setListener(LocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public void pause() {
		paused = true;
	}

	/** After a pause, asks for a fresh fix. */
	public void resume() {
		if (paused) {
			paused = false;
			requestLocation();
		}
	}

	public void requestLocation() {
		// A request made while one is pending is dropped, not queued, so a resume() during a
		// lookup gets that lookup's answer.
		if (!started || paused || pending) {
			return;
		}
		pending = true;
		new Thread() {
			@Override
			public void run() {
				final BDLocation location = new LocationClient(context).getLastKnownLocation();
				handler.post(new Runnable() {
					@Override
					public void run() {
						pending = false;
						if (location != null && context instanceof ZYHApplication) {
							((ZYHApplication) context).setLocation(location);
						}
						// A fix that lands after stop() or pause() still updates the application
						// but reaches no listener.
						if (started && !paused && listener != null) {
							listener.onLocationChanged(location);
						}
					}
				});
			}
		}.start();
	}
}
