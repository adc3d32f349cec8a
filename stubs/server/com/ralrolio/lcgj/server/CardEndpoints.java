// Part of the server stand-in: airline cards (accountAirCompany/*, zyh/*, app-assignee/*), airlines and switches.
package com.ralrolio.lcgj.server;

import static com.ralrolio.lcgj.server.StubServer.ok;
import static com.ralrolio.lcgj.server.StubServer.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.server.Store.Account;
import com.ralrolio.lcgj.server.Store.Card;

import java.net.URI;

class CardEndpoints {
    private static final String[] MEMBER_FIELDS = {"airId", "airNo", "cardNo", "lastName", "firstName", "lastNameEn",
            "firstNameEn", "mile", "airNumber", "airPoint", "totalAirNumber", "totalAirPoint", "ranking"};
    private static final String[] SWITCH_GROUPS = {"airLogin", "mileageFill", "airCardDetail", "registerCard"};

    static void register(StubServer server) {
        Store s = server.store();

        server.on("onoff/001.lcgj", r -> {
            JSONObject o = ok("");
            for (String group : SWITCH_GROUPS) {
                JSONObject state = new JSONObject(true);
                for (int i = 0; i < s.airlines.size(); i++) {
                    String key = "air" + s.airlines.getJSONObject(i).getString("code");
                    boolean off = s.switchedOff.contains(group + "." + key);
                    state.put(key, new JSONObject(true).fluentPut("status", off ? 0 : 1).fluentPut("msg", off ? "该功能暂停服务" : ""));
                }
                o.put(group, state);
            }
            return o;
        });

        server.on("airCompany/001.lcgj", r -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < s.airlines.size(); i++) {
                JSONObject a = s.airlines.getJSONObject(i);
                if (r.p("airId").isEmpty() || r.p("airId").equals(a.getString("airId"))) {
                    list.add(new JSONObject(true).fluentPut("airId", a.getString("airId")).fluentPut("airName", a.getString("airName"))
                            .fluentPut("airLogo", "").fluentPut("tips", a.getString("tips")));
                }
            }
            return ok("查询成功").fluentPut("list", list);
        });

        // bind a card to the account
        server.on("accountAirCompany/001.lcgj", r -> {
            Account a = s.account(r.p("aid"));
            String airId = r.p("airId");
            if (a == null) {
                return result("0", "请先登录");
            }
            JSONObject ask = captcha(s, r, airId);
            if (ask != null) {
                return ask;
            }
            JSONObject m = s.member(airId, r.p("airNo"));
            if (m == null || !m.getString("password").equals(r.p("airPwd"))) {
                return result("0", "卡号或密码错误");
            }
            if (Boolean.FALSE.equals(m.getBoolean("activated"))) {
                return result("1111", "该会员卡尚未激活，请先到航空公司官网激活");
            }
            Account owner = owner(s, airId, m.getString("airNo"));
            if (owner != null) {
                return result("0", owner == a ? "您已绑定该卡" : "该卡已被其他账号绑定");
            }
            int first = a.cards.isEmpty() ? 1 : 0;
            bind(a, airId, m.getString("airNo"), r.p("airPwd"));
            return ok("绑定成功").fluentPut("firstBinding", first);
        });

        server.on("accountAirCompany/002.lcgj", r -> cards(s, r.p("aid"), ""));
        server.on("accountAirCompany/008.lcgj", r -> cards(s, r.p("aid"), r.p("airId")));

        // card login (accountType 2)
        StubServer.Endpoint cardLogin = r -> {
            String airId = r.p("airId");
            JSONObject ask = captcha(s, r, airId);
            if (ask != null) {
                return ask;
            }
            JSONObject m = s.member(airId, r.p("airNo"));
            if (m == null || !m.getString("password").equals(r.p("airPwd"))) {
                return result("3", "卡号或密码错误");
            }
            s.cardLogins.put(airId + "/" + m.getString("airNo"), r.p("airPwd"));
            return ok("登录成功").fluentPutAll(card(s, m, null)).fluentPut("cardId", m.getString("cardNo"))
                    .fluentPut("cardLevel", m.getIntValue("cardLevelId")).fluentPut("currentUseabledMileage", m.getString("mile"));
        };
        server.on("accountAirCompany/003.lcgj", cardLogin);
        server.on("zyh/002.lcgj", cardLogin);

        server.on("accountAirCompany/004.lcgj", r -> {
            Account a = s.account(r.p("aid"));
            Card c = a == null ? null : find(s, a, r.p("airId"), r.p("airNo"));
            if (c == null) {
                return result("0", "未绑定该卡");
            }
            a.cards.remove(c);
            return ok("解绑成功");
        });

        // card detail, refreshed from the airline when refresh=1
        server.on("accountAirCompany/005.lcgj", r -> {
            String airId = r.p("airId");
            JSONObject m = s.member(airId, r.p("airNo"));
            if (m == null) {
                m = s.member(airId, r.p("cardNo"));
            }
            if (m == null) {
                return result("0", "未找到该会员卡");
            }
            JSONObject ask = captcha(s, r, airId);
            if (ask == null) {
                ask = check(s, m);
            }
            if (ask != null) {
                return ask;
            }
            Card c = boundCard(s, airId, m.getString("airNo"));
            if (c != null && ("1".equals(r.p("refresh")) || c.udt == null)) {
                c.udt = Store.now();
            }
            return ok("1".equals(r.p("refresh")) ? "刷新成功" : "查询成功").fluentPutAll(card(s, m, c))
                    .fluentPut("currentTime", Store.now());
        });

        // airline card application: SMS code to the applicant's mobile
        server.on("accountAirCompany/006.lcgj", r -> {
            String mobile = r.p("airMobile");
            if (!mobile.matches("\\d{11}")) {
                return result("0", "手机号格式不正确");
            }
            URI base = URI.create(r.base);
            return ok("验证码已发送").fluentPut("resultContent", s.sendSms(mobile, "air" + r.p("airId")))
                    .fluentPut("resultHost", base.getHost()).fluentPut("resultPort", String.valueOf(base.getPort()));
        });

        // airline card application: a new member of that airline
        server.on("accountAirCompany/007.lcgj", r -> {
            String airId = r.p("airId"), mobile = r.p("airMobile");
            JSONObject airline = s.airline(airId);
            if (airline == null) {
                return result("0", "航空公司不存在");
            }
            boolean verified = !r.p("cookie").isEmpty() ? s.useCaptcha(r.p("cookie"), r.p("imgcode"))
                    : s.useSms(mobile, "", r.p("mobileCode"));
            if (!verified) {
                return result("0", "验证码错误或已过期");
            }
            if (r.p("lastName").isEmpty() || r.p("firstName").isEmpty()) {
                return result("0", "申请信息不完整");
            }
            String pwd = r.p("pwd");
            if (pwd.isEmpty()) {
                // CZ asks for no password: the airline texts an initial one
                pwd = String.format("%06d", s.random.nextInt(1000000));
                // No SMS is sent here: the generated initial password is only printed to standard
                // output, while the airline this imitates texts it to the applicant's mobile.
                System.out.println("SMS to " + mobile + ": " + airline.getString("airName") + "会员初始密码 " + pwd);
            }
            for (int i = 0; i < s.members.size(); i++) {
                JSONObject m = s.members.getJSONObject(i);
                if (airId.equals(m.getString("airId")) && mobile.equals(m.getString("airTelephone"))) {
                    return result("0", "该手机号已是会员");
                }
            }
            String airNo;
            do {
                airNo = "9" + airId + String.format("%08d", s.random.nextInt(100000000));
            } while (s.member(airId, airNo) != null);
            JSONObject m = new JSONObject(true).fluentPut("airId", airId).fluentPut("airNo", airNo).fluentPut("cardNo", airNo)
                    .fluentPut("password", pwd).fluentPut("lastName", r.p("lastName")).fluentPut("firstName", r.p("firstName"))
                    .fluentPut("lastNameEn", r.p("lastNameEn")).fluentPut("firstNameEn", r.p("firstNameEn"))
                    .fluentPut("cardLevelId", airline.getIntValue("baseLevel")).fluentPut("mile", "0").fluentPut("airTelephone", mobile);
            for (String doc : new String[]{"idCard", "passport", "extEnterPermits", "militaryCard", "otherCard"}) {
                if (!r.p(doc).isEmpty()) {
                    m.put(doc, r.p(doc));
                }
            }
            s.members.add(m);
            Account a = s.account(r.p("aid"));
            if (a != null) {
                bind(a, airId, airNo, pwd);
            }
            return ok("申请成功").fluentPut("airNo", airNo);
        });

        // a new captcha image
        server.on("accountAirCompany/009.lcgj", r -> {
            URI base = URI.create(r.base);
            return withCaptcha(s, r, ok("")).fluentPut("resultHost", base.getHost())
                    .fluentPut("resultPort", String.valueOf(base.getPort()));
        });

        // the user enters the airline password again (changed at the airline, or never given)
        server.on("accountAirCompany/010.lcgj", r -> {
            String airId = r.p("airId");
            JSONObject ask = captcha(s, r, airId);
            if (ask != null) {
                return ask;
            }
            JSONObject m = s.member(airId, r.p("airNo"));
            if (m == null) {
                return result("0", "未找到该会员卡");
            }
            if (!m.getString("password").equals(r.p("airPwd"))) {
                return result("0", "航空公司密码错误");
            }
            Card c = boundCard(s, airId, m.getString("airNo"));
            if (c != null) {
                c.password = r.p("airPwd");
            }
            s.cardLogins.put(airId + "/" + m.getString("airNo"), r.p("airPwd"));
            return ok("密码更新成功");
        });

        // mileage assignee: image code, then an SMS to the member's phone
        server.on("app-assignee/004.lcgj", r -> {
            JSONObject m = s.member(r.p("airId"), r.p("airNo"));
            if (!s.useCaptcha(r.p("authImgCookie"), r.p("imgcode"))) {
                return result("0", "图形验证码错误");
            }
            if (m == null || m.getString("airTelephone") == null) {
                return result("0", "未找到该会员卡");
            }
            String vid = s.sendSms(m.getString("airTelephone"), "assignee");
            return ok("验证码已发送至会员预留手机").fluentPut("resultAuthCookie", vid).fluentPut("vid", vid)
                    .fluentPut("resultHost", r.p("host")).fluentPut("resultPort", r.p("port"));
        });

        server.on("app-assignee/005.lcgj", r -> {
            JSONObject m = s.member(r.p("airId"), r.p("airNo"));
            if (m == null || !s.useSms(m.getString("airTelephone"), r.p("authCookie"), r.p("smscode"))) {
                return result("0", "短信验证码错误");
            }
            return ok("验证成功");
        });
    }

    private static JSONObject cards(Store s, String aid, String airId) {
        Account a = s.account(aid);
        if (a == null) {
            return result("0", "请先登录");
        }
        JSONArray list = new JSONArray();
        for (Card c : a.cards) {
            if (airId.isEmpty() || airId.equals(c.airId)) {
                list.add(card(s, s.member(c.airId, c.airNo), c));
            }
        }
        return ok("查询成功").fluentPut("count", list.size()).fluentPut("currentTime", Store.now()).fluentPut("list", list);
    }

    /** A card as ProtocolCard and ProtocolCardDetail read it. */
    static JSONObject card(Store s, JSONObject m, Card c) {
        JSONObject o = new JSONObject(true);
        for (String k : MEMBER_FIELDS) {
            o.put(k, m.getString(k) == null ? "" : m.getString(k));
        }
        String airId = m.getString("airId");
        int level = m.getIntValue("cardLevelId");
        o.put("cardLevelId", level);
        o.put("levelName", s.levelName(airId, level));
        o.put("airCard", s.airline(airId).getString("airName") + s.levelName(airId, level));
        o.put("airTelephone", s.airline(airId).getString("telephone"));
        o.put("nowMonthExpire", String.valueOf(MileageEndpoints.expiring(m, 0)));
        o.put("nextMonthExpire", String.valueOf(MileageEndpoints.expiring(m, 1)));
        o.put("udt", c != null && c.udt != null ? c.udt : Store.now());
        return o;
    }

    /** Null when the airline password held for the card is current; otherwise the "22"/"3" answer. */
    static JSONObject check(Store s, JSONObject m) {
        String key = m.getString("airId") + "/" + m.getString("airNo");
        Card c = boundCard(s, m.getString("airId"), m.getString("airNo"));
        String pwd = c != null ? c.password : s.cardLogins.get(key);
        if (pwd == null) {
            return result("22", "请输入航空公司密码").fluentPut("resultButMsg", "输入密码");
        }
        if (!pwd.equals(m.getString("password"))) {
            return result("3", "航空公司密码已变更，请更新密码").fluentPut("resultButMsg", "更新密码");
        }
        return null;
    }

    /** Null unless the captcha is on for this airline and the request lacks a right code. */
    static JSONObject captcha(Store s, StubServer.Req r, String airId) {
        JSONObject airline = s.airline(airId);
        if (!s.captcha || airline == null || !airline.getBooleanValue("captcha")
                || s.useCaptcha(r.p("cookie"), r.p("imgcode"))) {
            return null;
        }
        return withCaptcha(s, r, ok("请输入图形验证码"));
    }

    static JSONObject withCaptcha(Store s, StubServer.Req r, JSONObject o) {
        String cookie = s.newCaptcha();
        return o.fluentPut("resultImg", r.base + "/captcha/" + cookie + ".png").fluentPut("resultCookie", cookie);
    }

    static Account owner(Store s, String airId, String airNo) {
        for (Account a : s.accounts.values()) {
            if (find(s, a, airId, airNo) != null) {
                return a;
            }
        }
        return null;
    }

    static Card boundCard(Store s, String airId, String airNo) {
        Account a = owner(s, airId, airNo);
        return a == null ? null : find(s, a, airId, airNo);
    }

    private static Card find(Store s, Account a, String airId, String airNo) {
        JSONObject m = s.member(airId, airNo);
        for (Card c : a.cards) {
            if (m != null && c.airId.equals(airId) && c.airNo.equals(m.getString("airNo"))) {
                return c;
            }
        }
        return null;
    }

    static void bind(Account a, String airId, String airNo, String password) {
        Card c = new Card();
        c.airId = airId;
        c.airNo = airNo;
        c.password = password;
        a.cards.add(c);
    }
}
