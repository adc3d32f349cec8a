/*
 * Gathers the steps the ui-a tests repeat, all driving one AppDriver. start starts the server and
 * resets the shared login state; type, tap, dialogClick, popupClick and draw then act on the
 * activity at the top of app; toastSays, sms and signIn wait on app.runUntil for the app to react.
 * The other helpers assume start ran first, since sms reads codes from app.server and signIn
 * relies on the cleared login state. Every tap sleeps just over a second, so a test spends that
 * time on each click.
 */
package com.ralrolio.lcgj.uia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.user.PasswordEncoder;
import com.ralrolio.lcgj.pattern.LockPatternView;
import com.ralrolio.lcgj.ui.HomePage;
import com.ralrolio.lcgj.ui.login.LoginMain;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the ui-a tests: typing, dialogs, toasts, gestures and a card sign-in. */
class Ui {
    /**
     * One driver per Ui, and every helper looks up views through app.top(), so they only reach the
     * screen that is currently on top.
     */
    final AppDriver app = new AppDriver();

    /** The server stand-in, and a fresh start: the app's static stores begin empty, as in a new process. */
    Ui start() throws Exception {
        // Port 0 is passed here; a test that stops the server later reads back getPort() so it can
        // restart it on the same port.
        app.startServer(0);
        PasswordEncoder.init(RuntimeEnvironment.getApplication());
        // Clearing the instance alone is not enough, because token and loggedIn are static fields
        // apart from it; resetting all three keeps one test's sign-in out of the next.
        LoginState.getInstance().clear();
        LoginState.token = null;
        LoginState.loggedIn = false;
        return this;
    }

    /**
     * Formats the resource through the application context, so assertions compare against the same
     * text the screens build from resources.
     */
    static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * The assertion message carries app.reached, so a failure shows which screens were opened
     * before the view was missing.
     */
    void type(int id, String text) {
        TextView v = (TextView) app.top().findViewById(id);
        assertTrue("no view on " + app.reached, v != null);
        v.requestFocus();
        v.setText(text);
    }

    /** Clicks after the screens' 1 s click throttle has passed. */
    void tap(int id) throws InterruptedException {
        // 1050 ms is 50 ms past the throttle, so a click that follows the previous one is not
        // swallowed.
        Thread.sleep(1050);
        app.click(id);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Polls for up to millis until the latest toast equals text; only the latest toast is read, so
     * an earlier match that was replaced does not count.
     */
    boolean toastSays(long millis, String text) {
        return app.runUntil(millis, () -> text.equals(toast()));
    }

    /** Clicks a view of the open dialog, e.g. R.id.confirm_confirm. */
    void dialogClick(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails when no dialog was ever shown or the latest one was dismissed, instead of clicking
        // into a closed dialog.
        assertTrue("no dialog", d != null && d.isShowing());
        d.findViewById(id).performClick();
        app.run(200);
    }

    /** Draws a gesture through the dots numbered 1..9 (row by row) on the screen's pattern view. */
    void draw(int viewId, String dots) {
        LockPatternView v = (LockPatternView) app.top().findViewById(viewId);
        // Cells form a 3x3 square grid centred in the view. For dots "159" on a 300x300 view, size
        // is 100, so dot 1 lands at (50,50), dot 5 at (150,150) and dot 9 at (250,250).
        float size = Math.min(v.getWidth(), v.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            int n = dots.charAt(i) - '1';
            float x = (v.getWidth() - 3 * size) / 2 + (n % 3 + 0.5f) * size;
            float y = (v.getHeight() - 3 * size) / 2 + (n / 3 + 0.5f) * size;
            // The first dot is a press and the rest are moves, and all events share one timestamp.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
            // The up event on the last dot ends the gesture; a one-character dots string gives a
            // press and release on a single dot.
            if (i == dots.length() - 1) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        app.run(200);
    }

    /** Has a code sent to the phone (typed into phoneId when that is not 0) and types the new code from the server's log. */
    void sms(int phoneId, int sendId, int codeId, String phone) throws InterruptedException {
        // The previous code is read first, so a code left from an earlier send is not mistaken for
        // the new one.
        String before = app.server.lastCode(phone);
        if (phoneId != 0) {
            type(phoneId, phone);
        }
        tap(sendId);
        // Waits up to 3 s for a code that is non-null and differs from before.
        assertTrue("no code sent", app.runUntil(3000, () -> app.server.lastCode(phone) != null
                && !app.server.lastCode(phone).equals(before)));
        type(codeId, app.server.lastCode(phone));
    }

    /** Clicks an item of the open popup window, e.g. the personal centre's menu. */
    void popupClick(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        app.run(300);
    }

    /** Signs in on the login screen with a card number and reaches the home page. */
    void signIn(String card, String password) throws InterruptedException {
        // Only starts the login screen when it is not already on top, so a test that has already
        // reached it keeps that instance.
        if (!(app.top() instanceof LoginMain)) {
            app.start(new Intent(RuntimeEnvironment.getApplication(), LoginMain.class));
        }
        app.click(R.id.login_card);
        type(R.id.soulmatesCardEdit, card);
        if (!card.equals(app.text(R.id.soulmatesCardEdit).getText().toString())) {
            // typing over a remembered (masked) card clears the field first, as the screen does for a person
            type(R.id.soulmatesCardEdit, card);
        }
        type(R.id.soulmatesCard_PasswordEdit, password);
        tap(R.id.login_phone_login);
        // Allows up to 8 s for the home page, then runs another 500 ms so the page can finish
        // loading.
        assertTrue("home page", app.runUntil(8000, () -> app.top() instanceof HomePage));
        app.run(500);
    }

    /**
     * Null-safe, and isShown also requires every ancestor to be visible.
     */
    static boolean shown(View v) {
        return v != null && v.isShown();
    }
}
