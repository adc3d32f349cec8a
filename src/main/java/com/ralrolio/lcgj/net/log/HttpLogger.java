package com.ralrolio.lcgj.net.log;

import android.util.Log;

import java.io.IOException;

public class HttpLogger {
    private static final String TAG = "HttpClient";

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logErrorWithException(String msg, IOException e) {
        Log.e(TAG, msg, e);
    }
}
