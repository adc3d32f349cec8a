package com.ralrolio.lcgj.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.ralrolio.lcgj.AppDriver;
import com.ralrolio.lcgj.net.bean.LoginBean;
import com.ralrolio.lcgj.net.bean.MatchVerificationCode;
import com.ralrolio.lcgj.net.bean.QueryCard;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.ralrolio.lcgj.ui.security.VerificationCodeSender;
import com.ralrolio.lcgj.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The ui screens' member requests (CardQueryService, VerificationCodeSender) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {
    private final AppDriver app = new AppDriver();
    private final List<Message> answers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answers.add(Message.obtain(msg));
        }
    };
    private final CardQueryService cards = new CardQueryService();
    private final VerificationCodeSender sms = new VerificationCodeSender();
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        app.startServer(0);
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Object bean() {
        assertTrue(app.runUntil(5000, () -> !answers.isEmpty()));
        Message m = answers.remove(0);
        assertEquals(1, m.what);
        return m.obj;
    }

    private String type() {
        return JSON.parseObject(JSON.toJSONString(bean())).getString("type");
    }

    @Test
    public void loginByCardOrPhone_phoneLoginOnlyAfterTheSmsCheck() {
        cards.requestLogin(ctx, handler, "880000000001", "abc123", 2);
        LoginBean login = (LoginBean) bean();
        assertEquals("30010", login.getType());
        assertEquals(2, login.getResult().get(0).getIsDefaultPassword());
        cards.requestLogin(ctx, handler, "880000000001", "abc124", 2);
        assertEquals("300103", type());
        cards.requestLogin(ctx, handler, "889999999999", "abc123", 2);
        assertEquals("300106", type());

        // phone login is off for this phone: find its card, log in with it, check the phone, turn phone login on
        String phone = "13800000002";
        cards.requestLogin(ctx, handler, phone, "000002", 1);
        assertEquals("300104", type());
        cards.queryCard(ctx, handler, phone, "", "", "");
        assertEquals("880000000002", ((QueryCard) bean()).getResult().get(0).getMemberNumber());
        cards.requestLogin(ctx, handler, "880000000002", "000002", 2);
        assertEquals(1, ((LoginBean) bean()).getResult().get(0).getIsDefaultPassword());
        cards.updateBinding(ctx, handler, "880000000002", "1-1002", "B", "03", phone);
        assertEquals("599804", type());
        sms.sendCode(ctx, handler, phone, 4);
        assertEquals("9010100", type());
        sms.matchCode(ctx, handler, phone, 4, "x");
        assertEquals("9011804", type());
        sms.matchCode(ctx, handler, phone, 4, app.server.lastCode(phone));
        assertEquals("9011100", type());
        cards.updateBinding(ctx, handler, "880000000002", "1-1002", "B", "03", phone);
        assertEquals("59980", type());
        cards.requestLogin(ctx, handler, phone, "000002", 1);
        assertEquals("30010", type());
    }

    @Test
    public void resetPasswordTakesTheCheckedCodeForACardOfThatPhone() {
        String phone = "13800000003";
        sms.sendCode(ctx, handler, "1380000", 2);
        assertEquals("9010808", type());
        sms.sendCode(ctx, handler, "13700000000", 2);
        assertEquals("9010809", type());
        sms.sendCode(ctx, handler, phone, 2);
        assertEquals("9010100", type());
        String code = app.server.lastCode(phone);
        cards.resetPassword(ctx, handler, phone, code, "", "880000000004", "new444", "02");
        assertEquals("601202", type());
        sms.matchCode(ctx, handler, phone, 2, code);
        assertEquals(2, ((MatchVerificationCode) bean()).getMemberNumberList().size());
        cards.resetPassword(ctx, handler, phone, code, "", "880000000001", "new444", "02");
        assertEquals("6012809", type());
        cards.resetPassword(ctx, handler, phone, code, "", "880000000004", "new444", "02");
        assertEquals("60120", type());
        cards.resetPassword(ctx, handler, phone, code, "", "880000000004", "new555", "02");
        assertEquals("601202", type());
        cards.requestLogin(ctx, handler, "880000000004", "new444", 2);
        assertEquals("30010", type());

        cards.requestOnOff(ctx, handler, "http://client.example/json/onOff/onOffAll.cas?type=1&operateSystem=android");
        bean();
        assertEquals("1", AppConfig.switches.get("360game_android"));
    }
}
