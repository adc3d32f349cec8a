// Part of the server stand-in: messages, feedback, common services and web pages (message/*, feedback/*, common/*, consociation/*, ...).
package com.ralrolio.lcgj.server;

import static com.ralrolio.lcgj.server.StubServer.esc;
import static com.ralrolio.lcgj.server.StubServer.ok;
import static com.ralrolio.lcgj.server.StubServer.page;
import static com.ralrolio.lcgj.server.StubServer.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.server.Store.Message;

import java.util.Arrays;
import java.util.List;

class PersonalEndpoints {
    private static final int PAGE_SIZE = 10;

    static void register(StubServer server) {
        Store s = server.store();

        // version check: no buttons, no upgrade dialog
        server.on("common/004.lcgj", r -> ok("").fluentPut("result", s.version));

        // short link for a shared url; s/<code> redirects to it
        server.on("common/005.lcgj", r -> {
            if (!r.p("url").startsWith("http")) {
                return result("0", "链接无效");
            }
            String code = Integer.toString(Integer.parseInt(s.newId()), 36);
            s.shortLinks.put(code, r.p("url"));
            return ok("").fluentPut("url", r.base + "/s/" + code);
        });

        // member benefits page of an airline level, or the airline's claim promotion (page=fill)
        server.on("common/001.lcgj", r -> {
            JSONObject airline = s.airline(r.p("airId"));
            String name = airline == null ? "" : airline.getString("airName");
            if ("fill".equals(r.p("page"))) {
                return page(name + (airline == null ? "" : airline.getString("fillTitle")),
                        "<p>活动期间提交补登申请，审核通过后可获赠里程。</p><button onclick=\"myjs.close()\">关闭</button>");
            }
            String level = s.levelName(r.p("airId"), parseInt(r.p("cardLevelId")));
            return page(name + " " + (level == null ? "" : level) + " 会员权益",
                    "<ul><li>里程累积与兑换</li><li>优先值机与登机</li><li>会员专属客服</li></ul>");
        });

        server.on("message/001.lcgj", r -> {
            List<Message> mine = messages(s, r);
            int start = Math.max(0, parseInt(r.p("start")));
            JSONArray list = new JSONArray();
            for (int i = start; i < Math.min(mine.size(), start + PAGE_SIZE); i++) {
                Message m = mine.get(i);
                list.add(new JSONObject(true).fluentPut("id", m.id).fluentPut("fid", m.fid).fluentPut("content", m.content)
                        .fluentPut("nickName", m.nickName).fluentPut("status", m.status).fluentPut("created", m.created)
                        .fluentPut("headIcon", m.headIcon));
            }
            return ok("查询成功").fluentPut("messageListDtoList", list);
        });

        // delete one message or a comma list
        server.on("message/002.lcgj", r -> {
            List<String> ids = Arrays.asList(r.p("messageId").split("\\s*,\\s*"));
            List<Message> mine = messages(s, r);
            mine.removeIf(m -> !ids.contains(m.id));
            if (mine.isEmpty()) {
                return result("0", "消息不存在");
            }
            s.messages.removeAll(mine);
            return ok("删除成功");
        });

        // mark read
        server.on("message/003.lcgj", r -> {
            for (Message m : messages(s, r)) {
                if (m.id.equals(r.p("messageId"))) {
                    m.status = "1";
                    return ok("");
                }
            }
            return result("0", "消息不存在");
        });

        // unread badge
        server.on("message/004.lcgj", r -> {
            boolean unread = false;
            for (Message m : messages(s, r)) {
                unread |= "0".equals(m.status);
            }
            return ok("").fluentPut("status", unread);
        });

        // feedback with up to 3 photos (file0..file2); the service desk acknowledges it by message
        server.on("feedback/001.lcgj", r -> {
            if (r.p("feedbackContent").isEmpty()) {
                return result("0", "请输入反馈内容");
            }
            String id = s.newId();
            JSONArray photos = new JSONArray();
            for (StubServer.Upload f : r.files.values()) {
                String name = "feedback-" + s.newId() + ".jpg";
                s.uploads.put(name, f);
                photos.add(name);
            }
            String owner = Store.owner(r.p("aid"), r.p("airId"), r.p("airNo"));
            s.feedback.add(new JSONObject(true).fluentPut("id", id).fluentPut("owner", owner)
                    .fluentPut("content", r.p("feedbackContent")).fluentPut("photos", photos).fluentPut("cdt", Store.now()));
            if (!owner.equals("/")) {
                s.addMessage(owner, id, "客服", "感谢您的反馈，我们已收到并会尽快处理。");
            }
            return ok("提交成功，感谢您的反馈");
        });

        // a feedback and the reply to it
        server.on("feedback/002.lcgj", r -> {
            JSONObject fb = null;
            for (JSONObject f : s.feedback) {
                fb = f.getString("id").equals(r.p("fid")) ? f : fb;
            }
            Message reply = null;
            for (Message m : s.messages) {
                reply = m.id.equals(r.p("id")) ? m : reply;
            }
            if (fb == null || reply == null) {
                return result("0", "反馈不存在");
            }
            return ok("").fluentPut("feedbackContent", fb.getString("content")).fluentPut("fdcdt", fb.getString("cdt"))
                    .fluentPut("messageContent", reply.content).fluentPut("mcdt", reply.created);
        });

        // card-binding gift page and its claim after a share
        server.on("consociation/007.lcgj", r -> page("绑卡有礼", "<script>var gift = "
                + JSON.toJSONString(new JSONObject(true).fluentPut("title", "绑卡有礼").fluentPut("friends", "").fluentPut("weibo", "")
                .fluentPut("url", r.base + "/consociation/007.lcgj?airId=" + r.p("airId")))
                + ";</script><p>首次绑定航空会员卡，分享活动即可领取礼品。</p>"
                + "<button onclick=\"myjs.share(JSON.stringify(gift))\">分享领取</button> <button onclick=\"myjs.close()\">关闭</button>"));
        server.on("consociation/008.lcgj", r -> {
            Store.Account a = s.account(r.p("aid"));
            if (a == null) {
                return page("绑卡有礼", "<p>请先登录</p>");
            }
            boolean first = s.gifts.add(a.aid);
            return page("绑卡有礼", first ? "<p>领取成功，礼品将发放至您的账户。</p>" : "<p>您已领取过该礼品。</p>");
        });

        // the download page behind an invitation link
        server.on("download/002.lcgj", r -> page("下载里程管家", "<p>推荐码：" + esc(r.p("rcode")) + "</p>"));

        // shop search: hot words and categories
        server.on("activity/006.lcgj", r -> {
            JSONArray hot = new JSONArray();
            for (String w : new String[]{"机票", "酒店", "租车", "里程兑换"}) {
                hot.add(new JSONObject().fluentPut("name", w));
            }
            JSONArray categories = new JSONArray();
            String[] names = {"航空活动", "优惠折扣", "联名卡", "酒店", "购物"};
            for (int i = 0; i < names.length; i++) {
                categories.add(new JSONObject(true).fluentPut("id", i + 1).fluentPut("name", names[i]));
            }
            return ok("").fluentPut("hot", new JSONObject(true).fluentPut("titleName", "热门搜索").fluentPut("hotList", hot))
                    .fluentPut("category", new JSONObject(true).fluentPut("titleName", "分类").fluentPut("categoryList", categories));
        });
        // shop list: the tickets on sale whose cities or airline hold the keyword, or those of a category
        server.on("activity/007.lcgj", r -> {
            JSONArray list = new JSONArray();
            for (JSONObject o : s.released) {
                JSONObject air = s.airline(o.getString("airId"));
                String text = o.getString("fromCity") + o.getString("toCity") + (air == null ? "" : air.getString("airName"));
                if ("ticket".equals(o.getString("kind")) && "1".equals(o.getString("state")) && (r.p("keywords").isEmpty()
                        ? r.p("categoryIds").equals(o.getString("category")) : text.contains(r.p("keywords")))) {
                    list.add(o);
                }
            }
            return ok("").fluentPut("list", list);
        });
    }

    /** The caller's messages, newest first: by aid, or by the card of a card login. */
    private static List<Message> messages(Store s, StubServer.Req r) {
        String owner = Store.owner(r.p("aid"), r.p("airId"), r.p("airNo"));
        List<Message> out = new java.util.ArrayList<>();
        for (int i = s.messages.size() - 1; i >= 0; i--) {
            if (s.messages.get(i).owner.equals(owner)) {
                out.add(s.messages.get(i));
            }
        }
        return out;
    }

    private static int parseInt(String v) {
        return v.matches("-?\\d{1,9}") ? Integer.parseInt(v) : 0;
    }
}
