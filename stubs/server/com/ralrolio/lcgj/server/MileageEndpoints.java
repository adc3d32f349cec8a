// Part of the server stand-in: mileage records, statements and expiring miles (mileInfo/*).
package com.ralrolio.lcgj.server;

import static com.ralrolio.lcgj.server.StubServer.ok;
import static com.ralrolio.lcgj.server.StubServer.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MileageEndpoints {

    static void register(StubServer server) {
        Store s = server.store();

        // records of one type (showType) in a date range
        server.on("mileInfo/002.lcgj", r -> {
            JSONObject m = s.member(r.p("airId"), r.p("airNo"));
            JSONObject ask = gate(s, r, m);
            if (ask != null) {
                return ask;
            }
            String type = r.p("showType");
            boolean all = type.equals(s.airline(r.p("airId")).getString("allType"));
            LocalDate from = date(r.p("beginDate"), LocalDate.MIN), to = date(r.p("endDate"), LocalDate.MAX);
            JSONArray list = new JSONArray();
            for (JSONObject rec : records(m)) {
                LocalDate d = LocalDate.parse(rec.getString("date"));
                if ((all || type.equals(rec.getString("type"))) && !d.isBefore(from) && !d.isAfter(to)) {
                    list.add(rec);
                }
            }
            return ok("查询成功").fluentPut("udt", udt(s, m)).fluentPut("list", list);
        });

        // miles expiring at the end of year/month
        server.on("mileInfo/003.lcgj", r -> {
            JSONObject m = s.member(r.p("airId"), r.p("airNo"));
            JSONObject ask = gate(s, r, m);
            if (ask != null) {
                return ask;
            }
            if (!r.p("year").matches("\\d{4}") || !r.p("month").matches("0?[1-9]|1[0-2]")) {
                return result("0", "请选择年月");
            }
            LocalDate month = LocalDate.of(Integer.parseInt(r.p("year")), Integer.parseInt(r.p("month")), 1);
            int ahead = (int) ChronoUnit.MONTHS.between(LocalDate.now().withDayOfMonth(1), month);
            return ok("查询成功").fluentPut("udt", udt(s, m))
                    .fluentPut("resultExpireDate", month.withDayOfMonth(month.lengthOfMonth()).toString())
                    .fluentPut("resultExpireMile", String.valueOf(expiring(m, ahead)));
        });

        // the monthly statement (date = yyyyMM), built from the records signed "miles"
        server.on("mileInfo/001.lcgj", r -> {
            JSONObject m = s.member(r.p("airId"), r.p("airNo"));
            JSONObject ask = gate(s, r, m);
            if (ask != null) {
                return ask;
            }
            String date = r.p("date").replaceAll("\\D", "");
            if (date.length() < 6) {
                return result("0", "请选择账单月份");
            }
            LocalDate begin = LocalDate.of(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)), 1);
            LocalDate end = begin.withDayOfMonth(begin.lengthOfMonth());
            int later = 0, earned = 0, used = 0, grading = 0;
            JSONArray list = new JSONArray();
            List<JSONObject> recs = records(m);
            for (int i = recs.size() - 1; i >= 0; i--) {
                JSONObject rec = recs.get(i);
                LocalDate d = LocalDate.parse(rec.getString("date"));
                int miles = rec.getIntValue("miles");
                if (!d.isBefore(begin)) {
                    later += miles;
                }
                if (d.isBefore(begin) || d.isAfter(end)) {
                    continue;
                }
                earned += Math.max(miles, 0);
                used += Math.max(-miles, 0);
                grading += rec.getIntValue("gradMile");
                list.add(new JSONObject(true).fluentPut("time", d.toString()).fluentPut("activityRecord", rec.getString("desc"))
                        .fluentPut("gradLeg", String.valueOf(rec.getIntValue("gradLeg")))
                        .fluentPut("gradMile", String.valueOf(rec.getIntValue("gradMile")))
                        .fluentPut("consumption", String.valueOf(Math.max(-miles, 0)))
                        .fluentPut("userMile", String.valueOf(Math.max(miles, 0))));
            }
            int initial = m.getIntValue("mile") - later;
            return ok("查询成功").fluentPut("beginDate", begin.toString()).fluentPut("endDate", end.toString())
                    .fluentPut("initialMile", String.valueOf(initial)).fluentPut("accumulateMile", String.valueOf(earned))
                    .fluentPut("gradingMile", String.valueOf(grading)).fluentPut("consumptionMile", String.valueOf(used))
                    .fluentPut("endMile", String.valueOf(initial + earned - used)).fluentPut("list", list);
        });
    }

    /** Null when the member's records may be read; otherwise the answer (no card, captcha, password). */
    private static JSONObject gate(Store s, StubServer.Req r, JSONObject m) {
        if (m == null) {
            return result("0", "未找到该会员卡");
        }
        JSONObject ask = CardEndpoints.captcha(s, r, m.getString("airId"));
        return ask != null ? ask : CardEndpoints.check(s, m);
    }

    private static String udt(Store s, JSONObject m) {
        Store.Card c = CardEndpoints.boundCard(s, m.getString("airId"), m.getString("airNo"));
        return c != null && c.udt != null ? c.udt : Store.now();
    }

    /**
     * The member's records, newest first. A record is dated "ago" months back on "day" (never after
     * today); "$date" values become that date, and "date" is added.
     */
    static List<JSONObject> records(JSONObject m) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray recs = m.getJSONArray("records");
        LocalDate today = LocalDate.now();
        for (int i = 0; recs != null && i < recs.size(); i++) {
            JSONObject rec = recs.getJSONObject(i);
            LocalDate month = today.withDayOfMonth(1).minusMonths(rec.getIntValue("ago"));
            LocalDate d = month.withDayOfMonth(Math.max(1, Math.min(rec.getIntValue("day"), month.lengthOfMonth())));
            d = d.isAfter(today) ? today : d;
            JSONObject row = new JSONObject(true);
            for (Map.Entry<String, Object> e : rec.entrySet()) {
                if (!e.getKey().equals("ago") && !e.getKey().equals("day")) {
                    row.put(e.getKey(), "$date".equals(e.getValue()) ? d.toString() : e.getValue());
                }
            }
            row.put("date", d.toString());
            out.add(row);
        }
        out.sort((a, b) -> b.getString("date").compareTo(a.getString("date")));
        return out;
    }

    /** Miles expiring at the end of the month that is monthsAhead from now. */
    static int expiring(JSONObject m, int monthsAhead) {
        int sum = 0;
        JSONArray list = m.getJSONArray("expiring");
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.getJSONObject(i).getIntValue("in") == monthsAhead) {
                sum += list.getJSONObject(i).getIntValue("miles");
            }
        }
        return sum;
    }

    /** Dates as the app sends them: y-m-d with any separators, or yyyyMMdd; empty gives dflt. */
    static LocalDate date(String s, LocalDate dflt) {
        String[] p = s.replaceAll("^\\D+", "").split("\\D+");
        if (p.length == 1 && p[0].length() == 8) {
            p = new String[]{p[0].substring(0, 4), p[0].substring(4, 6), p[0].substring(6)};
        }
        if (p.length < 3) {
            return dflt;
        }
        // lenient: month 0 is the December before
        return LocalDate.of(Integer.parseInt(p[0]), 1, 1).plusMonths(Integer.parseInt(p[1]) - 1L).plusDays(Integer.parseInt(p[2]) - 1L);
    }
}
