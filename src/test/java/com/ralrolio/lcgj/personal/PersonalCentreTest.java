/*
 * Robolectric tests of the signed-in personal centre: messages and their unread badge, feedback
 * with photos, sharing a web page by SMS, and invitation codes. Each test drives the app through
 * an AppDriver and the Personal helper that setUp builds on it. Tests seed the server through
 * Personal.post, or read its store directly to check what the screens sent. tearDown stops the
 * driver's server after each test.
 */
package com.ralrolio.lcgj.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.BrowserActivity;
import com.ralrolio.lcgj.view.CameraActivity;
import com.ralrolio.lcgj.view.NewsDetailActivity;
import com.ralrolio.lcgj.view.SuggestActivity;
import com.ralrolio.lcgj.view.user.LnviteFriendsActivity;
import com.ralrolio.lcgj.view.user.MyNewsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.sharesdk.framework.ShareSDK;

/** The personal centre's jobs, signed in, from the "my" tab: messages, feedback, sharing a page, inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own driver and server.
     */
    private final AppDriver app = new AppDriver();
    private Personal p;

    @Before
    public void setUp() throws Exception {
        p = new Personal(app);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Reads the account's messages straight from the server, so the checks do not depend on what
     * the screen shows.
     */
    private JSONArray messages(String aid) throws Exception {
        return p.post("message/001.lcgj", "aid", aid).getJSONArray("messageListDtoList");
    }

    @Test
    public void badgeCountsUnread_aMessageOpenedTurnsRead_twoDeleteAtOnce() throws Exception {
        String aid = p.signedIn("13700002001").getString("aid");
        p.post("feedback/001.lcgj", "aid", aid, "feedbackContent", "first"); // each feedback is answered by a message
        p.post("feedback/001.lcgj", "aid", aid, "feedbackContent", "second");
        // The badge is polled because the unread count can arrive after the my tab is shown; the
        // home bar's notice mark must show as well.
        p.home();
        p.tap(R.id.home_tab_my);
        assertTrue(app.runUntil(3000, () -> app.top().findViewById(R.id.message_alert).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.home_tab_notice).getVisibility());
        // the messages entry and its badge show at their own size, clear of the settings wrench
        app.run(200);
        // After the short run, layout is done: the messages entry must start at or to the right of
        // the settings icon's right edge, and the badge must have a width.
        View entry = app.top().findViewById(R.id.message), badge = app.top().findViewById(R.id.message_alert);
        assertTrue(entry.getLeft() >= app.top().findViewById(R.id.setting).getRight() && badge.getWidth() > 0);

        app.click(R.id.message);
        ListView list = (ListView) app.top().findViewById(R.id.listview);
        // At least three rows are expected; after two are deleted below, the server still holds
        // one message.
        assertTrue(app.runUntil(3000, () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3));
        // Row 0 holds the answer to the second feedback. Opening it must mark that message read on
        // the server, as status 1.
        list.performItemClick(null, 0, 0);
        app.run(1000);
        assertTrue(app.top() instanceof NewsDetailActivity);
        assertTrue(AppDriver.texts(app.top()).toString().contains("second"));
        assertEquals("1", messages(aid).getJSONObject(0).getString("status"));
        p.tap(R.id.btn_left_img);

        // Back on the list, checking select turns on row selection, and the first two rows are
        // ticked through row views the adapter builds.
        assertTrue(app.top() instanceof MyNewsActivity);
        ((CheckBox) app.top().findViewById(R.id.select)).setChecked(true);
        for (int i = 0; i < 2; i++) {
            list.getAdapter().getView(i, null, list).findViewById(R.id.check_select).performClick();
        }
        // One delete removes both ticked messages, so the server has one left.
        p.tap(R.id.Future_delete);
        assertEquals(1, messages(aid).size());
        assertTrue(app.runUntil(2000, () -> list.getAdapter().getCount() <= 2)); // one row and the load-more footer
    }

    @Test
    public void feedbackWithTwoPhotosReachesTheServerAndIsThanked() throws Exception {
        p.signedIn("13700002002");
        // Camera and storage are granted up front, so the photo dialog proceeds without permission
        // prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        p.home();
        p.tap(R.id.home_tab_my);
        p.tap(R.id.my_feedback);
        Activity suggest = app.top();
        // Each grid cell opens the photo-source dialog, and its album choice leads to
        // CameraActivity. That screen's result is set by hand to the path of an empty temp file.
        for (int i = 0; i < 2; i++) {
            ((GridView) suggest.findViewById(R.id.noScrollgridview)).performItemClick(null, i, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
            app.run(1100);
            assertTrue(app.top() instanceof CameraActivity);
            File photo = File.createTempFile("photo", ".jpg"); // the picture that CameraActivity hands back
            new FileOutputStream(photo).close();
            app.top().setResult(Activity.RESULT_OK, new Intent().putExtra("image_path", photo.getPath()));
            app.top().finish();
            app.run(200);
        }
        p.type(R.id.input_et, "The ranking page is slow");
        p.tap(R.id.confirm);
        // The server's store holds what confirm sent: the typed text and both photo entries.
        JSONObject fb = app.server.getStore().feedback.get(0);
        assertEquals("The ranking page is slow", fb.getString("content"));
        assertEquals(2, fb.getJSONArray("photos").size());
        assertTrue(AppDriver.texts(suggest).toString().contains(suggest.getString(R.string.thank_feedback)));
    }

    @Test
    public void aPageSharedBySmsCarriesTheShortLink_andARecreatedPageKeepsItsPlace() throws Exception {
        ShareSDK.initSDK(RuntimeEnvironment.getApplication()); // as the start of the program does
        Activity browser = app.start(new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", "http://api.invite.example/download/002.lcgj?rcode=1"));
        // The share choice names several channels, but only SMS carries a status and a title; the
        // title becomes the start of the message body.
        app.bridge(() -> ((BrowserActivity) browser).shareChoose("{\"qq\":{},\"wechat\":{},\"wechatmoments\":{},\"weibo\":{},"
                + "\"sms\":{\"status\":\"1\",\"title\":\"Have a look \"}}"));
        ShadowDialog.getLatestDialog().findViewById(R.id.Shortmessage).performClick();
        Intent sms = null;
        // Up to 50 rounds, each advancing the main looper by 100 ms and sleeping 20 ms of wall
        // time, so work on other threads can finish before the started activity is read.
        for (int i = 0; i < 50 && sms == null; i++) { // the share leaves the app: AppDriver would drop it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The body must be the title followed by a short link under the server's /s/ path; on
        // failure, the assertion message shows the body.
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("Have a look " + app.server.getUrl() + "/s/"));
        AppDriver.linksLeaveOnlyForOtherHosts(browser.findViewById(R.id.webview));
        app.recreatedKeepsTheLinkedPage(browser.findViewById(R.id.webview));
    }

    @Test
    public void inviteFriends_copyTheOwnCode_enterAnInvitersCode_seeTheRanking() throws Exception {
        // The inviter is a separate member. The second account becomes the signed-in user.
        JSONObject inviter = p.member("13700002003");
        String aid = p.signedIn("13700002004").getString("aid");
        p.home();
        p.tap(R.id.home_tab_my);
        p.tap(R.id.my_invitation);
        assertTrue(app.top() instanceof LnviteFriendsActivity);
        // The code copied to the clipboard is the signed-in account's aid.
        p.tap(R.id.copy_rcode);
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(aid, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // With the code field empty, submit is refused with the input_rcode toast.
        p.tap(R.id.submit);
        assertEquals(app.top().getString(R.string.input_rcode), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The inviter's aid serves as their code, and the confirmed mark appears once submit
        // succeeds.
        p.type(R.id.rcode_edit, inviter.getString("aid"));
        p.tap(R.id.submit);
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.referral_code_confirm).getVisibility());

        app.top().finish();
        app.run(200);
        p.tap(R.id.my_invitation); // the confirmed state stays, the inviter leads the ranking
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.referral_code_confirm).getVisibility());
        ListView ranking = (ListView) app.top().findViewById(R.id.listview);
        // The ranking must list exactly one row, and the screen's texts must include the inviter's
        // nickname.
        assertTrue(app.runUntil(2000, () -> ranking.getAdapter().getCount() == 1));
        assertTrue(AppDriver.texts(app.top()).contains(inviter.getString("nickName")));
    }
}
