// Part of the server stand-in: its in-memory state, the airline member data and the SMS gateway.
package com.ralrolio.lcgj.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Store {
    /** Where the member data is read from when it is not on the class path. */
    public static final String DATA_FILE = "stubs/server/airline-members.json";

    /** When true, the airline calls first answer with a captcha image (resultImg/resultCookie). */
    public boolean captcha;
    public long codeTtlMillis = 10 * 60 * 1000L;
    /** Switches turned off, as "group.airXX", e.g. "airLogin.airCA" (groups as in onoff/001). */
    public final Set<String> switchedOff = new HashSet<>();
    /** The version answer of common/004; add buttons to make the app offer an upgrade. */
    public JSONObject version = JSON.parseObject("{\"type\":\"0\",\"version\":\"\",\"title\":\"\",\"content\":\"\",\"button\":[]}");

    final JSONArray airlines;
    final JSONArray members;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    /** Card logins (accountType 2) and airline logins the app made: "airId/airNo" -> the password it gave. */
    final Map<String, String> cardLogins = new HashMap<>();
    final List<JSONObject> claims = new ArrayList<>();
    public final List<JSONObject> feedback = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, String> shortLinks = new HashMap<>();
    final Map<String, StubServer.Upload> uploads = new HashMap<>();
    final Set<String> gifts = new HashSet<>();
    /** The mileage market: released tickets, cards and recharges ("kind"), each with its owner's "mobile" and "state". */
    public final List<JSONObject> released = new ArrayList<>();
    /** Signed sessions of the market: auth -> {token, mobile}. */
    final Map<String, String[]> signed = new HashMap<>();
    final Random random = new Random();
    private int nextId = 10000001;

    static class Account {
        String aid, mobile, password, nickName, headIcon = "", email = "", rcode = "", birth = "";
        int sex, invited;
        final List<Card> cards = new ArrayList<>();
    }

    /** A bound airline card and the airline password the user gave for it. */
    static class Card {
        String airId, airNo, password, udt;
    }

    static class Message {
        String id, owner, fid = "", content, nickName, headIcon = "", status = "0", created;
    }

    static class Sms {
        String code, vid, type;
        long time;
        boolean used;
    }

    public Store(Reader data) {
        JSONObject o = JSON.parseObject(readAll(data));
        airlines = o.getJSONArray("airlines");
        members = o.getJSONArray("members");
        for (int i = 0; i < o.getJSONArray("accounts").size(); i++) {
            JSONObject j = o.getJSONArray("accounts").getJSONObject(i);
            Account a = AccountEndpoints.newAccount(this, j.getString("mobile"), j.getString("password"));
            a.nickName = j.getString("nickName");
            a.birth = j.getString("birth");
        }
        released.addAll(o.getJSONArray("released").toJavaList(JSONObject.class));
    }

    /** The shipped data: from the class path if it is there, otherwise from DATA_FILE. */
    public static Store load() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/airline-members.json");
        if (in == null) {
            in = new FileInputStream(DATA_FILE);
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(r);
        }
    }

    private static String readAll(Reader r) {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        try {
            for (int n; (n = r.read(buf)) > 0; ) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    // ---- SMS gateway ----

    /** "Sends" a 6-digit code: the log gets it, and lastCode returns it. Returns the vid. */
    String sendSms(String mobile, String type) {
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1000000));
        s.vid = newId();
        s.type = type;
        s.time = System.currentTimeMillis();
        sms.put(mobile, s);
        System.out.println("SMS to " + mobile + ": " + s.code);
        return s.vid;
    }

    /** True once for the last unexpired code sent to mobile; an empty vid is not compared. */
    boolean useSms(String mobile, String vid, String code) {
        Sms s = sms.get(mobile);
        if (s == null || s.used || !s.code.equals(code) || (!vid.isEmpty() && !vid.equals(s.vid))
                || System.currentTimeMillis() - s.time > codeTtlMillis) {
            return false;
        }
        s.used = true;
        return true;
    }

    public String lastCode(String mobile) {
        synchronized (this) {
            Sms s = sms.get(mobile);
            return s == null ? null : s.code;
        }
    }

    // ---- captcha ----

    String newCaptcha() {
        String cookie = newId();
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(cookie, code);
        System.out.println("Captcha " + cookie + ": " + code);
        return cookie;
    }

    public String captchaCode(String cookie) {
        synchronized (this) {
            return captchas.get(cookie);
        }
    }

    boolean useCaptcha(String cookie, String code) {
        String c = captchas.get(cookie);
        if (c != null && c.equalsIgnoreCase(code)) {
            captchas.remove(cookie);
            return true;
        }
        return false;
    }

    /** The member changes the password at the airline; the app's stored one then gets "3". */
    public boolean setAirlinePassword(String airId, String airNo, String password) {
        synchronized (this) {
            JSONObject m = member(airId, airNo);
            if (m != null) {
                m.put("password", password);
            }
            return m != null;
        }
    }

    // ---- lookups ----

    String newId() {
        return String.valueOf(nextId++);
    }

    Account account(String aid) {
        return aid.isEmpty() ? null : accounts.get(aid);
    }

    Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    JSONObject airline(String airId) {
        for (int i = 0; i < airlines.size(); i++) {
            if (airlines.getJSONObject(i).getString("airId").equals(airId)) {
                return airlines.getJSONObject(i);
            }
        }
        return null;
    }

    /** The airline member with that member or card number. */
    JSONObject member(String airId, String airNo) {
        for (int i = 0; i < members.size(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.getString("airId").equals(airId) && !airNo.isEmpty()
                    && (airNo.equalsIgnoreCase(m.getString("airNo")) || airNo.equals(m.getString("cardNo")))) {
                return m;
            }
        }
        return null;
    }

    String levelName(String airId, int level) {
        JSONObject a = airline(airId);
        return a == null ? "" : a.getJSONObject("levels").getString(String.valueOf(level));
    }

    /** The messages owner key: the account id, or the card of a card login. */
    static String owner(String aid, String airId, String airNo) {
        return !aid.isEmpty() ? aid : airId + "/" + airNo;
    }

    void addMessage(String owner, String fid, String nickName, String content) {
        Message m = new Message();
        m.id = newId();
        m.owner = owner;
        m.fid = fid;
        m.nickName = nickName;
        m.content = content;
        m.created = now();
        messages.add(m);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String today() {
        return LocalDate.now().toString();
    }
}
