package com.ralrolio.lcgj.uib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.more.AboutActivity;
import com.ralrolio.lcgj.ui.more.MoreActivity;
import com.ralrolio.lcgj.ui.more.RecommendActivity;
import com.ralrolio.lcgj.ui.more.member.DirectMembershipActivity;
import com.ralrolio.lcgj.ui.more.member.MembershipSuccessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

/** Settings, messages, feedback, app information, signing up a new member. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own Uib and driver.
     */
    private final Uib ui = new Uib();

    @Before
    public void setUp() throws Exception {
        ui.start();
        ui.open(MoreActivity.class);
        // Waits up to 5000 ms because the row may become visible only after the screen has loaded;
        // runUntil gives false on timeout, and the assert then fails the setup.
        assertTrue(ui.app.runUntil(5000, () -> ui.view(R.id.registered_Member_layout).getVisibility() == View.VISIBLE));
    }

    @After
    public void tearDown() {
        ui.app.stop();
    }

    /**
     * Reads the switch where the PushManager stub keeps it, the "on" key of the "igexin"
     * preferences; a key never written reads as true.
     */
    private static boolean pushOn() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("igexin", Context.MODE_PRIVATE).getBoolean("on", true);
    }

    @Test
    public void switchMutesPushAndBack_andTheVersionIsChecked() throws Exception {
        CompoundButton mute = ui.view(R.id.sb_setting_push);
        // Checking the mute switch must store push as off, and unchecking it must store it as on
        // again.
        mute.setChecked(true);
        assertFalse(pushOn());
        mute.setChecked(false);
        assertTrue(pushOn());
        ui.tap(R.id.rl_version_check);
        assertTrue(ui.toastSays(Uib.str(R.string.lastest_version)));
    }

    @Test
    public void recommendSharesTheAppsDownloadLink() throws Exception {
        // The recommend row may appear late, so it is polled for up to 5000 ms before the tap.
        assertTrue(ui.app.runUntil(5000, () -> ui.view(R.id.more_recommend).getVisibility() == View.VISIBLE));
        ui.tap(R.id.more_recommend);
        assertTrue(ui.app.top() instanceof RecommendActivity);
        ui.view(R.id.bt_recommend).performClick();
        // The share must leave as an ACTION_SEND intent started on the application, which is where
        // getNextStartedActivity finds it.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the path tail is checked, so the test does not depend on the host part of the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/download/lcgj.apk"));
    }

    @Test
    public void messagesAreListed_andFeedbackIsSentAndAnswered() throws Exception {
        ui.tap(R.id.message);
        // Exactly two message rows are expected. row joins a row's texts with " | ", so the title
        // and time sit in one TextView and the body in the next.
        assertTrue(ui.rows(R.id.listview, 2));
        assertEquals("里程到账  2025-03-05 10:00:00 | 您的航班CA1501里程1178公里已到账。", ui.row(R.id.listview, 0));
        // Finishing the message screen returns to the More screen, so its rows can be tapped
        // again.
        ui.app.top().finish();
        ui.tap(R.id.rl_app_feedback);
        ui.type(R.id.et_feedback, "希望增加更多合作酒店");
        ui.tap(R.id.bt_submit_feedback);
        assertTrue(ui.toastSays(Uib.str(R.string.submit_success)));
        ui.tap(R.id.feedback);
        // The new feedback is the only entry, and its typed text must be a whole TextView followed
        // by at least one more text.
        assertTrue(ui.rows(R.id.listview, 1));
        assertTrue(ui.row(R.id.listview, 0).contains("希望增加更多合作酒店 | "));
    }

    @Test
    public void introductionAndAboutShowTheirPages() throws Exception {
        ui.tap(R.id.rl_show_fun);
        WebView intro = ui.view(R.id.webview);
        // The page may load after the screen opens, so the last URL is polled; String.valueOf
        // keeps a URL that is still null from throwing.
        assertTrue(ui.app.runUntil(5000, () -> String.valueOf(shadowOf(intro).getLastLoadedUrl()).endsWith("/introduction_android2.1.html")));
        ui.app.top().finish();
        ui.tap(R.id.rl_app_about);
        assertTrue(ui.app.top() instanceof AboutActivity);
        WebView about = ui.view(R.id.webView);
        assertTrue(shadowOf(about).getLastLoadedUrl().endsWith("/more_about_gj.html"));
        ui.app.top().finish();
        ui.tap(R.id.rl_app_weibo);
        WebView weibo = ui.view(R.id.webView);
        // The weibo page is fetched from its URL and read whole: the \A delimiter makes next()
        // return the entire stream, which must hold the expected heading.
        try (Scanner page = new Scanner(new URL(shadowOf(weibo).getLastLoadedUrl()).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("官方微博"));
        }
    }

    @Test
    public void permittedMemberSignsUpANewMember_afterAWrongPasswordIsRefused() throws Exception {
        // The sign-up row first asks for a password in a dialog. A wrong password must give the
        // error toast, after which the row is tapped again for a new dialog.
        ui.tap(R.id.registered_Member_layout);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.password_dialog_edit)).setText("wrong1");
        ui.dialogClick(R.id.password_edit_confirm);
        assertTrue(ui.toastSays(Uib.str(R.string.toast_lnput_password_error)));
        ui.tap(R.id.registered_Member_layout);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.password_dialog_edit)).setText("abc123");
        // abc123, the password Uib.start signs in with, must open the direct-membership form
        // within 5000 ms.
        ui.dialogClick(R.id.password_edit_confirm);
        assertTrue(ui.app.runUntil(5000, () -> ui.app.top() instanceof DirectMembershipActivity));
        ui.view(R.id.certificate).performClick();
        // Picks the first certificate type. The ID number typed next fills the birth field from
        // its digits 7 to 14.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ui.type(R.id.credential_number, "110101199003071233");
        assertEquals("1990-03-07", ((TextView) ui.view(R.id.birth)).getText().toString());
        ui.type(R.id.cn_lastName, "张");
        ui.type(R.id.cn_firstName, "三");
        // Typing the Chinese name fills the English first name with its pinyin in capitals.
        assertEquals("SAN", ((TextView) ui.view(R.id.en_firstName)).getText().toString());
        ui.type(R.id.phoneNum, "13900000009");
        ui.tap(R.id.submit_button);
        // Waits up to 8000 ms for the success screen. Its card number must be 88 followed by ten
        // more digits, twelve in all, like 880000000001.
        assertTrue(ui.app.runUntil(8000, () -> ui.app.top() instanceof MembershipSuccessActivity));
        assertTrue(((TextView) ui.view(R.id.uib_success_card)).getText().toString().matches("88\\d{10}"));
    }
}
