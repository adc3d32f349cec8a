// Stand-in for the Getui push SDK: keeps the on/off switch; while on, initialize sends the client-id broadcast.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.getBoolean("on", true)) {
            return;
        }
        String cid = prefs.getString("cid", null);
        if (cid == null) {
            // The client id is a random value made and kept on the device, whereas Getui's SDK
            // gets it from its push servers.
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", cid).apply();
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent("com.igexin.sdk.action." + pkg).setPackage(pkg);
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", cid);
        context.sendBroadcast(intent);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
    }
}
