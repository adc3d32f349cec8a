/*
 * Checks that each card screen's mileage buttons open the right mileage screens. Each table row
 * gives a card screen, airId, card number, button id and expected screen. The test starts the card
 * screen with a ProtocolCard extra, clicks the button, and checks both the screen reached and that
 * it received the card number as airNo. Member binds the cards first on the same driver.
 */
package com.ralrolio.lcgj.mileage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.view.ca.CACardActivity;
import com.ralrolio.lcgj.view.ca.MileageBillActivity;
import com.ralrolio.lcgj.view.ca.MileageDetailTabActivity;
import com.ralrolio.lcgj.view.cz.CZCardActivity;
import com.ralrolio.lcgj.view.cz.CZFailureMileageActivity;
import com.ralrolio.lcgj.view.hu.HUCardActivity;
import com.ralrolio.lcgj.view.hu.HUMileageDetailTabActivity;
import com.ralrolio.lcgj.view.mu.MUCardActivity;
import com.ralrolio.lcgj.view.mu.MuMyBillTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6 (CZ expired miles from the CZ card's tile) and the entries of the other mileage screens. */
@RunWith(RobolectricTestRunner.class)
public class MileageEntryTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void eachCardScreenOpensItsMileageScreens() throws Exception {
        new Member(app);
        // CA appears twice because its card screen has two mileage entries.
        Object[][] entries = {{CZCardActivity.class, "1", Member.CZ, R.id.failure_mileage, CZFailureMileageActivity.class},
                {CACardActivity.class, "3", Member.CA, R.id.detailed_mileage, MileageDetailTabActivity.class},
                {CACardActivity.class, "3", Member.CA, R.id.bill_mileage, MileageBillActivity.class},
                {MUCardActivity.class, "2", Member.MU, R.id.my_bill, MuMyBillTabActivity.class},
                {HUCardActivity.class, "4", Member.HU, R.id.detailed_mileage, HUMileageDetailTabActivity.class}};
        for (Object[] e : entries) {
            ProtocolCard card = new ProtocolCard();
            card.setAirId((String) e[1]);
            card.setAirNo((String) e[2]);
            card.setCardNo((String) e[2]);
            Activity screen = app.start(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) e[0]).putExtra("card", card));
            // 1500 ms lets the card screen finish loading before the click.
            app.run(1500);
            app.click((int) e[3]);
            // On failure the message lists every screen reached so far.
            assertTrue(app.reached.toString(), ((Class<?>) e[4]).isInstance(app.top()));
            assertEquals(e[2], app.top().getIntent().getStringExtra("airNo"));
            // The mileage screen and the card screen are both finished so that the next row starts
            // from the beginning.
            app.top().finish();
            screen.finish();
            app.run(200);
        }
    }
}
