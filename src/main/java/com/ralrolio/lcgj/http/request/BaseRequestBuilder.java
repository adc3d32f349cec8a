/*
 * Base for fluent OkHttp request builders. The setters store url, tag and headers and return the
 * builder typed as the subclass T, so chained calls keep the subclass's own methods. addHeaders
 * copies the stored headers onto an OkHttp Request.Builder when a subclass builds the call.
 */
package com.ralrolio.lcgj.http.request;

import com.ralrolio.lcgj.http.HttpClient;

import java.util.Map;

import okhttp3.Request;

/**
 * Common part of the request builders: url, tag and headers, set by chained calls.
 */
public abstract class BaseRequestBuilder<T extends BaseRequestBuilder> {
    protected HttpClient httpClient;
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;

    public BaseRequestBuilder(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public T url(String url) {
        this.url = url;
        // Unchecked cast; it holds only when each subclass names itself as T.
        return (T) this;
    }

    /**
     * The tag marks the request so that HttpClient.cancelByTag can cancel it.
     */
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    protected void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (String key : headers.keySet()) {
            // header() replaces any earlier value for the same name, so exactly one value per key
            // is sent.
            builder.header(key, headers.get(key));
        }
    }
}
