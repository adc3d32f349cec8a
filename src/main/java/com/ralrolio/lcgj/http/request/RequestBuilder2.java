/*
 * Builds and sends a multipart form POST with OkHttp. String params become fields, and each file
 * becomes a binary part named by its map key and carrying the file's name. The body is wrapped in
 * ProgressRequestBody so responseHandler hears upload progress. The call is enqueued and its
 * result reaches the same handler through ResponseCallback. Any error while building goes to
 * responseHandler.onFailure with code 0 instead of being thrown.
 */
package com.ralrolio.lcgj.http.request;

import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.upload.ProgressRequestBody;
import com.ralrolio.lcgj.net.http.callback.ResponseCallback;
import com.ralrolio.lcgj.net.http.handler.ResponseHandler;
import com.ralrolio.lcgj.net.log.HttpLogger;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Multipart POST: the params as form fields and the files as file parts, each under its map key.
 * The handler hears the upload progress.
 */
public class RequestBuilder2 extends RequestBuilder<RequestBuilder2> {

    private Map<String, File> files;

    public RequestBuilder2(HttpClient client) {
        super(client);
    }

    public RequestBuilder2 setFiles(Map<String, File> files) {
        this.files = files;
        return this;
    }

    public void enqueue2(ResponseHandler responseHandler) {
        try {
            // A null or empty url is refused here; the exception is caught below and reported as
            // onFailure(0, message).
            if (url == null || url.length() == 0) {
                throw new IllegalArgumentException("url can not be null !");
            }
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Entries with null values are skipped rather than sent as empty fields.
                    if (e.getValue() != null) {
                        body.addFormDataPart(e.getKey(), e.getValue());
                    }
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> e : files.entrySet()) {
                    File file = e.getValue();
                    // Every file is sent as application/octet-stream whatever its real type. A
                    // null File value throws here and ends in onFailure.
                    body.addFormDataPart(e.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }
            }
            // This applies only when both maps are null. Non-null but empty maps leave the builder
            // with no parts, and OkHttp's build() then throws, which ends in onFailure.
            if (params == null && files == null) {
                // an empty multipart body is not allowed
                body.addFormDataPart("", "");
            }
            Request.Builder request = new Request.Builder().url(url)
                    .post(new ProgressRequestBody(body.build(), responseHandler));
            addHeaders(request, headers);
            // Without a tag, HttpClient.cancelByTag cannot reach this call.
            if (tag != null) {
                request.tag(tag);
            }
            // enqueue returns at once; the response reaches responseHandler later through
            // ResponseCallback.
            httpClient.getClient().newCall(request.build()).enqueue(new ResponseCallback(responseHandler));
        } catch (Exception e) {
            HttpLogger.logError("Upload enqueue error:" + e.getMessage());
            responseHandler.onFailure(0, e.getMessage());
        }
    }
}
