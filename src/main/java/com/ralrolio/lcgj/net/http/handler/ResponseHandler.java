package com.ralrolio.lcgj.net.http.handler;

import okhttp3.Response;

/**
 * Receives the outcome of a request: the raw response on OkHttp's thread, failures on the main thread.
 */
public abstract class ResponseHandler {

    public abstract void onResponse(Response response);

    public abstract void onFailure(int statusCode, String error_msg);

    /**
     * Upload progress, reported on the writing thread.
     */
    public void onProgress(long currentBytes, long totalBytes) {
    }
}
