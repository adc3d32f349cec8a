package com.ralrolio.lcgj.uib;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.LoginBean;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.user.PasswordEncoder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Steps shared by the ui-b tests: a signed-in member as the ui sign-in leaves it, screens, lists, dialogs. */
class Uib {
    final AppDriver app = new AppDriver();

    /** The server stand-in and member 880000000001 signed in by card (LoginMain's calls and state). */
    Uib start() throws Exception {
        // The server must run before the login post below, which goes to it.
        app.startServer(0);
        PasswordEncoder.init(RuntimeEnvironment.getApplication());
        ApiService api = new ApiService();
        Map<String, Object> p = new HashMap<>();
        p.put("account", "880000000001");
        p.put("password", "abc123");
        // loginType 2 is the card login; the same value goes into LoginState below.
        p.put("loginType", 2);
        // Takes the first entry of the login result; an empty result list throws here and fails
        // the setup.
        LoginBean.LoginResult lr = api.post("member/login.cas", p, LoginBean.class).getResult().get(0);
        Map<String, Object> q = new HashMap<>();
        // The user-info query is keyed by the member number, CRM id and token that the login
        // returned.
        q.put("MemberNumber", lr.getMemberNumber());
        q.put("CRMMemberId", lr.getCRMMemberId());
        q.put("token", lr.getToken());
        UserinfoBean.UserinfoResult user = api.queryUserInfo(RuntimeEnvironment.getApplication(), q).getResult().get(0);
        ((ZYHApplication) RuntimeEnvironment.getApplication()).setUserInfo(user);
        LoginState s = LoginState.getInstance();
        // Cleared first so that nothing left in LoginState from an earlier test survives.
        s.clear();
        s.cardNumber = lr.getMemberNumber();
        s.crmMemberId = lr.getCRMMemberId();
        s.loginType = 2;
        s.phone = user.getPhoneNum();
        // These four are static fields of LoginState, set through the class apart from the
        // instance fields above.
        LoginState.token = lr.getToken();
        LoginState.messagePushVersion = lr.getMessagePushVersion();
        LoginState.appDownloadUrl = lr.getAppDownloadUrl();
        LoginState.loggedIn = true;
        return this;
    }

    Activity open(Class<? extends Activity> screen) {
        return app.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    <T extends View> T view(int id) {
        return app.top().findViewById(id);
    }

    /** Clicks after the screens' 1 s click throttle has passed. */
    void tap(int id) throws InterruptedException {
        // Sleeps 1050 ms, 50 ms past the throttle, so two taps in a row are never swallowed.
        Thread.sleep(1050);
        app.click(id);
    }

    /**
     * Sets the text directly without key events. Text watchers still run, which is what fills
     * derived fields such as the birth field in SettingsTest.
     */
    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Waits until the list of the top screen holds n rows (groups; headers and footers not counted). */
    boolean rows(int listId, int n) {
        // Polls for up to 8000 ms. A missing screen, list or adapter counts as not yet, since the
        // list may still be loading.
        return app.runUntil(8000, () -> {
            AdapterView<?> list = app.top() == null ? null : app.top().findViewById(listId);
            // An expandable list counts its groups, not its child rows.
            if (list instanceof android.widget.ExpandableListView) {
                android.widget.ExpandableListAdapter groups = ((android.widget.ExpandableListView) list).getExpandableListAdapter();
                return groups != null && groups.getGroupCount() == n;
            }
            return list != null && list.getAdapter() != null && count(list.getAdapter()) == n;
        });
    }

    /**
     * Unwraps a HeaderViewListAdapter so headers and footers are not counted. For example, two
     * messages with one header give 3 from the wrapper but 2 here.
     */
    static int count(android.widget.Adapter a) {
        return a instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    /** The texts of row i of a list of the top screen, as its adapter draws it (groups for an expandable list). */
    String row(int listId, int i) {
        AdapterView<?> list = view(listId);
        // A plain list's adapter counts headers first, so the header count is added to i: with one
        // header, row 0 is adapter position 1. The non-expandable branch assumes a ListView, and a
        // null convertView makes the adapter build a fresh view.
        View v = list instanceof android.widget.ExpandableListView
                ? ((android.widget.ExpandableListView) list).getExpandableListAdapter().getGroupView(i, false, null, list)
                : list.getAdapter().getView(i + ((android.widget.ListView) list).getHeaderViewsCount(), null, list);
        return texts(v);
    }

    /**
     * Joins the texts in depth-first order, so a row holding a title view and then a body view
     * gives "title | body".
     */
    static String texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collect(v, out);
        return String.join(" | ", out);
    }

    private static void collect(View v, java.util.List<String> out) {
        // A Button or EditText is a TextView and counts as one text. Views that are neither
        // TextView nor ViewGroup add nothing.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Clicks a view of the open dialog, e.g. R.id.confirm_confirm. */
    void dialogClick(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails at once if no dialog was shown or it is already closed. After the click the app
        // runs for 300 ms so the dialog's action can take effect.
        assertTrue("no dialog", d != null && d.isShowing());
        d.findViewById(id).performClick();
        app.run(300);
    }

    /** Waits until the top screen, an open dialog or the last toast shows the text. */
    boolean shows(String text) {
        // Any text that contains the wanted text as a substring ends the wait.
        return app.runUntil(8000, () -> AppDriver.texts(app.top()).stream().anyMatch(t -> t.contains(text)));
    }

    boolean toastSays(String text) {
        // Compares exactly and with the newest toast only, so an earlier toast with the same text
        // no longer counts once another has appeared.
        return app.runUntil(8000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Takes the expected text from the same string resources the screens use; args fill the
     * placeholders.
     */
    static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
