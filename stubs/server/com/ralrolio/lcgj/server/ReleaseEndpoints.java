// Part of the server stand-in: the mileage market (auth-*, orderlist/*, */loot/*): signed sessions, released tickets,
// cards and recharges, each list sent DES-encrypted as the app's utils/crypto/CryptoUtils expects.
package com.ralrolio.lcgj.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class ReleaseEndpoints {
    /** The market's fixed replies: a bad request, an unknown user, an expired session. */
    private static final String BAD = "-9999", NO_USER = "-10001", EXPIRED = "-10003";

    static void register(StubServer server) {
        Store s = server.store();

        // auth-{action}-{key}-{random}: data = encrypt({mobile,...}, key+random) -> encrypt(token-mymiles-auth, key+random)
        server.on("auth-*", r -> {
            String[] part = r.path.split("-");
            if (part.length != 4) {
                return text(BAD);
            }
            String key = part[2] + part[3];
            JSONObject q = decode(r.p("data"), key);
            if (q == null) {
                return text(BAD);
            }
            if (s.byMobile(q.getString("mobile")) == null) {
                return text(NO_USER);
            }
            String token = random(s, 16), auth = random(s, 24);
            s.signed.put(auth, new String[]{token, q.getString("mobile")});
            return text(encrypt(token + "-mymiles-" + auth, key));
        });

        // orderlist/{action}-{mylist|list|detail}-{auth}: the user's tickets by state, the tickets on sale, one ticket
        server.on("orderlist/*", r -> {
            String[] part = r.path.substring("orderlist/".length()).split("-", 3);
            return part.length == 3 ? answer(s, part[2], r.p("data"), "ticket", part[1]) : text(BAD);
        });

        // {random}/loot/{card|recharge}/{list|market|detail}/{random}, the auth code in "water"
        server.on("*/loot/*/*/*", r -> {
            String[] part = r.path.split("/");
            String method = "list".equals(part[3]) ? "mylist" : "market".equals(part[3]) ? "list" : part[3];
            return answer(s, r.p("water"), r.p("data"), part[2], method);
        });
    }

    private static Object answer(Store s, String auth, String data, String kind, String method) throws Exception {
        String[] session = s.signed.get(auth);
        if (session == null) {
            return text(EXPIRED);
        }
        JSONObject q = decode(data, session[0]);
        if (q == null || !session[1].equals(q.getString("mobile"))) {
            return text(BAD);
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : s.released) {
            boolean mine = session[1].equals(o.getString("mobile"));
            if (!kind.equals(o.getString("kind"))) {
                continue;
            }
            if ("detail".equals(method) ? mine && o.getString("id").equals(q.getString("id"))
                    : "mylist".equals(method) ? mine && q.getString("type") != null && q.getString("type").equals(o.getString("state"))
                    : "1".equals(o.getString("state")) && !mine) {
                found.add(o);
            }
        }
        if ("detail".equals(method)) {
            return found.isEmpty() ? text(BAD) : text(encrypt(JSON.toJSONString(found.get(0)), session[0]));
        }
        found.sort((a, b) -> b.getString("cdt").compareTo(a.getString("cdt")));
        int size = q.getIntValue("pageSize") > 0 ? q.getIntValue("pageSize") : Math.max(1, found.size()), page = Math.max(1, q.getIntValue("page"));
        JSONArray list = new JSONArray();
        list.addAll(found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)));
        boolean more = page * size < found.size();
        JSONObject out = new JSONObject(true).fluentPut("list", list).fluentPut("hasNextPage", more)
                .fluentPut("nextPage", more ? page + 1 : page);
        return text(encrypt(out.toJSONString(), session[0]));
    }

    private static StubServer.Raw text(String body) {
        return new StubServer.Raw(200, "text/plain;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8), null);
    }

    private static String random(Store s, int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) {
            sb.append("abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(s.random.nextInt(56)));
        }
        return sb.toString();
    }

    private static JSONObject decode(String data, String key) {
        try {
            return JSON.parseObject(new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data)),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static String encrypt(String text, String key) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** DES/ECB/PKCS5 with the key's first 8 bytes, as the app's CryptoUtils. */
    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(Arrays.copyOf(raw, Math.max(8, raw.length)))));
        return c;
    }
}
