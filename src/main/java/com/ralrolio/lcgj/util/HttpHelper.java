/*
 * Each check starts a new thread that sends a GET to the address UrlBuilder.toServer makes of the
 * url. It reads only the status code and then disconnects. The result is sent to the given
 * Handler, so it arrives on that Handler's thread.
 */
package com.ralrolio.lcgj.util;

import android.os.Handler;
import android.os.Message;

import com.ralrolio.lcgj.net.UrlBuilder;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks, off the main thread, whether a web page answers before a WebView shows it; the answer comes as a
 * Message on the caller's Handler.
 */
public class HttpHelper {
	/**
	 * Used for both connecting and reading, so one check may wait about twenty seconds before
	 * reporting -1.
	 */
	private static final int TIMEOUT = 10000;

	/** The page's HTTP status, or -1 when it cannot be reached. */
	private static int status(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(UrlBuilder.toServer(url)).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("GET");
			return connection.getResponseCode();
		} catch (Exception e) {
			// Any failure, including a malformed url or a timeout, counts as unreachable.
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Answers with what = the HTTP status (-1 unreachable) and obj = the url. */
	public static void checkUrl(final Handler handler, final String url) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(status(url), url);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** Answers with obj = Boolean.TRUE when the page answers 200. */
	public static void checkConnection(final Handler handler, final String url) {
		new Thread() {
			@Override
			public void run() {
				// Any status other than 200, and -1 as well, gives Boolean.FALSE; what is always
				// 0.
				Message msg = handler.obtainMessage(0, status(url) == HttpURLConnection.HTTP_OK);
				handler.sendMessage(msg);
			}
		}.start();
	}
}
