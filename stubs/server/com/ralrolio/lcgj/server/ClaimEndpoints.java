// Part of the server stand-in: mileage claims with a boarding-pass photo (airticket/*).
package com.ralrolio.lcgj.server;

import static com.ralrolio.lcgj.server.StubServer.esc;
import static com.ralrolio.lcgj.server.StubServer.ok;
import static com.ralrolio.lcgj.server.StubServer.result;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;

class ClaimEndpoints {

    static void register(StubServer server) {
        Store s = server.store();

        // submit a claim (multipart, photo in "file")
        server.on("airticket/001.lcgj", r -> {
            JSONObject m = s.member(r.p("airId"), r.p("airNo"));
            if (m == null) {
                return result("0", "未找到该会员卡");
            }
            JSONObject ask = CardEndpoints.captcha(s, r, m.getString("airId"));
            if (ask == null) {
                ask = CardEndpoints.check(s, m);
            }
            if (ask != null) {
                return ask;
            }
            StubServer.Upload photo = r.files.get("file");
            if (photo == null || photo.data.length == 0) {
                return result("0", "请上传登机牌照片");
            }
            String id = s.newId();
            s.uploads.put("claim-" + id + ".jpg", photo);
            s.claims.add(new JSONObject(true).fluentPut("id", id).fluentPut("airId", m.getString("airId"))
                    .fluentPut("airNo", m.getString("airNo")).fluentPut("remark", r.p("remark"))
                    .fluentPut("licenseType", r.p("licenseType")).fluentPut("licenseNo", r.p("licenseNo"))
                    .fluentPut("photo", "claim-" + id + ".jpg").fluentPut("date", Store.today()).fluentPut("status", "审核中"));
            return ok("补登申请已提交，请等待审核");
        });

        // the claims page the app shows in a WebView: type 2 one card, type 1 every card of the account
        server.on("airticket/005.lcgj", r -> {
            Store.Account a = s.account(r.p("aid"));
            LocalDate from = MileageEndpoints.date(r.p("startDate"), LocalDate.MIN);
            LocalDate to = MileageEndpoints.date(r.p("endDate"), LocalDate.MAX);
            JSONObject m = s.member(r.p("airId"), r.p("airNo"));
            StringBuilder rows = new StringBuilder();
            for (int i = s.claims.size() - 1; i >= 0; i--) {
                JSONObject c = s.claims.get(i);
                LocalDate d = LocalDate.parse(c.getString("date"));
                boolean mine = "1".equals(r.p("type")) ? a != null && CardEndpoints.owner(s, c.getString("airId"), c.getString("airNo")) == a
                        : m != null && m.getString("airNo").equals(c.getString("airNo")) && m.getString("airId").equals(c.getString("airId"));
                if (mine && !d.isBefore(from) && !d.isAfter(to)) {
                    rows.append("<tr><td>").append(d).append("</td><td>").append(esc(c.getString("airNo"))).append("</td><td>")
                            .append(esc(c.getString("remark"))).append("</td><td>").append(esc(c.getString("status")))
                            .append("</td><td><a href=\"").append(r.base).append("/upload/").append(c.getString("photo"))
                            .append("\">照片</a></td></tr>");
                }
            }
            return StubServer.page("补登记录", rows.length() == 0 ? "<p>暂无补登记录</p>"
                    : "<table><tr><th>日期</th><th>卡号</th><th>备注</th><th>状态</th><th></th></tr>" + rows + "</table>");
        });

        // the airline's claim promotion banner, if it has one
        server.on("airticket/010.lcgj", r -> {
            JSONObject airline = s.airline(r.p("airCompanyId"));
            String title = airline == null ? null : airline.getString("fillTitle");
            if (title == null) {
                return ok("").fluentPut("listTitle", "");
            }
            return ok("").fluentPut("listTitle", title).fluentPut("listTitleImg", "")
                    .fluentPut("url", r.base + "/common/001.lcgj?page=fill&airId=" + r.p("airCompanyId"));
        });
    }
}
