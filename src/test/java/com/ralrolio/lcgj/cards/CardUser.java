/*
 * Plays one registered mobile user for the card tests, on top of an AppDriver. The constructor
 * starts the server and registers the mobile. bound then attaches cards on the server, which has
 * to happen before openSignedIn launches the app and signs in. The other methods act on the top
 * screen or on shown dialogs, wait out the tap guard, and query the server as the app would, so
 * tests can compare screens with server state.
 */
package com.ralrolio.lcgj.cards;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.utils.PrefsUtil;
import com.ralrolio.lcgj.view.HomeFragmentActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;


/** A new user of the stand-in who opens the app and signs in on LoginActivity from the wallet. */
class CardUser {
    static final String MOBILE = "13912340000", PASSWORD = "abc123";
    /** Airline picker rows of AddAirCardActivity. */
    static final int CA = 0, CZ = 1, MU = 2, HU = 3, MF = 4;
    final AppDriver app;

    CardUser(AppDriver app) throws Exception {
        this.app = app;
        // The server is started and the mobile registered here, so bound and openSignedIn can rely
        // on the account existing.
        app.startServer(0);
        app.register(MOBILE, PASSWORD);
    }

    /** Starts the app (the guide was seen before), passes the splash and signs in; the wallet is on screen. */
    void openSignedIn() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        PrefsUtil.put(c, "isfirst", NetworkUtils.getVersionName(c));
        app.start(HomeFragmentActivity.class);
        // The wait for the splash is not asserted; if it times out, the failure appears at the
        // banner tap that follows.
        app.runUntil(8000, () -> app.top() instanceof HomeFragmentActivity && app.reached.contains("SplashActivity"));
        app.click(R.id.error_bt); // "go login"
        type(R.id.user_phone, MOBILE);
        type(R.id.user_password, PASSWORD);
        app.click(R.id.login);
        // Sign-in is taken as done when the home screen is on top and the session's card list has
        // been loaded, even if empty.
        app.runUntil(5000, () -> app.top() instanceof HomeFragmentActivity && LCGJApplication.getInstance().getCardList() != null);
        settle();
    }

    /** Binds a card through the stand-in before the app is opened. */
    void bound(String airId, String airNo, String password) throws Exception {
        // The bind call needs the account's aid, which only a sign-in returns.
        String aid = post("account/001.lcgj", "mobile", MOBILE, "password", PASSWORD).getString("aid");
        post("accountAirCompany/001.lcgj", "aid", aid, "airId", airId, "airNo", airNo, "airPwd", password);
    }

    /** On AddAirCardActivity: picks the airline, types the card and taps "add". */
    void addCard(int airline, String airNo, String password) throws Exception {
        app.click(R.id.card_type);
        // The latest dialog is the airline picker that card_type opened.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(null, airline, airline);
        type(R.id.card_number, airNo);
        type(R.id.card_password, password);
        // Waits out the guard so the add tap is not swallowed after the earlier picker tap.
        settle();
        app.click(R.id.add_card);
        app.run(1500);
    }

    /** Lets the app run, then waits out the screens' one-second double-tap guard (it reads the real clock). */
    void settle() throws Exception {
        app.run(200);
        // Thread.sleep spends real time, because the guard compares taps against the real clock.
        Thread.sleep(1000);
    }

    /** The open screen of that type. */
    <T extends Activity> T open(Class<T> type) {
        // Searches the whole activity stack in order and returns the first unfinished instance.
        // This reaches screens that sit under the top one, such as the gift page under the
        // first-binding prompt.
        for (ActivityController<? extends Activity> c : app.stack) {
            if (type.isInstance(c.get()) && !c.get().isFinishing()) {
                return type.cast(c.get());
            }
        }
        throw new AssertionError("no open " + type.getSimpleName() + " in " + app.reached);
    }

    void type(int id, String text) {
        ((EditText) app.top().findViewById(id)).setText(text);
    }

    /** The airline cards the stand-in holds for this user. */
    int boundCards() throws Exception {
        // Counts the cards the server holds for the session's current aid, so it only works once
        // the user is signed in.
        return post("accountAirCompany/002.lcgj", "aid", LCGJApplication.getInstance().getAid()).getIntValue("count");
    }

    /** Types into, or taps a view of, the open dialog. */
    void typeDialog(int id, String text) {
        ((EditText) dialogView(id)).setText(text);
    }

    void tapDialog(int id) {
        dialogView(id).performClick();
        app.run(1000);
    }

    private View dialogView(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches shown dialogs from newest to oldest and skips those no longer showing, so a
        // dismissed dialog with the same view id is never used.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i).findViewById(id);
            }
        }
        throw new AssertionError("no dialog with view " + id + ": " + screen());
    }

    String screen() {
        // Joins every text on the top screen with "|". The tests use it both for contains checks
        // and as the assertion message.
        return String.join("|", AppDriver.texts(app.top()));
    }

    /** A call to the stand-in as the app makes it. */
    JSONObject post(String path, String... kv) throws Exception {
        return app.post(path, kv);
    }
}
