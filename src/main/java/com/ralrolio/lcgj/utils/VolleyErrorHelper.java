/*
 * Maps a failed Volley request onto the shared error-key lookup, so Volley and OkHttp failures
 * give the same keys.
 */
package com.ralrolio.lcgj.utils;

import android.content.Context;

import com.android.volley.VolleyError;
import com.ralrolio.lcgj.http.ErrorMessages;

/**
 * The error key of a failed Volley request, as ErrorMessages gives it for OkHttp failures:
 * "no_internet" without a response, "generic_server_down" or "generic_error" by HTTP status.
 */
public class VolleyErrorHelper {

	public static String getMessage(VolleyError error, Context context) {
		// A null error and a missing network response both become status 0.
		int code = error == null || error.networkResponse == null ? 0 : error.networkResponse.statusCode;
		return ErrorMessages.getErrorMessage(code, error == null ? null : error.getMessage());
	}
}
