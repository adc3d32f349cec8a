/*
 * Follows the same build-and-enqueue path as FormPost, but the URL is used exactly as given, with
 * no params appended. A non-empty markdownBody is sent as text/x-markdown; otherwise the params
 * become a form body. Responses flow through ResponseCallback, and exceptions thrown while
 * building are logged and reported as failure code 0 on the calling thread.
 */
package com.ralrolio.lcgj.http.request;

import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.http.callback.ResponseCallback;
import com.ralrolio.lcgj.net.http.handler.ResponseHandler;
import com.ralrolio.lcgj.net.log.HttpLogger;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MarkdownPost extends RequestBuilder<MarkdownPost> {

    private String markdownBody = "";


    public MarkdownPost(HttpClient client) {
        super(client);
    }
    public void enqueue4(ResponseHandler responseHandler) {
        try {
            if (url == null || url.length() == 0) {
                throw new IllegalArgumentException("url can not be null !");
            }

            Request.Builder request = new Request.Builder().url(url);

            if (tag != null) {
                request.tag(tag);
            }

            // With the initial empty markdownBody this check fails and the form branch runs.
            if (markdownBody.length() > 0) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), markdownBody);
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

        // Unlike FormPost, null values are not filtered out before being passed to add.
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
    }
}
