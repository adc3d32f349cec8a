package com.ralrolio.lcgj.net.callback;

import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.http.handler.ResponseHandler;
import com.ralrolio.lcgj.net.log.HttpLogger;

import okhttp3.Response;

/**
 * Reads the body as text and hands it over on the main thread.
 */
public abstract class StringResponseCallback extends ResponseHandler {

    public abstract void onSuccess(int statusCode, String response);

    @Override
    public void onResponse(final Response response) {
        final int code = response.code();
        try {
            final String body = response.body().string();
            HttpClient.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(code, body);
                }
            });
        } catch (final Exception e) {
            HttpLogger.logError("read body error:" + e);
            HttpClient.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(code, e.toString());
                }
            });
        } finally {
            response.close();
        }
    }
}
