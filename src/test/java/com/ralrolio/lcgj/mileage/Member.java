/*
 * Prepares a signed-in user for the mileage tests. The constructor starts the server on the given
 * driver, registers a mobile and logs it in through account/001, then copies the result into the
 * application singleton. It then binds one card for each of four airlines and fails at once if any
 * bind does not return "1". The other methods start screens with card extras, tap adapter rows and
 * read the top screen's texts.
 */
package com.ralrolio.lcgj.mileage;

import android.content.Intent;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import org.robolectric.RuntimeEnvironment;


/** A new user with the test cards bound, signed in as LoginActivity does after account/001. */
class Member {
    static final String CA = "001234567890", MU = "6100000001", HU = "8800000001", CZ = "1234567890";
    private final AppDriver app;

    Member(AppDriver app) throws Exception {
        this.app = app;
        app.startServer(0);
        String mobile = "13912345678";
        app.register(mobile, "abc123");
        JSONObject p = post("account/001.lcgj", "mobile", mobile, "password", "abc123");
        LCGJApplication a = LCGJApplication.getInstance();
        a.resetUser();
        a.setAccountType("1");
        a.setMobile(mobile);
        a.setAid(p.getString("aid"));
        a.setLogin(true);
        // Each row is airId, card number and password, in that order.
        String[][] cards = {{"3", CA, "ca123456"}, {"2", MU, "mu123456"}, {"4", HU, "hu123456"}, {"1", CZ, "cz1234"}};
        for (String[] c : cards) {
            String code = post("accountAirCompany/001.lcgj", "aid", a.getAid(), "airId", c[0], "airNo", c[1], "airPwd", c[2])
                    .getString("resultCode");
            if (!"1".equals(code)) {
                throw new AssertionError("bind " + c[1] + ": " + code);
            }
        }
    }

    JSONObject post(String path, String... kv) throws Exception {
        return app.post(path, kv);
    }

    /** Starts a screen with the extras the card screens give it. */
    void open(Class<?> screen, String airId, String airNo) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), screen);
        // airNo and cardNo both carry the card number.
        app.start(i.putExtra("airId", airId).putExtra("airNo", airNo).putExtra("cardNo", airNo));
    }

    /** Taps a tile or row, as a person would. */
    void tap(int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) app.top().findViewById(listId);
        // The view passed is null, so only the position reaches the item listener.
        list.performItemClick(null, position, position);
        app.run(100);
    }

    String screen() {
        // Joins every text on the top screen with |, for contains checks and a readable failure
        // message.
        return String.join("|", AppDriver.texts(app.top()));
    }
}
