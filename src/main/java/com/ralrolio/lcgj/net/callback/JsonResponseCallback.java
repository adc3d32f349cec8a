package com.ralrolio.lcgj.net.callback;

import com.alibaba.fastjson.JSON;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.http.handler.ResponseHandler;
import com.ralrolio.lcgj.net.log.HttpLogger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * Parses the JSON body into T (the type argument of the subclass) and hands it over on the main thread.
 */
public abstract class JsonResponseCallback<T> extends ResponseHandler {

    public abstract void onSuccess(int statusCode, T response);

    @Override
    public void onResponse(final Response response) {
        final int code = response.code();
        try {
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            final T result = JSON.parseObject(response.body().string(), type);
            HttpClient.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(code, result);
                }
            });
        } catch (final Exception e) {
            HttpLogger.logError("parse error:" + e);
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
