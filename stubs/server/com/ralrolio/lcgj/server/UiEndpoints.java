// Part of the server stand-in: the backend of the older (ui) screens (net.ApiService, CardQueryService,
// VerificationCodeSender, MembershipApi): json/<area>/<name>.cas, campaign pages zone/*, images images/*, and the
// pages that its rows open: games, points mall, co-branded card, Weibo.
package com.ralrolio.lcgj.server;

import static com.ralrolio.lcgj.server.UiStore.card;
import static com.ralrolio.lcgj.server.UiStore.phone;
import static com.ralrolio.lcgj.server.UiStore.profile;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class UiEndpoints {

    static JSONObject type(String code) {
        return new JSONObject(true).fluentPut("type", code);
    }

    static JSONObject result(String code, Object result) {
        return type(code).fluentPut("result", result);
    }

    static JSONArray one(Object o) {
        JSONArray a = new JSONArray();
        a.add(o);
        return a;
    }

    static void register(StubServer server) throws IOException {
        Store s = server.store();
        UiStore u = UiStore.load();
        JSONObject d = u.data;

        on(server, "version/checkVersion.cas", r -> {
            JSONObject v = d.getJSONObject("version");
            boolean old = compareVersions(r.p("versions"), v.getString("version")) < 0;
            return result("2004100", new JSONObject(true).fluentPut("type", old ? "2" : "")
                    .fluentPut("version", v.getString("version")).fluentPut("iscompulsively", old ? v.getString("iscompulsively") : "0"));
        });
        on(server, "version/loadingContent.cas", r -> {
            JSONArray list = new JSONArray();
            for (Object tip : d.getJSONArray("loadingTips")) {
                list.add(new JSONObject().fluentPut("content", tip));
            }
            return result("2004200", list);
        });
        server.on("json/onOff/onOffAll.cas", r -> result("9020100", d.getJSONObject("switches")));

        // ---- login and profile ----

        on(server, "member/login.cas", r -> {
            JSONObject m;
            if ("1".equals(r.p("loginType"))) {
                m = u.phoneLogin(r.p("account"));
                if (m == null) {
                    return type(u.all("phoneNum", r.p("account")).isEmpty() ? "300106" : "300104");
                }
            } else {
                m = u.find("memberNumber", r.p("account"));
                if (m == null) {
                    return type("300106");
                }
            }
            String pw = r.p("password");
            if (!pw.equals(m.getString("password")) && !pw.equals(u.tokens.get(card(m)))) {
                return type("300103");
            }
            JSONObject p = profile(m);
            return result("30010", one(new JSONObject(true).fluentPut("memberNumber", card(m))
                    .fluentPut("CRMMemberId", p.getString("CRMMemberId")).fluentPut("token", u.newToken(m))
                    .fluentPut("date", Store.now()).fluentPut("isDefaultPassword", isDefault(m) ? 1 : 2)
                    .fluentPut("activityVersion", String.valueOf(d.getJSONArray("campaigns").size()))
                    .fluentPut("shopVersion", String.valueOf(d.getJSONArray("stores").size()))
                    .fluentPut("messagePushVersion", String.valueOf(u.list(m, "messages").size()))
                    .fluentPut("submitPersionVersion", "1").fluentPut("appDownloadUrl", "http://client.example/download/lcgj.apk")));
        });
        on(server, "member/userInfo.cas", r -> {
            JSONObject m = u.member(r);
            return m == null ? type("400102") : result("40010", one(((JSONObject) profile(m).clone()).fluentPut("systemTime", Store.now())));
        });
        on(server, "member/cardLevel.cas", r -> {
            JSONObject m = u.member(r);
            return m == null ? type("3002-1") : result("30020", one(new JSONObject().fluentPut("tierList", one(new JSONObject(true)
                    .fluentPut("tierName", profile(m).getString("cardType")).fluentPut("endDate", m.getString("tierEndDate"))))));
        });
        on(server, "member/register.cas", r -> {
            String code = signUpError(u, r, "3000", "3000101");
            if (code != null) {
                return type(code);
            }
            Store.Sms sms = s.sms.get(r.p("phoneNum"));
            if (sms == null || !"9".equals(sms.type) || sms.used || !sms.code.equals(r.p("content"))) {
                return type("3000804");
            }
            if (System.currentTimeMillis() - sms.time > s.codeTtlMillis) {
                return type("3000805");
            }
            sms.used = true;
            JSONObject m = u.newMember(signUpProfile(r), r.p("password"));
            return result("30000", one(new JSONObject(true).fluentPut("memberNumber", card(m))
                    .fluentPut("CRMMemberId", profile(m).getString("CRMMemberId")).fluentPut("token", u.newToken(m))
                    .fluentPut("date", Store.now()).fluentPut("kdOnOff", "0").fluentPut("kdAddress", "")));
        });
        // a staff member signs up a customer (multipart, photo optional); the password is the initial one
        on(server, "member/directRegister.cas", r -> {
            JSONObject staff = u.find("CRMMemberId", r.p("CRMMemberId"));
            if (staff == null || staff.getJSONObject("permission") == null
                    || !"Y".equals(staff.getJSONObject("permission").getString("submit_person"))) {
                return type("3003101");
            }
            String code = signUpError(u, r, "3003", "30031");
            if (code != null) {
                return type(code);
            }
            JSONObject p = signUpProfile(r).fluentPut("emailAddr", r.p("email")).fluentPut("country", r.p("country"))
                    .fluentPut("state", r.p("state")).fluentPut("city", r.p("city")).fluentPut("street", r.p("street"));
            JSONObject m = u.newMember(p, null);
            StubServer.Upload photo = r.files.get("photo");
            if (photo != null) {
                s.uploads.put("member-" + card(m) + ".jpg", photo);
            }
            return result("30030", one(new JSONObject(true).fluentPut("memberNumber", card(m))
                    .fluentPut("CRMMemberId", profile(m).getString("CRMMemberId"))));
        });
        // contact (Phone/Email), address and security question; *Operation "1" add, "3" change, "4" keep
        on(server, "member/updateMemberInfo.cas", r -> {
            JSONObject m = u.member(r);
            if (m == null) {
                return type("101");
            }
            JSONObject p = profile(m);
            boolean email = changes(r.p("EmailOperation"));
            if (email && !r.p("EmailAddr").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                return type("600016");
            }
            if (email) {
                p.put("emailAddr", r.p("EmailAddr"));
            }
            if (changes(r.p("AddressOperation"))) {
                for (String k : new String[]{"Country", "State", "City", "Street", "PostalCode", "Company", "Department", "AddressType"}) {
                    p.put(Character.toLowerCase(k.charAt(0)) + k.substring(1), r.p(k));
                }
                p.put("addressId", p.getString("addressId") == null ? "A" + s.newId() : p.getString("addressId"));
            }
            if (changes(r.p("PhoneOperation")) && r.p("PhoneNum").matches("1\\d{10}")) {
                p.put("phoneNum", r.p("PhoneNum"));
            }
            for (String k : new String[]{"Language", "SecurityQuestion"}) {
                if (!r.p(k).isEmpty()) {
                    p.put(Character.toLowerCase(k.charAt(0)) + k.substring(1), r.p(k));
                }
            }
            if (!r.p("SecurityAnswer").isEmpty()) {
                m.put("securityAnswer", r.p("SecurityAnswer"));
            }
            if (!r.p("isFull").isEmpty()) {
                p.put("isFull", Integer.parseInt(r.p("isFull")));
            }
            return type("60000");
        });
        // a new mobile, after the old one was checked with a code of purpose 6
        on(server, "member/updatePhone.cas", r -> {
            JSONObject m = u.member(r);
            if (m == null || !r.p("PhoneNum").matches("1\\d{10}")) {
                return type("101");
            }
            if (!u.useVerified(phone(m), 6, null)) {
                return type("599801");
            }
            profile(m).put("phoneNum", r.p("PhoneNum"));
            return type("59990");
        });
        on(server, "member/modifyPassword.cas", r -> {
            JSONObject m = u.member(r);
            if (m == null) {
                return type("101");
            }
            if (!r.p("oldPassword").equals(m.getString("password"))) {
                return type("600302");
            }
            if (r.p("newPassword").length() != 6) {
                return type("600301");
            }
            m.put("password", r.p("newPassword"));
            return type("60030");
        });
        on(server, "member/modifyRecommendedPassword.cas", r -> {
            JSONObject m = u.member(r);
            if (m == null) {
                return type("101");
            }
            String pw = r.p("newPassword");
            if (!r.p("oldPassword").equals(m.getString("recommendedPassword"))) {
                return type("901701");
            }
            if (pw.equals(r.p("oldPassword"))) {
                return type("901703");
            }
            if (!pw.matches("(?=.*\\d)(?=.*[A-Za-z])[A-Za-z0-9]{8}")) {
                return type("901702");
            }
            m.put("recommendedPassword", pw);
            return type("90170");
        });
        on(server, "member/userPermission.cas", r -> {
            JSONObject m = u.member(r);
            JSONObject perm = m == null ? null : m.getJSONObject("permission");
            return type(m == null ? "101" : "9015100").fluentPut("divisionId", perm == null ? "" : perm.getString("divisionId"))
                    .fluentPut("submit_person", perm == null ? "N" : perm.getString("submit_person"));
        });
        on(server, "member/verifyPassword.cas", r -> {
            JSONObject m = u.member(r);
            return type(m == null ? "101" : r.p("password").equals(m.getString("password")) ? "90160" : "901601");
        });

        // ---- cards of a phone or document, phone login, forgotten password or card ----

        on(server, "member/queryCard.cas", r -> {
            List<JSONObject> found;
            if (!r.p("mobile").isEmpty()) {
                found = u.all("phoneNum", r.p("mobile"));
            } else if (!r.p("MemberNumber").isEmpty()) {
                found = u.all("memberNumber", r.p("MemberNumber"));
            } else if (!r.p("IDNumber").isEmpty()) {
                found = new ArrayList<>();
                for (JSONObject m : u.all("credentialNum", r.p("IDNumber"))) {
                    if (r.p("IDType").equals(profile(m).getString("credentialType"))) {
                        found.add(m);
                    }
                }
            } else {
                return type("5997101");
            }
            JSONArray cards = new JSONArray();
            for (JSONObject m : found) {
                cards.add(new JSONObject().fluentPut("memberNumber", card(m)));
            }
            return cards.isEmpty() ? type("5997-2") : result("59970", cards);
        });
        // operation Q: the card whose phone login the phone is; B turns it on (code of purpose 4), UN off (purpose 5)
        on(server, "member/phoneLogin.cas", r -> {
            String mobile = r.p("mobile");
            JSONObject bound = u.phoneLogin(mobile);
            if ("Q".equals(r.p("operation"))) {
                return type("59980").fluentPut("memberNumber", bound == null ? "" : card(bound));
            }
            JSONObject m = u.find("memberNumber", r.p("MemberNumber"));
            if (m == null || !mobile.equals(phone(m))) {
                return type("599803");
            }
            boolean on = "B".equals(r.p("operation"));
            if (on ? bound != null && bound != m : bound != m) {
                return type(on ? "599805" : "5998810");
            }
            if (!u.useVerified(mobile, on ? 4 : 5, null)) {
                return type("599804");
            }
            m.put("phoneLogin", on);
            return type("59980");
        });
        on(server, "member/resetPassword.cas", r -> {
            JSONObject m = u.find("memberNumber", r.p("MemberNumber"));
            if (m == null || !r.p("mobile").equals(phone(m))
                    || !r.p("CRMMemberId").isEmpty() && !r.p("CRMMemberId").equals(profile(m).getString("CRMMemberId"))) {
                return type("6012809");
            }
            if (r.p("newPassword").length() != 6) {
                return type("601201");
            }
            if (!u.useVerified(r.p("mobile"), 2, r.p("content"))) {
                return type("601202");
            }
            m.put("password", r.p("newPassword"));
            return type("60120");
        });
        // the card number goes by SMS to its phone, checked with a code of purpose 3
        on(server, "member/findCard.cas", r -> {
            JSONObject m = u.find("memberNumber", r.p("MemberNumber"));
            String mobile = r.p("mobile");
            if (m == null || !mobile.equals(phone(m))) {
                return type("900901");
            }
            if (!u.useVerified(mobile, 3, null)) {
                return type("900902");
            }
            // The card number is only printed to standard output here; no message actually reaches
            // the phone.
            System.out.println("SMS to " + mobile + ": 您的会员卡号为 " + card(m));
            return type("9009100");
        });

        // ---- SMS codes (the Store's gateway: the log gets each code, StubServer.lastCode returns it) ----

        on(server, "sms/sendCode.cas", r -> {
            String mobile = r.p("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return type("9010808");
            }
            int count = u.all("phoneNum", mobile).size();
            if (count == 0 && !"9".equals(r.p("purpose"))) {
                return type("9010809");
            }
            s.sendSms(mobile, r.p("purpose"));
            return type("9010100").fluentPut("memberNumberCount", count);
        });
        on(server, "sms/matchCode.cas", r -> {
            String mobile = r.p("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return type("9011803");
            }
            Store.Sms sms = s.sms.get(mobile);
            if (sms == null || !sms.type.equals(r.p("purpose")) || !sms.code.equals(r.p("content"))) {
                return type("9011804");
            }
            if (sms.used) {
                return type("9011806");
            }
            if (System.currentTimeMillis() - sms.time > s.codeTtlMillis) {
                return type("9011805");
            }
            sms.used = true;
            u.verified.put(mobile + "/" + sms.type, sms.code);
            JSONArray list = new JSONArray();
            for (JSONObject m : u.all("phoneNum", mobile)) {
                list.add(new JSONObject(true).fluentPut("memberNumber", card(m)).fluentPut("memberCrmId", profile(m).getString("CRMMemberId")));
            }
            return type("9011100").fluentPut("memberNumberList", list);
        });

        // ---- mileage ----

        on(server, "mileage/currentMileage.cas", r -> {
            JSONObject m = u.member(r);
            return m == null ? type("101") : result("60020", one(m.getJSONObject("mileage")));
        });
        on(server, "mileage/fixMileage.cas", r -> {
            JSONObject m = u.member(r);
            return m == null ? type("101") : type("60110").fluentPut("clubMileage1", m.getIntValue("clubMileage1"))
                    .fluentPut("clubMileage2", m.getIntValue("clubMileage2"));
        });
        on(server, "mileage/mileageBill.cas", r -> {
            JSONObject m = u.member(r);
            if (m == null) {
                return type("101");
            }
            JSONArray list = new JSONArray();
            for (Object o : inRange(u.list(m, "statements"), "statementDate", r)) {
                JSONObject st = (JSONObject) o;
                list.add(new JSONObject(true).fluentPut("statementId", st.get("statementId")).fluentPut("statementDate", st.get("statementDate")));
            }
            return list.isEmpty() ? type("900403") : result("90040", list);
        });
        on(server, "mileage/billDetail.cas", r -> {
            JSONObject m = u.member(r);
            for (Object o : m == null ? new JSONArray() : u.list(m, "statements")) {
                JSONObject st = (JSONObject) o;
                if (st.getString("statementId").equals(r.p("StatementId"))) {
                    return result("90010", one(st));
                }
            }
            return type("900101");
        });
        on(server, "mileage/mileageDetail.cas", r -> {
            JSONObject m = u.member(r);
            return m == null ? type("101") : result("301", inRange(u.list(m, "records"), "activityDate", r));
        });
        on(server, "mileage/uploadImage.cas", r -> {
            JSONObject m = u.member(r);
            StubServer.Upload photo = r.files.get("file");
            if (m == null || photo == null || photo.data.length == 0) {
                return type("502");
            }
            String name = "receipt-" + s.newId() + ".jpg";
            s.uploads.put(name, photo);
            u.list(m, "receipts").add(new JSONObject(true).fluentPut("photo", name).fluentPut("date", Store.today()).fluentPut("status", "审核中"));
            return type("501").fluentPut("msg", "上传成功");
        });

        // ---- assignees ----

        on(server, "alienee/query.cas", r -> {
            JSONObject m = u.member(r);
            return m == null ? type("5000-1") : result("50000", u.list(m, "alienees"));
        });
        on(server, "alienee/add.cas", r -> {
            JSONObject m = u.member(r);
            if (m == null) {
                return type("500106");
            }
            if (r.p("LastName").isEmpty() || r.p("FirstName").isEmpty() || r.p("CredentialType").isEmpty() || r.p("CredentialNumber").isEmpty()) {
                return type("500102");
            }
            if (profile(m).getIntValue("incentiveLevel") == 0) {
                return type("500110");
            }
            JSONArray list = u.list(m, "alienees");
            for (Object o : list) {
                for (Object c : ((JSONObject) o).getJSONArray("credentialList")) {
                    if (r.p("CredentialNumber").equals(((JSONObject) c).getString("credentialNumber"))) {
                        return type("500109");
                    }
                }
            }
            if (list.size() >= 5) {
                return type("500105");
            }
            String id = "AL" + s.newId(), cid = "CR" + s.newId();
            list.add(new JSONObject(true).fluentPut("alieneeId", id).fluentPut("lastName", r.p("LastName"))
                    .fluentPut("firstName", r.p("FirstName")).fluentPut("CNLastName", r.p("CNLastName")).fluentPut("CNFirstName", r.p("CNFirstName"))
                    .fluentPut("gender", r.p("Gender")).fluentPut("dateofBirth", r.p("DateofBirth")).fluentPut("nationality", r.p("Nationality"))
                    .fluentPut("credentialList", one(new JSONObject(true).fluentPut("credentialId", cid)
                            .fluentPut("credentialType", r.p("CredentialType")).fluentPut("credentialNumber", r.p("CredentialNumber")))));
            return result("50010", one(new JSONObject(true).fluentPut("alieneeId", id).fluentPut("credentialId", cid)));
        });
        on(server, "alienee/edit.cas", r -> {
            JSONObject a = alienee(u, r);
            JSONObject c = null;
            for (Object o : a == null ? new JSONArray() : a.getJSONArray("credentialList")) {
                if (((JSONObject) o).getString("credentialId").equals(r.p("CredentialId"))) {
                    c = (JSONObject) o;
                }
            }
            if (c == null || !"UPD".equals(r.p("CredentialOperation"))) {
                return type("500304");
            }
            if (r.p("CredentialNumber").isEmpty()) {
                return type("500306");
            }
            c.put("credentialType", r.p("CredentialType"));
            c.put("credentialNumber", r.p("CredentialNumber"));
            return result("50030", one(new JSONObject(true).fluentPut("alieneeId", a.getString("alieneeId")).fluentPut("credentialId", c.getString("credentialId"))));
        });
        on(server, "alienee/delete.cas", r -> {
            JSONObject a = alienee(u, r);
            if (a == null) {
                return type("500203");
            }
            u.list(u.member(r), "alienees").remove(a);
            return type("50020");
        });

        // ---- campaigns, messages, feedback ----

        on(server, "activity/activityHome.cas", r -> {
            JSONArray list = new JSONArray();
            for (Object o : d.getJSONArray("campaigns")) {
                JSONObject c = (JSONObject) o;
                if ((r.p("o5").isEmpty() || r.p("o5").equals(c.getString("o5"))) && c.getString("activitySite").equals(r.p("activitySite"))
                        && c.getString("status").equals(r.p("status"))) {
                    list.add(((JSONObject) c.clone()).fluentPut("logoImg", r.base + "/images/activity-" + c.getString("id") + ".png")
                            .fluentPut("htmlUrl", r.base + "/zone/" + c.getString("id") + ".html"));
                }
            }
            List<Object> page = page(list, r.p("start"), r.p("pageSize"));
            return page.isEmpty() ? type("8900802") : result("8900100", page);
        });
        on(server, "activity/participate.cas", r -> {
            JSONObject c = null;
            for (Object o : d.getJSONArray("campaigns")) {
                if (!r.p("PromoCd").isEmpty() && r.p("PromoCd").equals(((JSONObject) o).getString("salesCode"))) {
                    c = (JSONObject) o;
                }
            }
            JSONObject m = u.find("CRMMemberId", r.p("CRMMemberId"));
            if (c == null || !"1".equals(c.getString("status"))) {
                return type("6010003");
            }
            if (m == null) {
                return type("6010104");
            }
            return type(u.enrolled.add(card(m) + "/" + c.getString("salesCode")) ? "60100" : "6010006");
        });
        // a campaign's page, and (*_share.html) the page that a share of it links to
        server.on("zone/*", r -> {
            boolean share = r.path.endsWith("_share.html");
            String id = r.path.substring(5).replace("_share.html", "").replace(".html", "");
            for (Object o : d.getJSONArray("campaigns")) {
                JSONObject c = (JSONObject) o;
                if (c.getString("id").equals(id)) {
                    return StubServer.page(c.getString("title"), "<p>活动期间参与即可获得会员里程奖励。</p>"
                            + (share || c.getString("salesCode").isEmpty() ? "" : "<p>会员卡号 <input id=\"zykh_id\"></p><a href=\"button\">立即参加</a>"));
                }
            }
            return StubServer.notFound();
        });
        // the pages of the home page's and rights' rows: games, points mall, co-branded card; the settings' Weibo row
        server.on("lite/portal.php", r -> StubServer.page("游戏中心", "<p>休闲小游戏，打开即玩。</p>"));
        server.on("m/m.ashx", r -> {
            JSONObject m = u.find("memberNumber", r.p("MemberId"));
            return StubServer.page("积分商城", m == null ? "<p>会员信息有误，请重新登录</p>"
                    : "<p>可用里程 " + m.getJSONObject("mileage").getString("mileage") + "，可兑换商城礼品。</p>");
        });
        server.on("citic/vailMenberNumber.cas", r -> {
            JSONObject m = u.find("memberNumber", r.p("memberNumber"));
            return StubServer.page("联名信用卡", m == null ? "<p>请先登录后申请联名信用卡</p>"
                    : "<p>会员卡号 " + card(m) + " 可申请联名信用卡，刷卡消费可累积里程。</p>");
        });
        server.on("exampleapp", r -> StubServer.page("官方微博", "<p>里程管家官方微博：会员活动与里程资讯。</p>"));
        server.on("images/*", r -> png(r.path.hashCode()));
        on(server, "message/messages.cas", r -> {
            JSONObject m = u.member(r);
            return m == null ? type("101") : type("9018100").fluentPut("messagePushList", u.list(m, "messages"));
        });
        on(server, "feedback/submit.cas", r -> {
            if (r.p("content").isEmpty()) {
                return type("602");
            }
            u.feedback.computeIfAbsent(r.p("MemberNumber"), k -> new ArrayList<>()).add(new JSONObject(true)
                    .fluentPut("content", r.p("content")).fluentPut("createTime", Store.now())
                    .fluentPut("replyContent", "感谢您的反馈，我们会尽快处理。").fluentPut("replyTime", Store.now()));
            return type("601");
        });
        on(server, "feedback/reply.cas", r -> type("9019100").fluentPut("userFeedbackList",
                u.feedback.getOrDefault(r.p("MemberNumber"), new ArrayList<>())));

        // ---- merchant offers ----

        on(server, "shop/nonAirPromote.cas", r -> {
            JSONObject cats = d.getJSONObject("categories");
            boolean current = cats.getString("version").equals(r.p("v_category"));
            return result("30010", d.getJSONObject("promote")).fluentPut("v_category", cats.getString("version"))
                    .fluentPut("cds", current ? new JSONArray() : cats.getJSONArray("list"));
        });
        on(server, "shop/contactInfo.cas", r -> type("2004300").fluentPut("constant_value", d.getJSONObject("contactInfo")));
        on(server, "shop/storeList.cas", r -> {
            String[] at = r.p("location").split(",");
            double lng = at.length == 2 ? Double.parseDouble(at[0]) : 0, lat = at.length == 2 ? Double.parseDouble(at[1]) : 0;
            List<JSONObject> found = new ArrayList<>();
            for (Object o : d.getJSONArray("stores")) {
                JSONObject st = (JSONObject) o;
                String type = "2".equals(r.p("typeLevel")) ? st.getString("type2") : st.getString("type1");
                if ((r.p("city").isEmpty() || r.p("city").equals(st.getString("city"))) && (r.p("type").isEmpty() || r.p("type").equals(type))
                        && (r.p("promotionType").isEmpty() || r.p("promotionType").equals(st.getString("promotionType")))
                        && st.getString("name").contains(r.p("keyword"))
                        && (at.length != 2 || distance(lng, lat, st) <= Double.parseDouble(r.p("radius").isEmpty() ? "50000" : r.p("radius")))) {
                    found.add(st);
                }
            }
            if ("4".equals(r.p("orderAttr")) && at.length == 2) {
                found.sort(Comparator.comparingDouble(st -> distance(lng, lat, st)));
            } else if ("2".equals(r.p("orderAttr")) || "3".equals(r.p("orderAttr"))) {
                found.sort(Comparator.comparingInt(st -> -st.getIntValue("benefit")));
            }
            JSONArray list = new JSONArray();
            for (Object o : page(found, r.p("start"), r.p("step"))) {
                JSONObject st = (JSONObject) o;
                list.add(new JSONObject(true).fluentPut("shopGroupId", st.get("shopGroupId")).fluentPut("name", st.get("name"))
                        .fluentPut("logo", r.base + "/images/store-" + st.getString("shopGroupId") + ".png")
                        .fluentPut("address", st.get("address")).fluentPut("discount", st.get("discount")));
            }
            return result("9000100", list);
        });
        on(server, "shop/hotSearch.cas", r -> {
            JSONObject hot = d.getJSONObject("hotSearch");
            JSONArray list = new JSONArray();
            for (Object w : hot.containsKey(r.p("city")) ? hot.getJSONArray(r.p("city")) : hot.getJSONArray("")) {
                list.add(new JSONObject().fluentPut("hotValue", w));
            }
            return result("100", list);
        });
    }

    private static void on(StubServer server, String path, StubServer.Endpoint e) {
        server.on("json/" + path, e);
    }

    private static boolean isDefault(JSONObject m) {
        String card = card(m);
        return m.getString("password").equals(card.substring(Math.max(0, card.length() - 6)));
    }

    private static boolean changes(String operation) {
        return "1".equals(operation) || "3".equals(operation);
    }

    /** Why a sign-up is refused (missing, or prefix + 04 bad ID, 07 ID registered, 21 phone registered), or null. */
    private static String signUpError(UiStore u, StubServer.Req r, String prefix, String missing) {
        for (String k : new String[]{"ENFirstName", "ENLastName", "gender", "birth", "IDType", "IDNumber", "nationality", "phoneNum"}) {
            if (r.p(k).isEmpty()) {
                return missing;
            }
        }
        if ("1".equals(r.p("IDType")) && !r.p("IDNumber").matches("\\d{17}[\\dXx]")) {
            return prefix + "04";
        }
        for (JSONObject m : u.all("credentialNum", r.p("IDNumber"))) {
            if (r.p("IDType").equals(profile(m).getString("credentialType"))) {
                return prefix + "07";
            }
        }
        return u.all("phoneNum", r.p("phoneNum")).isEmpty() ? null : prefix + "21";
    }

    private static JSONObject signUpProfile(StubServer.Req r) {
        return new JSONObject(true).fluentPut("CNFirstName", r.p("CNFirstName")).fluentPut("CNLastName", r.p("CNLastName"))
                .fluentPut("ENfirstName", r.p("ENFirstName")).fluentPut("ENlastName", r.p("ENLastName"))
                .fluentPut("firstName", r.p("ENFirstName")).fluentPut("lastName", r.p("ENLastName")).fluentPut("gender", r.p("gender"))
                .fluentPut("dateofBirth", r.p("birth")).fluentPut("nationality", r.p("nationality"))
                .fluentPut("credentialType", r.p("IDType")).fluentPut("credentialNum", r.p("IDNumber")).fluentPut("phoneNum", r.p("phoneNum"));
    }

    private static JSONObject alienee(UiStore u, StubServer.Req r) {
        JSONObject m = u.member(r);
        for (Object o : m == null ? new JSONArray() : u.list(m, "alienees")) {
            if (((JSONObject) o).getString("alieneeId").equals(r.p("AlieneeId"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The entries whose MM/dd/yyyy field is within startDate..endDate (open ends when empty). */
    private static JSONArray inRange(JSONArray list, String field, StubServer.Req r) {
        LocalDate from = UiStore.date(r.p("startDate"), LocalDate.MIN), to = UiStore.date(r.p("endDate"), LocalDate.MAX);
        JSONArray out = new JSONArray();
        for (Object o : list) {
            LocalDate day = UiStore.date(((JSONObject) o).getString(field), null);
            if (day != null && !day.isBefore(from) && !day.isAfter(to)) {
                out.add(o);
            }
        }
        return out;
    }

    private static List<Object> page(List<?> list, String start, String size) {
        int from = Math.min(list.size(), start.isEmpty() ? 0 : Integer.parseInt(start));
        int n = size.isEmpty() ? list.size() : Integer.parseInt(size);
        return new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + n)));
    }

    /** Metres between (lng, lat) and the store, on a sphere. */
    private static double distance(double lng, double lat, JSONObject st) {
        double p1 = Math.toRadians(lat), p2 = Math.toRadians(st.getDoubleValue("lat"));
        double dp = p2 - p1, dl = Math.toRadians(st.getDoubleValue("lng") - lng);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Dotted versions compared part by part as numbers ("1.0" equals "1"). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(part(x, i), part(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
    }

    /** A small plain PNG (a banner, logo or share image) in a colour of its name. */
    private static StubServer.Raw png(int seed) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(120, 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0x808080 | (seed & 0x7f7f7f)));
        g.fillRect(0, 0, 120, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return new StubServer.Raw(200, "image/png", out.toByteArray(), null);
    }
}
