package com.ralrolio.lcgj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the app in Robolectric as a person would: it starts activities, lets the main looper and the clock run,
 * follows each activity that the app starts (results go back to the one that asked) and reads the screen.
 */
public class AppDriver {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<String> reached = new ArrayList<>();
    public StubServer server;

    /** A test's app starts from a new process's state: the app's statics as the JVM's first test found them. */
    public AppDriver() {
        NewProcess.restore();
    }

    /** The server stand-in on a free loopback port, and the setting that sends the app's requests to it. */
    public StubServer startServer(int port) throws Exception {
        server = StubServer.start(port);
        System.setProperty("lcgj.server", server.getUrl());
        return server;
    }

    /** A form POST straight to the server stand-in (key, value, key, value...); its JSON answer. */
    public JSONObject post(String path, String... kv) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            body.add(kv[i], kv[i + 1]);
        }
        Request req = new Request.Builder().url(server.getUrl() + "/" + path).post(body.build()).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }

    /** A mobile account registered on the server stand-in with the SMS code from its log; account/002's answer. */
    public JSONObject register(String mobile, String password) throws Exception {
        String vid = post("verify/002.lcgj", "mobile", mobile, "type", "1").getString("vid");
        return post("account/002.lcgj", "mobile", mobile, "password", password, "vid", vid, "vcode", server.lastCode(mobile));
    }

    public Activity start(Class<? extends Activity> type) {
        return start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            reached.add(type.getSimpleName());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The newest activity that is still open. */
    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** Lets the app run for about the given time: the looper, the clock, background threads, new activities. */
    public void run(long millis) {
        for (long t = 0; t <= millis; t += 100) {
            step();
        }
    }

    /** Runs until the condition holds, at most the given time of the app's clock. */
    public boolean runUntil(long millis, java.util.function.BooleanSupplier done) {
        for (long t = 0; t <= millis; t += 100) {
            if (done.getAsBoolean()) {
                return true;
            }
            step();
        }
        return done.getAsBoolean();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
            // a request under way: its answer, and the app's handling of it, before the clock goes on
            for (long end = System.currentTimeMillis() + 10000; server != null && !server.quiet(100) && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                ShadowActivity shadow = shadowOf(a);
                Activity previous = before(a);
                c.pause().stop().destroy();
                if (previous != null && (shadow.getResultIntent() != null || shadow.getResultCode() != 0)) {
                    deliver(previous, a, shadow.getResultCode(), shadow.getResultIntent());
                }
            }
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                start(next);
            }
        }
    }

    private Activity before(Activity child) {
        Activity previous = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == child) {
                return previous;
            }
            if (!c.get().isFinishing()) {
                previous = c.get();
            }
        }
        return previous;
    }

    private void deliver(Activity parent, Activity child, int resultCode, Intent data) {
        try {
            shadowOf(parent).receiveResult(child.getIntent(), resultCode, data);
        } catch (RuntimeException notAsked) {
            // the child was not started for a result
        }
    }

    /** Calls the page's script bridge as the WebView does, on a thread of its own; then lets the app run. */
    public void bridge(Runnable call) throws InterruptedException {
        Throwable[] failed = new Throwable[1];
        Thread page = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        page.start();
        page.join();
        if (failed[0] != null) {
            throw new AssertionError(failed[0]);
        }
        step();
    }

    /** A link on the page's own host opens in the page; one to another host goes to the system's browser. */
    public static void linksLeaveOnlyForOtherHosts(WebView web) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (client.shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl() + "#more")) {
            throw new AssertionError("the page's own link did not open in it");
        }
        Intent out = null;
        if (!client.shouldOverrideUrlLoading(web, "http://elsewhere.example/page")
                || (out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                || !Intent.ACTION_VIEW.equals(out.getAction()) || !"http://elsewhere.example/page".equals(out.getDataString())) {
            throw new AssertionError("another host's page opened in the app: " + out);
        }
    }

    /** A link on the page, then its screen made anew, as turning the phone does: the new screen shows the linked page. */
    public void recreatedKeepsTheLinkedPage(WebView web) {
        String later = shadowOf(web).getLastLoadedUrl() + "&page=2";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, later);
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == web.getContext()) {
                c.recreate();
                run(300);
                String shown = shadowOf((WebView) c.get().findViewById(web.getId())).getLastLoadedUrl();
                if (!later.equals(shown)) {
                    throw new AssertionError("the recreated screen shows " + shown + ", not " + later);
                }
                return;
            }
        }
        throw new AssertionError("no open screen holds the page");
    }

    private long lastTap;

    /**
     * Does a tap once the screens' one-second double-tap guard has passed: ClickThrottleListener reads the wall
     * clock during the tap, so the next guarded tap comes 1050 ms after this one has ended.
     */
    public void guarded(Runnable tap) throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 1050 - System.currentTimeMillis()));
        tap.run();
        lastTap = System.currentTimeMillis();
    }

    public View click(int id) {
        View v = shown(top().getWindow().getDecorView(), id);
        v = v != null ? v : top().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + id + " on " + top().getClass().getSimpleName());
        }
        v.performClick();
        step();
        return v;
    }

    /** The view with this id that a person sees (the pages of a pager may repeat an id). */
    private static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public TextView text(int id) {
        return (TextView) top().findViewById(id);
    }

    /** The texts a person sees: the top activity's visible texts, then an open dialog's, then the last toast. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), out);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.add("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Closes every activity still open (static singletons such as EventBus outlive a test) and the server. */
    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                ActivityController<? extends Activity> c = stack.get(i);
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // already paused or stopped
            }
        }
        if (server != null) {
            server.stop();
        }
        System.clearProperty("lcgj.server");
    }
}
