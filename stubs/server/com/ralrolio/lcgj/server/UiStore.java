// Part of the server stand-in: the state of the older (ui) screens' member system, read from ui-members.json.
package com.ralrolio.lcgj.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Members are JSON objects: profile (the UserinfoResult fields), password, phoneLogin, mileage, records... */
class UiStore {
    static final String DATA_FILE = "stubs/server/ui-members.json";
    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    final JSONObject data;
    final JSONArray members;
    /** Phone + "/" + purpose -> the SMS code that matchCode accepted, until the step it guards uses it. */
    final Map<String, String> verified = new HashMap<>();
    /** Card number -> the token of its last login. */
    final Map<String, String> tokens = new HashMap<>();
    /** Card number + "/" + sales code of each campaign joined. */
    final Set<String> enrolled = new HashSet<>();
    final Map<String, List<JSONObject>> feedback = new HashMap<>();
    private int nextCard = 10;

    UiStore(JSONObject data) {
        this.data = data;
        members = data.getJSONArray("members");
    }

    static UiStore load() throws IOException {
        InputStream in = UiStore.class.getResourceAsStream("/ui-members.json");
        if (in == null) {
            in = new FileInputStream(DATA_FILE);
        }
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new UiStore(JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        }
    }

    static JSONObject profile(JSONObject m) {
        return m.getJSONObject("profile");
    }

    static String card(JSONObject m) {
        return profile(m).getString("memberNumber");
    }

    static String phone(JSONObject m) {
        return profile(m).getString("phoneNum");
    }

    /** The member of the request: by MemberNumber, else by CRMMemberId. */
    JSONObject member(StubServer.Req r) {
        return r.p("MemberNumber").isEmpty() ? find("CRMMemberId", r.p("CRMMemberId")) : find("memberNumber", r.p("MemberNumber"));
    }

    /** The member whose profile field has that (non-empty) value. */
    JSONObject find(String field, String value) {
        for (JSONObject m : all(field, value)) {
            return m;
        }
        return null;
    }

    List<JSONObject> all(String field, String value) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < members.size(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (!value.isEmpty() && value.equals(profile(m).getString(field))) {
                list.add(m);
            }
        }
        return list;
    }

    /** The member whose phone login the phone is. */
    JSONObject phoneLogin(String phone) {
        for (JSONObject m : all("phoneNum", phone)) {
            if (m.getBooleanValue("phoneLogin")) {
                return m;
            }
        }
        return null;
    }

    /** True (and forgotten) when matchCode accepted a code for the phone and purpose; code, unless null, must be it. */
    boolean useVerified(String phone, int purpose, String code) {
        String key = phone + "/" + purpose;
        if (!verified.containsKey(key) || code != null && !code.equals(verified.get(key))) {
            return false;
        }
        verified.remove(key);
        return true;
    }

    String newToken(JSONObject m) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(card(m), t);
        return t;
    }

    /** A new member with the next card number; the password defaults to its last six digits. */
    JSONObject newMember(JSONObject profile, String password) {
        String card = String.format("8800000000%02d", nextCard++);
        profile.put("memberNumber", card);
        profile.put("cardNum", card);
        profile.put("CRMMemberId", "1-" + (1000 + nextCard));
        profile.fluentPut("cardType", "普通卡").fluentPut("memberBrand", "CA").fluentPut("incentiveLevel", 1)
                .fluentPut("primaryTierName", "1").fluentPut("nextCardType", "银卡").fluentPut("nextCardrequreMileage", 4)
                .fluentPut("isFull", 0).fluentPut("phoneType", "Mobile").fluentPut("language", "CN");
        JSONObject m = new JSONObject(true);
        m.put("password", password == null || password.isEmpty() ? card.substring(card.length() - 6) : password);
        m.put("profile", profile);
        m.put("mileage", new JSONObject().fluentPut("mileage", "0").fluentPut("qualifiedMileage", 0).fluentPut("lifetimeMileage", 0)
                .fluentPut("curMonthExpiringMiles", "0").fluentPut("nextMonthExpiringMiles", "0"));
        m.put("tierEndDate", LocalDate.now().plusYears(2).withMonth(12).withDayOfMonth(31).format(MDY));
        members.add(m);
        return m;
    }

    JSONArray list(JSONObject m, String key) {
        JSONArray a = m.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            m.put(key, a);
        }
        return a;
    }

    /** A MM/dd/yyyy date, or dflt when it is empty or not one. */
    static LocalDate date(String s, LocalDate dflt) {
        try {
            return LocalDate.parse(s, MDY);
        } catch (Exception e) {
            return dflt;
        }
    }
}
