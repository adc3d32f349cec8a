/*
 * Checks the profile job on the personal-information screen and, apart from it, how an upload body
 * behaves when written a second time. The first test signs in and changes the nickname, the sex
 * and the avatar. Album and crop results that no real app sends here are fed in by hand through
 * ShadowActivity, with JPEG files made by jpeg. The result is then read back from the server by a
 * sign-in POST and compared with the app's in-memory user. The second test writes one
 * ProgressRequestBody twice and checks the bytes and progress of the second write.
 */
package com.ralrolio.lcgj.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.http.upload.ProgressRequestBody;
import com.ralrolio.lcgj.net.http.handler.ResponseHandler;
import com.ralrolio.lcgj.view.CameraActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/** Job: edit the profile (nickname, sex, avatar through the album and the system crop) from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void changeNicknameSexAndAvatar() throws Exception {
        // Granted before any screen opens, so the camera and storage permission checks pass in the
        // avatar flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Steps s = new Steps(app);
        s.signedIn("13700002222", "abc123");
        s.home();
        s.tap(R.id.home_tab_my);
        s.tap(R.id.personal_information);
        Activity info = app.top();

        EditText nick = (EditText) info.findViewById(R.id.nick_name);
        nick.setText("Traveller");
        nick.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done on the keyboard sends the nickname, and 1100 ms of the app's clock let that save
        // finish before the next tap.
        app.run(1100);
        s.tap(R.id.sex_layout);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 1);
        app.run(1100);
        assertEquals(info.getString(R.string.female), s.text(R.id.sex));

        s.tap(R.id.headicon_layout);
        s.answer(R.id.album);
        assertTrue(app.top() instanceof CameraActivity);
        Intent pick = asked(app.top(), Intent.ACTION_PICK);
        // asked finds the ACTION_PICK intent that CameraActivity started, and the pick is answered
        // with the Uri of a new JPEG file.
        shadowOf(app.top()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("picked.jpg"))));
        app.run(500);
        // CameraActivity closes and hands the picture back; the info screen then asks the system
        // crop for a result.
        assertSame(info, app.top());
        Intent crop = asked(info, "com.android.camera.action.CROP");
        // jpeg resolves this name to small.jpg at the external storage root, beside the pictures
        // folder.
        jpeg("../small.jpg"); // what the system crop writes to the output the screen gave it
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The upload runs while the clock moves, so the test waits up to 3000 ms for the head
        // icon's URL to be set.
        assertTrue(app.runUntil(3000, () -> LCGJApplication.getInstance().getHeadIcon() != null));

        JSONObject p = s.post("account/001.lcgj", "mobile", "13700002222", "password", "abc123");
        assertEquals("Traveller", p.getString("nickName"));
        assertEquals(1, p.getIntValue("sex"));
        // The server's headIcon must equal the one the app keeps, so the upload's answer reached
        // LCGJApplication.
        assertEquals(p.getString("headIcon"), LCGJApplication.getInstance().getHeadIcon());
        assertEquals("Traveller", LCGJApplication.getInstance().getNickName());
    }

    /** The intent the activity started for a result with this action (no app answers it here). */
    private static Intent asked(Activity activity, String action) {
        ShadowActivity.IntentForResult r;
        // Each call removes one recorded intent, so intents read before the match are gone; a
        // second asked for the same action fails unless another was started.
        while ((r = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(r.intent.getAction())) {
                return r.intent;
            }
        }
        throw new AssertionError("nothing asked for " + action);
    }

    @Test
    public void anUploadSentAgainCarriesItsWholeBodyAndCountsFromZero() throws Exception {
        // Holds only the last report: index 0 the bytes written so far, index 1 the total.
        long[] progress = new long[2];
        ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse("image/jpeg"), "avatar"),
                new ResponseHandler() {
                    @Override
                    public void onResponse(Response response) {
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                    }

                    @Override
                    public void onProgress(long currentBytes, long totalBytes) {
                        progress[0] = currentBytes;
                        progress[1] = totalBytes;
                    }
                });
        body.writeTo(new Buffer());
        Buffer retry = new Buffer(); // a retry or a redirect writes the body to a new request
        body.writeTo(retry);
        assertEquals("avatar", retry.readUtf8());
        // "avatar" is 6 bytes: the second write reports 6 of 6, not 12, so its count starts again
        // at zero.
        assertEquals(6, progress[0]);
        assertEquals(6, progress[1]);
    }

    private static File jpeg(String name) throws Exception {
        // A 120 x 120 solid blue JPEG at quality 90 under pictures/ on external storage, with the
        // folder created first; a name with ../ lands next to that folder.
        File f = new File(Environment.getExternalStorageDirectory(), "pictures/" + name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }
}
