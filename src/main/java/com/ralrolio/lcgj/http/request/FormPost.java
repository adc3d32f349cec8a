/*
 * Builds and enqueues a POST whose URL comes from UrlBuilder applied to url and params, and whose
 * body is a form of the same params, or a JSON body when jsonBody is non-empty. The response or
 * network failure reaches the given ResponseHandler through ResponseCallback. Exceptions thrown
 * while building, including a missing URL, are logged and reported to the handler as failure code
 * 0.
 */
package com.ralrolio.lcgj.http.request;

import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.http.callback.ResponseCallback;
import com.ralrolio.lcgj.net.http.handler.ResponseHandler;
import com.ralrolio.lcgj.net.log.HttpLogger;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FormPost extends RequestBuilder<FormPost> {

    /**
     * The JSON branch is taken only when this is non-empty; with the initial empty value the form
     * body is sent.
     */
    private String jsonBody = "";


    public FormPost(HttpClient client) {
        super(client);
    }
    public void enqueue2(ResponseHandler responseHandler) {
        try {
            if (url == null || url.length() == 0) {
                throw new IllegalArgumentException("url can not be null !");
            }
            Request.Builder request = new Request.Builder().url(UrlBuilder.buildUrl(url, params));

            if (tag != null) {
                request.tag(tag);
            }

            if (jsonBody.length() > 0) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);
                request.post(requestBody);
            } else {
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

    private void addFormParams(FormBody.Builder builder, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return;
        }

        // Form fields follow the map's iteration order; null values are left out, as in the query.
        for (String key : params.keySet()) {
            if (params.get(key) != null) {
                builder.add(key, params.get(key));
            }
        }
    }
}
