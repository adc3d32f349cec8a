/*
 * Gathers app-wide network and device helpers: starting the HTTP client, the version name, the
 * connection state and an id of the device.
 */
package com.ralrolio.lcgj.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.view.base.LCGJApplication;

public class NetworkUtils {

    /**
     * Starts the client of the older (ui) screens for a run of the app: the shared HTTP client (which sends each
     * request to the setting lcgj.server) is made before the first request, and no session cookie of an earlier
     * run is kept.
     */
    public static void init() {
        // Called only for its effect of creating the client; the result is not kept.
        LCGJApplication.getInstance().getHttpClient();
        ApiService.clearCookie();
    }

    /**
     * The versionName of the manifest, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // A manifest without a versionName gives null here, not "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network gives false. So does a network that is still
        // connecting but not yet connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device's id: the Android id, as the device id needs a permission that the app does not ask for.
     */
    public static String getImei(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
