package com.ralrolio.lcgj.claims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.utils.PrefsUtil;
import com.ralrolio.lcgj.view.HomeFragmentActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A person using the claim and card-application screens, with the server stand-in beside. */
class Claimant {
    final AppDriver app = new AppDriver();

    /** The server stand-in started; camera and storage allowed, as the person answers the permission asks. */
    Claimant() throws Exception {
        app.startServer(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A new mobile account, signed in as LoginActivity leaves it after account/001; returns its aid. */
    String signedIn(String mobile) throws Exception {
        String aid = app.register(mobile, "secret1").getString("aid");
        LCGJApplication a = LCGJApplication.getInstance();
        a.setAccountType("1");
        a.setMobile(mobile);
        a.setAid(aid);
        a.setLogin(true);
        return aid;
    }

    /** Signed in with one airline card bound; returns the card as accountAirCompany/008 lists it. */
    JSONObject withCard(String mobile, String airId, String airNo, String airPwd) throws Exception {
        String aid = signedIn(mobile);
        assertEquals("1", post("accountAirCompany/001.lcgj", "aid", aid, "airId", airId, "airNo", airNo, "airPwd", airPwd)
                .getString("resultCode"));
        return post("accountAirCompany/008.lcgj", "aid", aid, "airId", airId).getJSONArray("list").getJSONObject(0);
    }

    /** The program from its launcher until the tabs show, then the tab tapped (its pull header without animation). */
    void tab(int tabId) {
        Application ctx = RuntimeEnvironment.getApplication();
        PrefsUtil.put(ctx, "isfirst", NetworkUtils.getVersionName(ctx));
        app.start(HomeFragmentActivity.class);
        assertTrue(app.runUntil(8000, () -> app.top() instanceof HomeFragmentActivity && app.reached.contains("SplashActivity")));
        app.top().findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        app.run(500);
    }

    /** ClickThrottleListener and the lists drop a tap within a second (wall time) of the one before. */
    void tap(int id) throws InterruptedException {
        app.guarded(() -> app.click(id));
    }

    void type(int id, String text) {
        app.text(id).setText(text);
    }

    /** "Get code": the SMS the stand-in sends to the mobile goes into the code field. */
    void smsCode(String mobile) throws InterruptedException {
        tap(R.id.send_sms);
        assertTrue(app.runUntil(2000, () -> app.server.lastCode(mobile) != null));
        type(R.id.verification_code, app.server.lastCode(mobile));
    }

    /** A field the screen or the stand-in keeps to itself (the captcha cookie, the stored claims and members). */
    static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Taps a row of the top screen's list (waiting for the rows), or of an open choice dialog when list is null. */
    void row(ListView list, int position) throws InterruptedException {
        ListView l = list != null ? list : (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertTrue(app.runUntil(3000, () -> l.getAdapter() != null && l.getAdapter().getCount() > position));
        app.guarded(() -> l.performItemClick(l.getAdapter().getView(position, null, l), position, position));
        app.run(300);
    }

    /** A picker screen (nations, provinces, cities from lcgj.db): taps a row. */
    void pick(int position) throws InterruptedException {
        row((ListView) app.top().findViewById(R.id.listview), position);
    }

    /** The outside app (album or camera) answers the top screen's last request. */
    void answer(String action, Intent result) {
        Intent asked = shadowOf(app.top()).peekNextStartedActivityForResult().intent;
        assertEquals(action, asked.getAction());
        shadowOf(app.top()).receiveResult(asked, Activity.RESULT_OK, result);
        app.run(300);
    }

    /** The text of the open prompt or confirm dialog ("" when none). */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() || d.findViewById(R.id.content) == null ? ""
                : ((TextView) d.findViewById(R.id.content)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A photo written as JPEG to the path, or to the named file in the app's cache folder. */
    static File image(String name) throws Exception {
        return image(name, 480, 320);
    }

    static File image(String name, int width, int height) throws Exception {
        File file = name.startsWith("/") ? new File(name) : new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    JSONObject post(String path, String... kv) throws Exception {
        return app.post(path, kv);
    }

    /** GET (no body) or POST. */
    static byte[] fetch(String url, FormBody body) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        try (Response r = new OkHttpClient().newCall(body == null ? request.build() : request.post(body).build()).execute()) {
            return r.body().bytes();
        }
    }

    static String get(String url) throws Exception {
        return new String(fetch(url, null), "UTF-8");
    }
}
