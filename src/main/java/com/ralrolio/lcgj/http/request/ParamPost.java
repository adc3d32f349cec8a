/*
 * Builds and enqueues a POST to url as given, with headers and tag applied. When jsonBody is
 * empty, the form body is the set params merged with the application's common parameters from
 * LCGJApplication's param provider. Results flow through ResponseCallback, and exceptions thrown
 * while building are logged and reported as failure code 0 on the calling thread.
 */
package com.ralrolio.lcgj.http.request;

import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.http.callback.ResponseCallback;
import com.ralrolio.lcgj.net.http.handler.ResponseHandler;
import com.ralrolio.lcgj.net.log.HttpLogger;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ParamPost extends RequestBuilder<ParamPost> {

    private String jsonBody = "";


    public ParamPost(HttpClient client) {
        super(client);
    }
    public void enqueue3(ResponseHandler responseHandler) {
        try {
            if (url == null || url.length() == 0) {
                throw new IllegalArgumentException("url can not be null !");
            }

            Request.Builder request = new Request.Builder().url(url);

            // addHeaders and headers are inherited from above RequestBuilder; unlike FormPost, the
            // params are not put into the URL.
            addHeaders(request, headers);
            if (tag != null) {
                request.tag(tag);
            }

            if (jsonBody.length() > 0) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);
                request.post(requestBody);
            } else {
                // add the application's common parameters to the form
                Map<String, String> newParams = LCGJApplication.getInstance().getParamProvider().getCommonParams();
                // params is the caller's own map because setParams keeps the reference, so putAll
                // writes the common params into it and replaces any same-named key, e.g. a
                // caller's "k" with the common "k"; if setParams was never called, params is null
                // and the exception ends as failure 0.
                params.putAll(newParams);
                FormBody.Builder builder = new FormBody.Builder();
                addFormParams(builder, params);
                request.post(builder.build());
            }

            Request requestBuilder = request.build();
            httpClient.getClient().newCall(requestBuilder).enqueue(new ResponseCallback(responseHandler));

        } catch (Exception e) {
            HttpLogger.logError("Post enqueue error:" + e.getMessage());
            responseHandler.onFailure(0, e.getMessage());
        }

    }

    /**
     * Iterates in the map's order and passes null values to add unfiltered.
     */
    private void addFormParams(FormBody.Builder builder, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
    }
}
