/*
 * Adapts OkHttp's Callback to ResponseHandler. Network failures and responses outside 2xx are
 * logged and reported through onFailure on the Android main thread via HttpClient.mainHandler,
 * with code 0 for an IOException and the HTTP status otherwise. Successful responses go to
 * onResponse directly on OkHttp's callback thread and are not closed here.
 */
package com.ralrolio.lcgj.net.http.callback;

import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.http.handler.ResponseHandler;
import com.ralrolio.lcgj.net.log.HttpLogger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ResponseCallback implements Callback {

    private ResponseHandler responseHandler;

    public ResponseCallback(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        HttpLogger.logErrorWithException("onFailure", e);
        HttpClient.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseHandler.onFailure(0, e.toString());

            }
        });

    }

    @Override
    public void onResponse(Call call, final Response response) {
        // isSuccessful covers statuses 200 to 299; e.g. a 304 takes the failure path.
        if (response.isSuccessful()) {
            responseHandler.onResponse(response);

        } else {
            HttpLogger.logError("onResponse fail status=" + response.code());
            // The body is unused on this path, so it is closed before posting; the status code
            // stays readable inside the Runnable afterwards.
            response.close();

            HttpClient.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    responseHandler.onFailure(response.code(), "fail status=" + response.code());

                }
            });


        }
    }
}
