// Part of the server stand-in: the pages and searches of the older (ui) screens that are not under json/: the
// mileage calculator (mileage/search.cas), the merchant pages (shop/brand.html), the settings' about and introduction
// pages, the booking page and the Baidu LBS cloud search of a merchant's outlets (geosearch/v3/nearby).
// Outlets and places: ui-offers.json.
package com.ralrolio.lcgj.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class UiOfferEndpoints {
    static final String DATA_FILE = "stubs/server/ui-offers.json";

    static void register(StubServer server) throws IOException {
        JSONObject d = load();
        JSONObject stores = UiStore.load().data;

        server.on("mileage/search.cas", r -> {
            JSONArray from = d.getJSONObject("places").getJSONArray(r.p("oirgination"));
            JSONArray to = d.getJSONObject("places").getJSONArray(r.p("destination"));
            String names = URLDecoder.decode(r.p("starAddress"), "UTF-8") + " — " + URLDecoder.decode(r.p("arriveAddress"), "UTF-8");
            if (from == null || to == null) {
                return StubServer.page(names, "<p>暂无该航线的里程数据</p>");
            }
            long km = Math.round(metres(from.getDoubleValue(1), from.getDoubleValue(0), to.getDoubleValue(1), to.getDoubleValue(0)) / 1000);
            return StubServer.page(names, "<p id=\"distance\">航距 " + km + " 公里</p><p id=\"miles\">" + StubServer.esc(r.p("airlineCode"))
                    + " 经济舱单程可累积 " + km + " 公里里程</p>");
        });
        server.on("shop/brand.html", r -> {
            for (Object o : stores.getJSONArray("stores")) {
                JSONObject st = (JSONObject) o;
                if (st.getString("shopGroupId").equals(r.p("shopGroupId"))) {
                    return StubServer.page(st.getString("name"), "<p>" + StubServer.esc(st.getString("discount")) + "</p><p>"
                            + StubServer.esc(st.getString("address")) + "</p>");
                }
            }
            return StubServer.notFound();
        });
        // the pages that the settings' "about" and "business cooperation" rows open
        server.on("more_about_gj.html", r -> StubServer.page("关于里程管家", "<p>里程管家：一个应用管理多家航空公司的会员卡与里程。</p>"));
        server.on("more_market_cooperation.html", r -> StubServer.page("商务合作", "<p>商务合作请致电 400-000-0000。</p>"));
        server.on("reservation.html", r -> StubServer.page("立即预订", "<p>国内、国际航班预订，会员可用里程兑换机票。</p>"));
        server.on("introduction_android2.1.html", r -> StubServer.page("功能介绍", "<p>2.1 版：会员卡、里程、活动与商户优惠。</p>"));
        // the test screen ui.MainActivity asks the older v2 path of the same search
        StubServer.Endpoint nearby = r -> {
            String[] at = r.p("location").split(",");
            if (at.length != 2 || r.p("geotable_id").isEmpty()) {
                return new JSONObject(true).fluentPut("status", "2").fluentPut("message", "参数错误");
            }
            double lng = Double.parseDouble(at[0]), lat = Double.parseDouble(at[1]);
            // filter "shop_group_id:S1,S1|shop_status:2,2": a value range per field ("|" may come as %7c).
            String group = "", status = "";
            for (String f : r.p("filter").split("\\||%7[cC]")) {
                String[] kv = f.split(":");
                if (kv.length == 2 && kv[0].equals("shop_group_id")) {
                    group = kv[1].split(",")[0];
                } else if (kv.length == 2 && kv[0].equals("shop_status")) {
                    status = kv[1].split(",")[0];
                }
            }
            List<JSONObject> found = new ArrayList<>();
            // The Baidu LBS nearby search only returns points within a search radius, but this
            // stub reads no radius, so every outlet that passes the filter is returned, at any
            // distance.
            for (Object o : d.getJSONArray("outlets")) {
                JSONObject st = (JSONObject) o;
                if ((group.isEmpty() || group.equals(st.getString("shopGroupId"))) && (status.isEmpty() || status.equals(st.getString("status")))) {
                    found.add(st);
                }
            }
            found.sort(Comparator.comparingDouble(st -> metres(lng, lat, st.getDoubleValue("lng"), st.getDoubleValue("lat"))));
            int size = r.p("page_size").isEmpty() ? 10 : Integer.parseInt(r.p("page_size"));
            int from = Math.min(found.size(), size * (r.p("page_index").isEmpty() ? 0 : Integer.parseInt(r.p("page_index"))));
            JSONArray contents = new JSONArray();
            for (JSONObject st : found.subList(from, Math.min(found.size(), from + size))) {
                JSONArray location = new JSONArray();
                location.add(st.getString("lng"));
                location.add(st.getString("lat"));
                contents.add(new JSONObject(true).fluentPut("title", st.get("title")).fluentPut("address", st.get("address"))
                        .fluentPut("tel", st.get("tel")).fluentPut("location", location)
                        .fluentPut("distance", Math.round(metres(lng, lat, st.getDoubleValue("lng"), st.getDoubleValue("lat")))));
            }
            return new JSONObject(true).fluentPut("status", "0").fluentPut("total", String.valueOf(found.size())).fluentPut("contents", contents);
        };
        server.on("geosearch/v3/nearby", nearby);
        server.on("geosearch/v2/nearby", nearby);
    }

    /** Metres between two points (longitude, latitude) on a sphere. */
    static double metres(double lng1, double lat1, double lng2, double lat2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JSONObject load() throws IOException {
        InputStream in = UiOfferEndpoints.class.getResourceAsStream("/ui-offers.json");
        try (InputStream i = in != null ? in : new FileInputStream(DATA_FILE)) {
            return JSON.parseObject(new String(i.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
