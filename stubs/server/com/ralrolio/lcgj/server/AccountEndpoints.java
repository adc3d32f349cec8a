// Part of the server stand-in: accounts (account/*) and SMS codes (verify/*).
package com.ralrolio.lcgj.server;

import static com.ralrolio.lcgj.server.StubServer.esc;
import static com.ralrolio.lcgj.server.StubServer.ok;
import static com.ralrolio.lcgj.server.StubServer.page;
import static com.ralrolio.lcgj.server.StubServer.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.server.Store.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the account and SMS handlers on the server. Each handler reads request fields through
 * r.p and checks its rules in a fixed order, so the first failing rule decides the answer. A
 * refusal answers with result and a code, mostly "0"; a success answers with ok plus fields.
 */
class AccountEndpoints {

    static void register(StubServer server) {
        // All handlers share this one Store, so an account or code made by one call is seen by the
        // next.
        Store s = server.store();

        server.on("verify/002.lcgj", r -> {
            // mobile must be exactly 11 digits. Type 2 wants a registered number and any other
            // type an unregistered one. For example, an unregistered 13900000009 gets a code with
            // type 1 but is refused with type 2.
            String mobile = r.p("mobile"), type = r.p("type");
            if (!mobile.matches("\\d{11}")) {
                return result("0", "手机号格式不正确");
            }
            boolean registered = s.byMobile(mobile) != null;
            if ("2".equals(type) && !registered) {
                return result("0", "该手机号尚未注册");
            }
            if (!"2".equals(type) && registered) {
                return result("0", "该手机号已注册");
            }
            // The vid returned here must come back with the code, because useSms takes mobile, vid
            // and code together.
            return ok("验证码已发送").fluentPut("vid", s.sendSms(mobile, type));
        });

        // login; also the password check of the mobile change
        server.on("account/001.lcgj", r -> {
            Account a = s.byMobile(r.p("mobile"));
            if (a == null) {
                return result("2", "该手机号尚未注册");
            }
            if (!a.password.equals(r.p("password"))) {
                return result("0", "手机号或密码错误");
            }
            // the birthday greeting on the account's birth date
            boolean birthday = a.birth.endsWith(Store.today().substring(4));
            // The link points at account/014 on the request's own base address, and on other days
            // the field is empty. This put replaces the empty birthdayUrl that profile set.
            return profile(s, a, "登录成功").fluentPut("birthdayUrl", birthday ? r.base + "/account/014.lcgj?aid=" + a.aid : "");
        });

        server.on("account/014.lcgj", r -> {
            // An unknown aid still gets the page, with an empty name; the nickname goes through
            // esc before entering the HTML.
            Account a = s.account(r.p("aid"));
            return page("生日快乐", "<p>" + esc(a == null ? "" : a.nickName) + "，里程管家祝您生日快乐！</p>");
        });

        // register
        server.on("account/002.lcgj", r -> {
            String mobile = r.p("mobile"), password = r.p("password");
            // The SMS code is checked last, so a refusal for the number or password never reaches
            // useSms.
            if (s.byMobile(mobile) != null) {
                return result("0", "该手机号已注册");
            }
            // .{6,12} counts characters of any kind but no line breaks: "abc12" (5) is refused and
            // "abc123" passes.
            if (!password.matches(".{6,12}")) {
                return result("0", "密码应为6-12位");
            }
            if (!s.useSms(mobile, r.p("vid"), r.p("vcode"))) {
                return result("0", "验证码错误或已过期");
            }
            Account a = newAccount(s, mobile, password);
            // An empty nickName keeps the default from newAccount. headIcon is always taken from
            // the request, even when it is empty.
            if (!r.p("nickName").isEmpty()) {
                a.nickName = r.p("nickName");
            }
            a.headIcon = r.p("headIcon");
            // A new account has no bound card yet, so firstBinding is always 0 here.
            return profile(s, a, "注册成功").fluentPut("firstBinding", 0);
        });

        server.on("account/003.lcgj", r -> {
            Account a = s.account(r.p("aid"));
            if (a == null) {
                return result("0", "请先登录");
            }
            // The old password must match exactly before the new one's length is checked.
            if (!a.password.equals(r.p("oldPwd"))) {
                return result("0", "原密码错误");
            }
            if (!r.p("newPwd").matches(".{6,12}")) {
                return result("0", "密码应为6-12位");
            }
            a.password = r.p("newPwd");
            return ok("密码修改成功");
        });

        // reset the password with an SMS code
        server.on("account/004.lcgj", r -> {
            Account a = s.byMobile(r.p("mobile"));
            if (a == null) {
                return result("0", "该手机号尚未注册");
            }
            if (!r.p("newPwd").matches(".{6,12}")) {
                return result("0", "密码应为6-12位");
            }
            // The code is checked against the account's stored mobile, which is the requested
            // number since byMobile found the account by it.
            if (!s.useSms(a.mobile, r.p("vid"), r.p("vcode"))) {
                return result("0", "验证码错误或已过期");
            }
            a.password = r.p("newPwd");
            return ok("密码重置成功");
        });

        // change the mobile number
        server.on("account/005.lcgj", r -> {
            Account a = s.account(r.p("aid"));
            String mobile = r.p("mobile");
            if (a == null) {
                return result("0", "请先登录");
            }
            // The new number must be free and must have a valid code; nothing about the old number
            // is checked.
            if (s.byMobile(mobile) != null) {
                return result("0", "该手机号已注册");
            }
            if (!s.useSms(mobile, r.p("vid"), r.p("vcode"))) {
                return result("0", "验证码错误或已过期");
            }
            a.mobile = mobile;
            return ok("手机号修改成功");
        });

        server.on("account/006.lcgj", r -> {
            Account a = s.account(r.p("aid"));
            if (a == null) {
                return result("0", "请先登录");
            }
            if (!a.password.equals(r.p("password"))) {
                return result("0", "密码错误");
            }
            if (!r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return result("0", "邮箱格式不正确");
            }
            a.email = r.p("email");
            return ok("邮箱修改成功");
        });

        // enter the referral code (the inviter's aid)
        server.on("account/007.lcgj", r -> {
            Account a = s.account(r.p("aid"));
            Account inviter = s.account(r.p("rcode"));
            if (a == null) {
                return result("0", "请先登录");
            }
            // A code can be entered once per account, and an unknown aid or the account's own aid
            // is refused. Success records the inviter on the account and raises the inviter's
            // count, which account/013 ranks.
            if (!a.rcode.isEmpty()) {
                return result("0", "您已填写过推荐码");
            }
            if (inviter == null || inviter == a) {
                return result("0", "推荐码无效");
            }
            a.rcode = inviter.aid;
            inviter.invited++;
            return ok("推荐码提交成功");
        });

        // bind a mobile account to the card that is logged in (isExist 1: existing account, 2: new one)
        server.on("account/008.lcgj", r -> {
            String mobile = r.p("mobile"), password = r.p("password"), airId = r.p("airId");
            JSONObject m = s.member(airId, r.p("airNo"));
            String airNo = m == null ? "" : m.getString("airNo");
            // The member's stored airNo, not the request's, forms the "airId/airNo" key. The card
            // password kept under that key is what bind stores, so a card without an earlier card
            // login is refused.
            String cardPwd = s.cardLogins.get(airId + "/" + airNo);
            if (m == null || cardPwd == null) {
                return result("0", "请先使用航空卡登录");
            }
            Account a = s.byMobile(mobile);
            // With isExist 1, the existing account's password must match. Otherwise the number
            // must be unregistered and the new password 6 to 12 characters.
            if ("1".equals(r.p("isExist"))) {
                if (a == null || !a.password.equals(password)) {
                    return result("0", "手机号或密码错误");
                }
            } else if (a != null) {
                return result("0", "该手机号已注册，请直接登录绑定");
            } else if (!password.matches(".{6,12}")) {
                return result("0", "密码应为6-12位");
            }
            // A card has at most one owner, and code 3 tells whether it is already this account's
            // or another's. When isExist is not 1, a is null here, so the other-number message is
            // the one given.
            Account owner = CardEndpoints.owner(s, airId, airNo);
            if (owner != null) {
                return result("3", owner == a ? "该卡已绑定此手机号" : "该卡已绑定其他手机号");
            }
            if (a == null) {
                // Only a new account needs the SMS code, and it is checked after every other
                // refusal, so the account is created only when all checks passed.
                if (!s.useSms(mobile, r.p("vid"), r.p("vcode"))) {
                    return result("0", "验证码错误或已过期");
                }
                a = newAccount(s, mobile, password);
            }
            // Taken before bind adds the card: a new account gives 1, and an account that already
            // has a card gives 0.
            int first = a.cards.isEmpty() ? 1 : 0;
            CardEndpoints.bind(a, airId, airNo, cardPwd);
            return profile(s, a, "绑定成功").fluentPut("firstBinding", first);
        });

        server.on("account/009.lcgj", r -> {
            Account a = s.account(r.p("aid"));
            if (a == null) {
                return result("0", "请先登录");
            }
            if (r.p("nickName").isEmpty()) {
                return result("0", "昵称不能为空");
            }
            a.nickName = r.p("nickName");
            return ok("昵称修改成功");
        });

        server.on("account/010.lcgj", r -> {
            Account a = s.account(r.p("aid"));
            if (a == null) {
                return result("0", "请先登录");
            }
            // sex must be the single character 1 or 2, so parseInt cannot fail.
            if (!r.p("sex").matches("[12]")) {
                return result("0", "性别无效");
            }
            a.sex = Integer.parseInt(r.p("sex"));
            return ok("性别修改成功");
        });

        // head icon upload; the icon is then served under upload/
        server.on("account/011.lcgj", r -> {
            Account a = s.account(r.p("aid"));
            // The upload is the multipart part named "file"; a missing or empty one is refused
            // after the login check.
            StubServer.Upload f = r.files.get("file");
            if (a == null) {
                return result("0", "请先登录");
            }
            if (f == null || f.data.length == 0) {
                return result("0", "请选择头像");
            }
            String name = "head-" + s.newId() + ".jpg";
            s.uploads.put(name, f);
            // The URL is built on the request's own base address and replaces any icon set at
            // register.
            a.headIcon = r.base + "/upload/" + name;
            return ok("头像上传成功").fluentPut("headIcon", a.headIcon);
        });

        // inviters ranked by the number of friends who entered their code
        server.on("account/013.lcgj", r -> {
            List<Account> top = new ArrayList<>();
            for (Account a : s.accounts.values()) {
                if (a.invited > 0) {
                    top.add(a);
                }
            }
            // Sorts by invited count, highest first. List.sort is stable, so equal counts keep the
            // order in which accounts.values() gave them.
            top.sort((x, y) -> y.invited - x.invited);
            JSONArray list = new JSONArray();
            // At most ten entries. new JSONObject(true) keeps the fields in insertion order.
            for (Account a : top.subList(0, Math.min(10, top.size()))) {
                list.add(new JSONObject(true).fluentPut("nickName", a.nickName).fluentPut("rcodeNum", a.invited)
                        .fluentPut("headIcon", a.headIcon));
            }
            return ok("查询成功").fluentPut("list", list);
        });
    }

    static Account newAccount(Store s, String mobile, String password) {
        Account a = new Account();
        // The aid from newId is also the referral code that other accounts enter in account/007.
        a.aid = s.newId();
        a.mobile = mobile;
        a.password = password;
        // The nickname is the prefix plus the last four characters of the number, so 13900000009
        // ends in 0009. Math.max keeps a number shorter than four characters from giving a
        // negative index.
        a.nickName = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        s.accounts.put(a.aid, a);
        // Every new account starts with this welcome message in its list.
        s.addMessage(a.aid, "", "里程管家", "欢迎注册里程管家，绑定航空会员卡即可查看里程。");
        return a;
    }

    /** The account fields that login, register and binding answer with. */
    static JSONObject profile(Store s, Account a, String msg) {
        boolean unread = false;
        for (Store.Message m : s.messages) {
            // status turns true when any message owned by this account still has status "0"; the
            // loop scans the messages of all accounts.
            unread |= m.owner.equals(a.aid) && "0".equals(m.status);
        }
        // share, invite and the invitation texts are the same for every account. birthdayUrl
        // starts empty, and only the login handler replaces it.
        return ok(msg).fluentPut("aid", a.aid).fluentPut("nickName", a.nickName).fluentPut("headIcon", a.headIcon)
                .fluentPut("sex", a.sex).fluentPut("email", a.email).fluentPut("rcode", a.rcode)
                .fluentPut("status", unread).fluentPut("share", 1).fluentPut("invite", "1")
                .fluentPut("inviteTitle", "邀请好友，一起攒里程")
                .fluentPut("inviteContent", "好友注册时填写您的推荐码，即可计入您的邀请排行。")
                .fluentPut("birthdayUrl", "");
    }
}
