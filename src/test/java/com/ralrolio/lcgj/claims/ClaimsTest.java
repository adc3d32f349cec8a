package com.ralrolio.lcgj.claims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.server.Store;
import com.ralrolio.lcgj.view.CameraActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.ca.FillBrowserActivity;
import com.ralrolio.lcgj.view.ca.FillEditActivity;
import com.ralrolio.lcgj.view.ca.FillExampleActivity;
import com.ralrolio.lcgj.view.ca.FillListActivity;
import com.ralrolio.lcgj.view.mu.MuFillEditActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 6: start a claim, photograph the boarding pass, submit it (CA and MU), list the claims, the promotion page. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void caClaimWithAlbumThenCameraPhoto_isStoredListedAndRefreshesTheList() throws Exception {
        app.startServer(0);
        ProtocolCard card = signIn(app, "13900000101", "3", "001234567890", "ca123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the card screen's claim menu opens the list (airId, airNo, card)
        app.start(new Intent(RuntimeEnvironment.getApplication(), FillListActivity.class)
                .putExtra("airId", "3").putExtra("airNo", card.getAirNo()).putExtra("card", card));
        app.run(300);
        WebView list = (WebView) app.top().findViewById(R.id.webview);
        assertTrue(get(shadowOf(list).getLastLoadedUrl()).contains("暂无补登记录"));

        app.click(R.id.btn_right_img);
        assertTrue(app.runUntil(3000, () -> app.text(R.id.activity_name).getText().length() > 0));
        assertEquals("补登航班，赢双倍里程", app.text(R.id.activity_name).getText().toString());
        File album = image("album.jpg");
        app.click(R.id.album_selection);
        pick(app, Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(album)));
        assertTrue(app.top() instanceof FillEditActivity);
        submit(app, "CA1301 北京-上海");
        assertTrue(app.runUntil(2000, () -> app.top() instanceof FillListActivity));
        String page = get(shadowOf(list).getLastLoadedUrl());
        assertTrue(page, page.contains("CA1301 北京-上海"));
        String photo = page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
        assertTrue(Arrays.equals(Files.readAllBytes(album.toPath()), bytes(photo)));

        // once more with the camera: CameraActivity takes the picture into the file it names
        app.click(R.id.btn_right_img);
        app.click(R.id.photograph);
        assertTrue(app.top() instanceof CameraActivity);
        Intent capture = shadowOf(app.top()).peekNextStartedActivityForResult().intent;
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(out.getPath()));
        pick(app, MediaStore.ACTION_IMAGE_CAPTURE, new Intent());
        assertTrue(app.top() instanceof FillEditActivity);
        submit(app, "camera");
        assertTrue(app.runUntil(2000, () -> app.top() instanceof FillListActivity));
        assertTrue(get(shadowOf(list).getLastLoadedUrl()).contains("camera"));
    }

    @Test
    public void muClaimCarriesDocumentTypeAndNumber_missingOrBadOnesGetTheScreensMessage() throws Exception {
        app.startServer(0);
        ProtocolCard card = signIn(app, "13900000102", "2", "6100000001", "mu123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // as the fill tab starts it: airIcon, airName, airId, cardList
        app.start(new Intent(RuntimeEnvironment.getApplication(), FillExampleActivity.class).putExtra("airId", "2")
                .putExtra("airName", "东方航空").putExtra("cardList", new ArrayList<>(Arrays.asList(card))));
        app.click(R.id.album_selection);
        pick(app, Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(image("mu.jpg"))));
        assertTrue(app.top() instanceof MuFillEditActivity);
        app.click(R.id.submit);
        assertEquals(string(R.string.select_the_type_of_document), ShadowToast.getTextOfLatestToast());
        app.click(R.id.certificate_type);
        choose(0);
        app.click(R.id.submit);
        assertEquals(string(R.string.input_licenseNo), ShadowToast.getTextOfLatestToast());
        ((EditText) app.top().findViewById(R.id.certificate_no)).setText("110101199013071234");
        app.click(R.id.submit);
        assertEquals(string(R.string.please_input_correct_id_card), ShadowToast.getTextOfLatestToast());
        ((EditText) app.top().findViewById(R.id.certificate_no)).setText("11010519491231002X");
        submit(app, "MU5101");
        String claim = get(app.server.getUrl() + "/airticket/005.lcgj?type=2&airId=2&airNo=" + card.getAirNo());
        assertTrue(claim, claim.contains("MU5101"));
        // the stand-in keeps the document fields with the claim
        Field claims = Store.class.getDeclaredField("claims");
        claims.setAccessible(true);
        JSONObject kept = ((List<JSONObject>) claims.get(app.server.getStore())).get(0);
        assertEquals("IDCRD", kept.getString("licenseType"));
        assertEquals("11010519491231002X", kept.getString("licenseNo"));
    }

    @Test
    public void promotionPageBridge_knowsTheUserAndOpensTheAddCardScreen() throws Exception {
        app.startServer(0);
        signIn(app, "13900000103", "3", "001234567891", "ca654321");
        FillBrowserActivity page = (FillBrowserActivity) app.start(new Intent(RuntimeEnvironment.getApplication(),
                FillBrowserActivity.class).putExtra("url", app.server.getUrl() + "/common/001.lcgj?page=fill&airId=3"));
        assertEquals("1,13900000103", page.getUserinfo());
        assertEquals(1, page.loginType());
        page.addAirCard();
        app.run(200);
        assertEquals("AddAirCardActivity", app.reached.get(app.reached.size() - 1));
    }

    // ---- a person's steps ----

    /** A signed-in account with one airline card bound. */
    static ProtocolCard signIn(AppDriver app, String mobile, String airId, String airNo, String airPwd) throws Exception {
        String url = app.server.getUrl();
        String aid = account(app, mobile);
        assertEquals("1", post(url + "/accountAirCompany/001.lcgj", "aid", aid, "airId", airId, "airNo", airNo,
                "airPwd", airPwd).getString("resultCode"));
        JSONObject cards = post(url + "/accountAirCompany/008.lcgj", "aid", aid, "airId", airId);
        return cards.getJSONArray("list").getObject(0, ProtocolCard.class);
    }

    /** A new mobile account (SMS code, register), signed in as LoginActivity does after account/001; returns its aid. */
    static String account(AppDriver app, String mobile) throws Exception {
        String url = app.server.getUrl();
        JSONObject sms = post(url + "/verify/002.lcgj", "mobile", mobile, "type", "1");
        String aid = post(url + "/account/002.lcgj", "mobile", mobile, "password", "secret1",
                "vid", sms.getString("vid"), "vcode", app.server.lastCode(mobile)).getString("aid");
        LCGJApplication ac = LCGJApplication.getInstance();
        ac.setAccountType("1");
        ac.setMobile(mobile);
        ac.setPassword("secret1");
        ac.setAid(aid);
        ac.setLogin(true);
        return aid;
    }

    /** The picker (album or camera app) answers the activity's last request with the given result. */
    static void pick(AppDriver app, String action, Intent result) {
        Activity activity = app.top();
        Intent asked = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(action, asked.getAction());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, result);
        app.run(300);
    }

    static void submit(AppDriver app, String remark) {
        ((EditText) app.top().findViewById(R.id.beizu)).setText(remark);
        app.click(R.id.submit);
        assertTrue(app.runUntil(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.submit_succeed), ((android.widget.TextView) prompt.findViewById(R.id.content)).getText().toString());
        prompt.findViewById(R.id.confirm).performClick();
        prompt.dismiss();
        app.run(300);
    }

    static void choose(int row) {
        Dialog d = ShadowDialog.getLatestDialog();
        android.widget.ListView list = (android.widget.ListView) d.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static File image(String name) throws Exception {
        return image(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    static File image(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    // ---- HTTP to the stand-in ----

    static JSONObject post(String url, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return JSON.parseObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8));
    }

    static String get(String url) throws Exception {
        return new String(bytes(url), StandardCharsets.UTF_8);
    }

    static byte[] bytes(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
