/*
 * Checks that the personal screens refuse bad input and send nothing for it: blank feedback, a
 * delete with no message ticked, the member's own or an unknown referral code, a market session
 * with no account, and an identity card number with no valid province. Each refusal is checked
 * both through the toast shown and through the server's store or the session being left unchanged.
 */
package com.ralrolio.lcgj.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocoPassengerInformation;
import com.ralrolio.lcgj.view.SuggestActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.release.RechargeListFragment;
import com.ralrolio.lcgj.view.release.ticket.PassengerInformationActivity;
import com.ralrolio.lcgj.view.user.LnviteFriendsActivity;
import com.ralrolio.lcgj.view.user.MyNewsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The refusals the personal jobs rest on: empty input, bad codes, a market that does not know the user. */
@RunWith(RobolectricTestRunner.class)
public class PersonalRulesTest {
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

    private String toast() {
        // Reads the text of the latest toast only; an earlier toast with the same text would also
        // match.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void blankFeedbackAndADeleteWithNothingSelectedSendNothing() throws Exception {
        String aid = p.signedIn("13700005001").getString("aid");
        app.start(SuggestActivity.class);
        // Spaces alone count as empty input.
        p.type(R.id.input_et, "   ");
        p.tap(R.id.confirm);
        assertEquals(app.top().getString(R.string.input_suggest), toast());
        // The server's feedback store stays empty after the refused attempt.
        assertTrue(app.server.getStore().feedback.isEmpty());

        app.start(MyNewsActivity.class);
        // More than one row means the account's own message and the footer have both loaded.
        assertTrue(app.runUntil(3000, () -> ((ListView) app.top().findViewById(R.id.listview)).getCount() > 1));
        app.run(2000); // the list's own "loaded" toast comes first
        ((CheckBox) app.top().findViewById(R.id.select)).setChecked(true);
        p.tap(R.id.Future_delete);
        // With selection on but no row ticked, the select_delete_msg toast appears and no delete
        // is sent.
        assertEquals(app.top().getString(R.string.select_delete_msg), toast());
        // The one message the account starts with is still on the server.
        assertEquals(1, p.post("message/001.lcgj", "aid", aid).getJSONArray("messageListDtoList").size());
    }

    @Test
    public void theOwnCodeOrAnUnknownOneIsNoReferrer() throws Exception {
        String aid = p.signedIn("13700005002").getString("aid");
        app.start(LnviteFriendsActivity.class);
        app.run(500); // the screen's own loads answered first
        // The member's own aid and a code that no one holds both get the same refusal.
        for (String code : new String[]{aid, "99999999"}) {
            p.type(R.id.rcode_edit, code);
            p.tap(R.id.submit);
            assertEquals("推荐码无效", toast());
            // After each refusal the fill-in form stays visible, so the next code can be typed
            // straight away.
            assertEquals(View.VISIBLE, app.top().findViewById(R.id.referral_code_fill_in).getVisibility());
        }
        // Neither attempt stored a referral code in the session.
        assertTrue(LCGJApplication.getInstance().getRcode().isEmpty());
    }

    @Test
    public void theMarketRefusesAStrangerAndTheFormAWrongIdCard() throws Exception {
        p.signedIn("13700005003");
        LCGJApplication.getInstance().setMobile("13700005999"); // a session the market has no account for
        FragmentActivity host = p.host(new RechargeListFragment()).getActivity();
        // The market list ends on the loading_pager_error text rather than rows or an empty page.
        assertTrue(app.runUntil(3000, () -> AppDriver.texts(host).contains(host.getString(R.string.loading_pager_error))));

        app.start(new Intent(RuntimeEnvironment.getApplication(), PassengerInformationActivity.class)
                .putExtra("information", new ProtocoPassengerInformation()));
        p.type(R.id.last_name_cn, "王");
        p.type(R.id.first_name_cn, "小明");
        p.type(R.id.certificate_type, app.top().getString(R.string.text_certificate_id_card));
        // Every other field is valid, so the only reason to refuse is the number.
        p.type(R.id.credentials, "990101199003071234"); // no such province
        p.type(R.id.country, "中国");
        p.type(R.id.birth, "1990/03/07");
        p.type(R.id.sex, "男");
        p.tap(R.id.confirm);
        assertEquals(app.top().getString(R.string.input_correct_idcard), toast());
        // The form stays open so the number can be corrected.
        assertTrue(!app.top().isFinishing());
    }
}
