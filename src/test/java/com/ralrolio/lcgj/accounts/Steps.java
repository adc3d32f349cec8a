/*
 * Holds the steps the account tests share, all working through one AppDriver. The constructor
 * starts the server. home launches the app and waits past the splash. tap and answer run the main
 * looper afterwards, long enough to clear the screens' one-second tap guard. account, signedIn and
 * cardLogin set server and session state directly, so they belong before home. sms takes each new
 * verification code from the server's log rather than from a screen.
 */
package com.ralrolio.lcgj.accounts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.utils.PrefsUtil;
import com.ralrolio.lcgj.view.HomeFragmentActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/** What the account tests do over and over: start the program, type, tap, answer dialogs, prepare the server. */
class Steps {
    final AppDriver app;
    Steps(AppDriver app) throws Exception {
        (this.app = app).startServer(0);
    }

    /** The program from its launcher (the guide seen before) until the splash has gone and the tabs show. */
    void home() {
        Application ctx = RuntimeEnvironment.getApplication();
        // The current version name is stored under isfirst before the launch, because the launch
        // reads it to decide whether to show the guide.
        PrefsUtil.put(ctx, "isfirst", NetworkUtils.getVersionName(ctx));
        app.start(HomeFragmentActivity.class);
        // The wait requires both the home screen on top and SplashActivity in reached. Otherwise a
        // home screen seen before the splash had run would end the wait too early.
        assertTrue(app.runUntil(8000, () -> app.top() instanceof HomeFragmentActivity && app.reached.contains("SplashActivity")));
        app.run(500);
    }

    void type(int id, String text) {
        ((EditText) app.top().findViewById(id)).setText(text);
    }

    /** A tap a second after the last one (the screens ignore a tap within a second of the clock), then a second's run. */
    void tap(int id) throws InterruptedException {
        app.guarded(() -> app.click(id));
        // Running 1100 ms after every tap puts the next tap past the one-second guard.
        app.run(1100);
    }

    /** Taps the service agreement: its page, shipped in the assets, opens; then back. */
    void agreement() throws Exception {
        tap(R.id.agreement);
        String url = shadowOf((WebView) app.top().findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, app.top().getAssets().open(url.replace("file:///android_asset/", "")).available() > 0);
        app.top().finish();
        app.run(300);
    }

    void answer(int buttonId) {
        // Only the latest dialog is searched, so the button must belong to the dialog shown last.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        app.run(1100);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    String text(int id) {
        return app.text(id).getText().toString();
    }

    /** Taps "get code" and reads the new SMS code from the server's log. */
    String sms(int buttonId, String mobile) throws InterruptedException {
        // The code from before the tap is remembered so that a code left over from an earlier
        // request is not taken for the new one. For example, with "111111" logged before, the wait
        // holds until a different code appears. If the server repeats the same code, the assertion
        // fails after 3000 ms.
        String before = app.server.lastCode(mobile);
        tap(buttonId);
        assertTrue(app.runUntil(3000, () -> app.server.lastCode(mobile) != null && !app.server.lastCode(mobile).equals(before)));
        return app.server.lastCode(mobile);
    }

    /** A mobile account made on the server as RegisterOneActivity would; returns account/001's answer. */
    JSONObject account(String mobile, String password) throws Exception {
        app.register(mobile, password);
        // The returned sign-in answer carries the account's aid, which signedIn copies into the
        // session.
        return post("account/001.lcgj", "mobile", mobile, "password", password);
    }

    /** Signed in with a mobile account, as LoginActivity leaves the session. */
    void signedIn(String mobile, String password) throws Exception {
        // The server assigns the aid, so it is read from the sign-in answer before the session is
        // filled.
        String aid = account(mobile, password).getString("aid");
        LCGJApplication a = session("1");
        a.setMobile(mobile);
        a.setPassword(password);
        a.setAid(aid);
    }

    /** Signed in with an airline card number (accountType 2), as the card login leaves the session. */
    void cardLogin(String airId, String airNo, String password) throws Exception {
        // Fails at once unless the server accepts this card login with resultCode "1".
        assertTrue(post("accountAirCompany/003.lcgj", "airId", airId, "airNo", airNo, "airPwd", password).getString("resultCode").equals("1"));
        LCGJApplication a = session("2");
        a.setAirId(airId);
        a.setAirNo(airNo);
        a.setPassword(password);
    }

    private static LCGJApplication session(String accountType) {
        LCGJApplication a = LCGJApplication.getInstance();
        // resetUser runs first so that no fields from an earlier session survive into the new one.
        a.resetUser();
        a.setAccountType(accountType);
        a.setLogin(true);
        return a;
    }

    JSONObject post(String path, String... kv) throws Exception {
        return app.post(path, kv);
    }
}
