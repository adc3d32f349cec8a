/*
 * Volley request that posts a form to the url from UrlBuilder.toServer and parses the JSON reply
 * into an object of the given class. Parameters are copied to strings when the request is built.
 * Parsing runs on Volley's network thread; success then goes to the listener, and any failure,
 * parse errors included, goes to the error listener. The request is tagged with the context, so
 * RequestQueue.cancelAll(context) cancels every request started with it.
 */
package com.ralrolio.lcgj.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralrolio.lcgj.net.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley form POST whose JSON answer is parsed into T with fastjson. Add it to a RequestQueue;
 * the listeners run on the main thread.
 */
public class HttpRequest<T> extends Request<T> {

	private final Map<String, String> params = new HashMap<String, String>();
	private final Class<T> type;
	private final Response.Listener<T> listener;

	public HttpRequest(Context context, String url, Map<String, ?> params, Class<T> type,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.POST, UrlBuilder.toServer(url), errorListener);
		if (params != null) {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				// Null values are dropped rather than sent as "null"; other values go through
				// String.valueOf, so the Integer 3 becomes "3".
				if (e.getValue() != null) {
					this.params.put(e.getKey(), String.valueOf(e.getValue()));
				}
			}
		}
		this.type = type;
		this.listener = listener;
		setTag(context);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes with the charset named in Content-Type, falling back to UTF-8.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(JSON.parseObject(json, type), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
