/*
 * Covers two start-up scenarios driven through AppDriver. The first is a launch that reaches
 * NavigateActivity through SplashActivity and leaves its guide from the third page, followed by a
 * relaunch that goes from splash straight to HomeFragmentActivity. The second is a launch against
 * a port with nothing listening, where the splash offers retry until a server starts on that port.
 */
package com.ralrolio.lcgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.utils.PrefsUtil;
import com.ralrolio.lcgj.view.HomeFragmentActivity;
import com.ralrolio.lcgj.view.NavigateActivity;
import com.ralrolio.lcgj.view.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

/** Job: start the app, pass the splash (and the guide on a first run), reach the main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A new AppDriver per test resets the app's statics; tearDown closes the activities and the
     * server.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void firstStartShowsTheGuideThenTheTabs_secondStartSkipsIt() throws Exception {
        app.startServer(0);
        app.start(HomeFragmentActivity.class);
        assertTrue(app.runUntil(8000, () -> app.top() instanceof NavigateActivity));
        assertTrue(app.reached.contains("SplashActivity"));
        ((ViewPager) app.top().findViewById(R.id.viewPager)).setCurrentItem(2);
        app.run(300);
        app.click(R.id.splash);
        app.run(300);
        assertTrue(app.top() instanceof HomeFragmentActivity);
        assertEquals(NetworkUtils.getVersionName(RuntimeEnvironment.getApplication()),
                PrefsUtil.get(RuntimeEnvironment.getApplication(), "isfirst", "0"));

        app.top().finish();
        app.run(200);
        // Clearing reached makes the expected list cover only the second launch:
        // HomeFragmentActivity, then SplashActivity, with no NavigateActivity.
        app.reached.clear();
        app.start(HomeFragmentActivity.class);
        assertTrue(app.runUntil(8000, () -> app.top() instanceof HomeFragmentActivity && app.reached.size() > 1));
        assertEquals("[HomeFragmentActivity, SplashActivity]", app.reached.toString());
    }

    @Test
    public void splashOffersRetryWhileTheServerIsDown() throws Exception {
        int port;
        // Binding port 0 and closing the socket gives a port with nothing listening, which
        // startServer later reuses for the retry.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("lcgj.server", "http://127.0.0.1:" + port);
        app.start(HomeFragmentActivity.class);
        assertTrue(app.runUntil(8000, () -> app.top() instanceof SplashActivity
                && app.top().findViewById(R.id.retry).getVisibility() == View.VISIBLE));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_error_web), app.text(R.id.net_text).getText().toString());

        app.startServer(port);
        app.click(R.id.retry);
        assertTrue(app.runUntil(8000, () -> app.top() instanceof NavigateActivity));
    }
}
