package com.ralrolio.lcgj.claims;

import static com.ralrolio.lcgj.claims.ClaimsTest.choose;
import static com.ralrolio.lcgj.claims.ClaimsTest.post;
import static com.ralrolio.lcgj.claims.ClaimsTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.server.Store;
import com.ralrolio.lcgj.utils.ApiClient;
import com.ralrolio.lcgj.view.ca.ApplyCACardActivity;
import com.ralrolio.lcgj.view.ca.ApplyCardActivity;
import com.ralrolio.lcgj.view.cz.ApplyCzCardActivity;
import com.ralrolio.lcgj.view.mu.ApplyMuCardActivity;
import com.ralrolio.lcgj.view.user.ApplyCardListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Issue 7: apply for a CA, CZ or MU card, with the nation, province and city pickers. */
@RunWith(RobolectricTestRunner.class)
public class ApplyCardTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void caCardFromTheAirlineList_withPickers_goesToTheSignedInWallet() throws Exception {
        app.startServer(0);
        String aid = ClaimsTest.account(app, "13900000201");
        app.server.getStore().switchedOff.add("registerCard.airMU");
        new ApiClient(RuntimeEnvironment.getApplication()).loadOnOffStatus();
        app.start(ApplyCardListActivity.class);
        ListView airlines = (ListView) app.top().findViewById(R.id.listview);
        assertTrue(app.runUntil(3000, () -> airlines.getAdapter().getCount() == 5));
        row(airlines, 1); // MU, switched off
        assertTrue(AppDriver.texts(app.top()).contains("该功能暂停服务"));
        ShadowDialog.getLatestDialog().dismiss();
        row(airlines, 2);
        assertTrue(app.top() instanceof ApplyCACardActivity);

        fill(R.id.lastName, "张");
        fill(R.id.firstName, "三");
        app.click(R.id.document_type);
        choose(0);
        fill(R.id.licenseNo, "11010519491231002X");
        app.click(R.id.nationality);
        pickRow(0); // 中国
        app.click(R.id.country);
        pickRow(0); // 中国, then its provinces
        pickRow(18); // 广东省, then its cities
        pickRow(1); // 深圳
        assertTrue(app.top() instanceof ApplyCACardActivity);
        assertEquals("广东省 深圳", app.text(R.id.province).getText() + " " + app.text(R.id.city).getText());
        fill(R.id.password, "135246");
        fill(R.id.confirm_password, "135246");
        fill(R.id.mobile, "13900000202");
        Field cookie = ApplyCACardActivity.class.getDeclaredField("cookie");
        cookie.setAccessible(true);
        fill(R.id.verification_code, app.server.getStore().captchaCode((String) cookie.get(app.top())));
        app.click(R.id.submit);
        assertTrue(app.runUntil(3000, () -> dialogText().equals(string(R.string.register_success_home_check_card_details))));
        JSONObject card = post(app.server.getUrl() + "/accountAirCompany/002.lcgj", "aid", aid).getJSONArray("list").getJSONObject(0);
        assertEquals("3 张 13900000202", card.getString("airId") + " " + card.getString("lastName") + " " + card.getString("airTelephone"));
    }

    @Test
    public void czCard_checksNameAndIdNumber_thenShowsTheNewNumberToCopy() throws Exception {
        app.startServer(0);
        app.start(new Intent(RuntimeEnvironment.getApplication(), ApplyCardActivity.class).putExtra("airId", "1").putExtra("airName", "南方航空"));
        app.run(200);
        assertTrue(app.top() instanceof ApplyCzCardActivity);
        app.click(R.id.submit);
        assertEquals(string(R.string.input_lastName), ShadowToast.getTextOfLatestToast());
        fill(R.id.lastName, "王");
        fill(R.id.firstName, "芳");
        fill(R.id.licenseNo, "110101199013071234");
        fill(R.id.mobile, "13900000203");
        fill(R.id.verification_code, "000000");
        app.click(R.id.submit);
        assertEquals(string(R.string.input_correct_idcard), ShadowToast.getTextOfLatestToast());
        fill(R.id.licenseNo, "11010519491231002X");
        app.click(R.id.send_sms);
        assertTrue(app.runUntil(2000, () -> app.server.lastCode("13900000203") != null));
        fill(R.id.verification_code, app.server.lastCode("13900000203"));
        app.click(R.id.submit);
        assertTrue(app.runUntil(3000, () -> dialogText().startsWith("Your China Southern Airlines card number is 91")));
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(dialogText().endsWith(clip.getPrimaryClip().getItemAt(0).getText().toString()));
    }

    @Test
    public void muCard_withPickers_sendsThePassportUnderItsKey_andTheNumberCanBeBound() throws Exception {
        app.startServer(0);
        app.start(new Intent(RuntimeEnvironment.getApplication(), ApplyCardActivity.class).putExtra("airId", "2"));
        app.run(200);
        assertTrue(app.top() instanceof ApplyMuCardActivity);
        fill(R.id.lastName, "李");
        fill(R.id.firstName, "雷");
        app.click(R.id.birth);
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birth.updateDate(1988, 4, 20);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.click(R.id.nationality);
        pickRow(0);
        app.click(R.id.document_type);
        choose(1); // passport
        fill(R.id.licenseNo, "E12345678");
        app.click(R.id.country);
        pickRow(0);
        app.click(R.id.province);
        pickRow(8); // 上海市
        fill(R.id.city, "上海");
        fill(R.id.address, "浦东新区世纪大道1号");
        fill(R.id.email, "li@example.com");
        fill(R.id.password, "a1b2c3d4");
        fill(R.id.confirm_password, "a1b2c3d4");
        fill(R.id.mobile, "13900000204");
        app.click(R.id.send_sms);
        assertTrue(app.runUntil(2000, () -> app.server.lastCode("13900000204") != null));
        fill(R.id.verification_code, app.server.lastCode("13900000204"));
        app.click(R.id.submit);
        assertTrue(app.runUntil(3000, () -> dialogText().startsWith("Your China Eastern Airlines card number is 92")));
        String airNo = dialogText().replaceAll(".* ", "");
        Field members = Store.class.getDeclaredField("members");
        members.setAccessible(true);
        String kept = String.valueOf(members.get(app.server.getStore()));
        assertTrue(kept, kept.contains("\"passport\":\"E12345678\"") && kept.contains(airNo));
        // the wallet's add-card call binds it with the chosen password
        String aid = ClaimsTest.account(app, "13900000205");
        assertEquals("绑定成功", post(app.server.getUrl() + "/accountAirCompany/001.lcgj", "aid", aid, "airId", "2",
                "airNo", airNo, "airPwd", "a1b2c3d4").getString("resultMsg"));
    }

    private void fill(int id, String text) {
        app.text(id).setText(text);
    }

    private void row(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        app.run(300);
    }

    /** A picker screen: waits for its list from lcgj.db, then taps a row. */
    private void pickRow(int position) {
        app.run(100);
        ListView list = (ListView) app.top().findViewById(R.id.listview);
        assertTrue(app.runUntil(3000, () -> list.getAdapter() != null && list.getAdapter().getCount() > position));
        row(list, position);
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() || d.findViewById(R.id.content) == null ? ""
                : ((TextView) d.findViewById(R.id.content)).getText().toString();
    }
}
