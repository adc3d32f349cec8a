/*
 * Keeps one process-wide OkHttpClient shared by every instance and hands out request builders
 * bound to this wrapper, which later call getClient to enqueue their calls. The first constructor
 * call fixes that client, and arguments to later constructors are ignored. mainHandler posts work
 * to the Android main looper so response code can deliver results on the UI thread.
 */
package com.ralrolio.lcgj.http;

import android.os.Handler;
import android.os.Looper;

import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.http.request.MarkdownPost;
import com.ralrolio.lcgj.http.request.ParamPost;
import com.ralrolio.lcgj.http.request.RequestBuilder2;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class HttpClient {
    /**
     * Static, so it outlives any single wrapper and is set at most once.
     */
    private static OkHttpClient client;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public OkHttpClient getClient() {
        return client;
    }

    public HttpClient() {
        this(null);
    }

    /**
     * Double-checked on the class lock so two threads constructing at once still install a single
     * client; a supplied client is adopted, and null gets a default one.
     */
    public HttpClient(OkHttpClient client) {
        if (HttpClient.client == null) {
            synchronized (HttpClient.class) {
                if (HttpClient.client == null) {
                    if (client == null) {
                        HttpClient.client = new OkHttpClient();
                    } else {
                        HttpClient.client = client;
                    }
                }
            }
        }

    }

    public FormPost newFormPost() {
        return new FormPost(this);
    }

    public MarkdownPost newMarkdownPost() {
        return new MarkdownPost(this);
    }

    public ParamPost newParamPost() {
        return new ParamPost(this);
    }

    public RequestBuilder2 newJsonPost() {
        return new RequestBuilder2(this);
    }


    /**
     * tag must be non-null because equals is called on it; both the queued and running lists are
     * scanned so a call is cancelled whether or not it has started.
     */
    public void cancelByTag(Object tag) {
        Dispatcher dispatcher = client.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }


    }

}
