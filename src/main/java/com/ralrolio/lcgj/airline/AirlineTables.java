/*
 * Static lookup tables that turn airline ids, membership-level codes, certificate and gender
 * codes, and integer order statuses into display strings or Android resource ids. Each method
 * builds a fresh HashMap on every call and returns the value for one key, so nothing is shared
 * between calls except the public static arrays. The level helpers depend on levelNames by
 * position: index i stands for level code 13 - i. Reordering that array therefore changes
 * getLevelTitle, getLevelThreshold and getLevelSegment together.
 */
package com.ralrolio.lcgj.airline;

import android.content.Context;
import android.content.res.Resources;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AirlineTables {

    /**
     * Parallel to airIds by index: logo22 pairs with id "3", logo24 with "1", logo23 with "2",
     * logo72 with "4", logo82 with "5".
     */
    public static int[] airlineLogos = {
            R.mipmap.logo22,
            R.mipmap.logo24,
            R.mipmap.logo23,
            R.mipmap.logo72,
            R.mipmap.logo82
    };

    /**
     * Ids in the same order as airlineLogos. Index 0 is "3", which getAirlineCode turns into "CA"
     * and getAirlineLogoRes turns into logo22, matching airlineLogos[0]. For index 4 ("5"), the
     * array holds logo82, but getAirlineLogoRes has no "5" key and returns null.
     */
    public static String[] airIds = {
            "3",
            "1",
            "2",
            "4",
            "5"
    };

    /**
     * Twenty Chinese display names, against only five entries in airIds, so the shown code ties no
     * index here to an id.
     */
    public static String[] airlineNames = new String[]{
            "中国国际航空",
            "中国南方航空",
            "中国东方航空",
            "海南航空",
            "加拿大航空",
            "法国航空",
            "荷兰皇家航空",
            "意大利航空",
            "全日空航空",
            "国泰航空",
            "英国航空",
            "达美航空",
            "阿联酋航空",
            "阿提哈德航空",
            "夏威夷航空",
            "伊比利亚航空",
            "新加坡航空",
            "维珍大西洋航空",
            "美国联合航空",
            "大韩航空"
    };

    /**
     * Eight Chinese place-value labels, running from ones up to tens of millions.
     */
    public static String[] chineseUnits = new String[]{"一", "十", "百", "千", "万", "十万", "百万", "千万"};
    public static String[] genderCodes = new String[]{"M", "F"};
    public static int[] genderValues = new int[]{2, 1};
    public static String[] certTypeNames = new String[]{"ID Card", "HK_Macao_Permit", "Officer_Certification", "Ordinary_Passport", "Others"};
    /**
     * Its single entry "1" is the key that getCertTypeName resolves to its first certificate name.
     */
    public static String[] defaultCertCodes = {"1"};
    public static String[] certTypeCodes = new String[]{"IDCRD", "PASPRT", "MILIDCRD", "EXTENTPRMT", "OTHS"};
    public static String[] mailCodes = new String[]{"EML", "PST", "NON"};
    /**
     * Position encodes the level code: index 0 is code "13" and index 5 is code "8".
     * getLevelTitle, getLevelThreshold and getLevelSegment all rely on this order, so insert or
     * move entries only together with their maps.
     */
    public static String[] levelNames = new String[]{"Junior", "Normal", "Silver", "Gold", "Platinum", "Lifetime Platinum"};
    public static String[] languageCodes = new String[]{"CN", "EN"};
    public static String[] statusCodes = new String[]{"O", "I", "X"};
    public static String[] benefitCategories = new String[]{"航空活动", "优惠折扣", "联名卡", "航空积分", "酒店", "租车", "购物", "生活"};

    /**
     * The int is turned into a decimal string ("" + 14 gives "14") so it can share keys with
     * getCardImages. Codes 1 through 23 each resolve through the Context's Resources, and several
     * codes share the same tier string. Any other number returns null. Every call reads all 23
     * strings again.
     */
    public static String getLevelName(Context context, int levelName) {
        Map<String, String> map = new HashMap<>();
        Resources resources = context.getResources();

        map.put("1", resources.getString(R.string.gold_member));
        map.put("2", resources.getString(R.string.gold_member));
        map.put("3", resources.getString(R.string.silver_member));
        map.put("14", resources.getString(R.string.platinum_member));
        map.put("4", resources.getString(R.string.platinum_member));
        map.put("5", resources.getString(R.string.gold_member));
        map.put("6", resources.getString(R.string.silver_member));
        map.put("7", resources.getString(R.string.ordinary));
        map.put("8", resources.getString(R.string.lifetime_platinum_member));
        map.put("9", resources.getString(R.string.lifetime_platinum_member));
        map.put("10", resources.getString(R.string.platinum_member));
        map.put("11", resources.getString(R.string.gold_member));
        map.put("12", resources.getString(R.string.silver_member));
        map.put("13", resources.getString(R.string.normal_member));
        map.put("15", resources.getString(R.string.flight));
        map.put("16", resources.getString(R.string.silver_member));
        map.put("17", resources.getString(R.string.gold_member));
        map.put("18", resources.getString(R.string.platinum_member));
        map.put("19", resources.getString(R.string.platinum_member));

        map.put("20", resources.getString(R.string.egret_gold_card));
        map.put("21", resources.getString(R.string.egret_gold_card));
        map.put("22", resources.getString(R.string.egret_silver_card));
        map.put("23", resources.getString(R.string.egret_card));

        return map.get("" + levelName);
    }

    /**
     * Uses the same level codes 1 through 23 as getLevelName, so a code picks both a card image
     * and a tier label. A new map is returned on each call, and a caller that changes it affects
     * only its own copy.
     */
    public static Map<String, Integer> getCardImages() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("1", R.mipmap.card_cz3);
        map.put("2", R.mipmap.card_cz2);
        map.put("3", R.mipmap.card_cz1);
        map.put("14", R.mipmap.card_mu4);
        map.put("4", R.mipmap.card_mu3);
        map.put("5", R.mipmap.card_mu2);
        map.put("6", R.mipmap.card_mu1);
        map.put("7", R.mipmap.card_mu0);
        map.put("8", R.mipmap.card_ca5);
        map.put("9", R.mipmap.card_ca4);
        map.put("10", R.mipmap.card_ca3);
        map.put("11", R.mipmap.card_ca2);
        map.put("12", R.mipmap.card_ca1);
        map.put("13", R.mipmap.card_ca0);
        map.put("15", R.mipmap.card_hu0);
        map.put("16", R.mipmap.card_hu1);
        map.put("17", R.mipmap.card_hu2);
        map.put("18", R.mipmap.card_hu3);
        map.put("19", R.mipmap.card_hu4);

        map.put("20", R.mipmap.card_mf3);
        map.put("21", R.mipmap.card_mf2);
        map.put("22", R.mipmap.card_mf1);
        map.put("23", R.mipmap.card_mf0);
        return map;
    }

    /**
     * Applies the position rule in reverse. "13" gives levelNames[0] ("Junior") and "8" gives
     * levelNames[5] ("Lifetime Platinum"). Codes outside 8 to 13, and null, give null.
     */
    public static String getLevelTitle(String levelCode) {
        Map<String, String> map = new HashMap<>();
        map.put("13", levelNames[0]);
        map.put("12", levelNames[1]);
        map.put("11", levelNames[2]);
        map.put("10", levelNames[3]);
        map.put("9", levelNames[4]);
        map.put("8", levelNames[5]);
        return map.get(levelCode);
    }

    /**
     * Covers ids "1" to "5", the same id set used by getAirlineNameRes and getAirlineBannerRes.
     * Any other id returns null.
     */
    public static String getAirlineCode(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("1", "CZ");
        map.put("2", "MU");
        map.put("3", "CA");
        map.put("4", "HU");
        map.put("5", "MF");
        return map.get(id);
    }

    public static Integer getAirlineNameRes(String id) {
        Map<String, Integer> map = new HashMap<>();
        map.put("1", R.string.cz_aviation);
        map.put("2", R.string.mu_aviation);
        map.put("3", R.string.ca_aviation);
        map.put("4", R.string.hu_aviation);
        map.put("5", R.string.mf_aviation);
        return map.get(id);
    }

    /**
     * Only ids "1" to "4" have logos, so callers must handle a null result for "5" or any unknown
     * id.
     */
    public static Integer getAirlineLogoRes(String id) {
        Map<String, Integer> map = new HashMap<>();
        map.put("1", R.mipmap.logo24);
        map.put("2", R.mipmap.logo23);
        map.put("3", R.mipmap.logo22);
        map.put("4", R.mipmap.logo72);
        return map.get(id);
    }

    /**
     * Accepts ids up to "21", a wider range than the other airline maps. Ids "5", "8" and "20"
     * share default_logo2, and anything outside 1 to 21 returns null.
     */
    public static Integer getAirlineIconRes(String id) {
        Map<String, Integer> map = new HashMap<>();
        map.put("1", R.mipmap.icon_cz);
        map.put("2", R.mipmap.icon_mu);
        map.put("3", R.mipmap.icon_ca);
        map.put("4", R.mipmap.icon_hu);
        map.put("5", R.mipmap.default_logo2);
        map.put("6", R.mipmap.icon_ac);
        map.put("7", R.mipmap.icon_kl);
        map.put("8", R.mipmap.default_logo2);
        map.put("9", R.mipmap.icon_nh);
        map.put("10", R.mipmap.icon_cx);
        map.put("11", R.mipmap.icon_ba);
        map.put("12", R.mipmap.icon_dl);
        map.put("13", R.mipmap.icon_ek);
        map.put("14", R.mipmap.icon_ey);
        map.put("15", R.mipmap.icon_ha);
        map.put("16", R.mipmap.icon_ib);
        map.put("17", R.mipmap.icon_sq);
        map.put("18", R.mipmap.icon_vs);
        map.put("19", R.mipmap.icon_ua);
        map.put("20", R.mipmap.default_logo2);
        map.put("21", R.mipmap.icon_af);
        return map.get(id);
    }

    public static Integer getAirlineBannerRes(String id) {
        Map<String, Integer> map = new HashMap<>();
        map.put("1", R.mipmap.logo119);
        map.put("2", R.mipmap.logo121);
        map.put("3", R.mipmap.logo118);
        map.put("4", R.mipmap.logo120);
        map.put("5", R.mipmap.logo122);
        return map.get(id);
    }

    /**
     * Input that StringUtils.isEmpty treats as empty gives "" instead of null. Ids "1" to "3" give
     * Chinese certificate names, and any other id gives null.
     */
    public static String getCertTypeName(String id) {
        if (StringUtils.isEmpty(id)) return "";
        Map<String, String> map = new HashMap<>();

        map.put("1", "身份证");
        map.put("2", "普通护照");
        map.put("3", "其他");

        return map.get(id);
    }

    /**
     * Inverse of getCertTypeName over the same three pairs, so
     * getCertTypeCode(getCertTypeName("2")) returns "2". Unknown names give null, and empty names
     * give "".
     */
    public static String getCertTypeCode(String name) {
        if (StringUtils.isEmpty(name)) return "";
        Map<String, String> map = new HashMap<>();

        map.put("身份证", "1");
        map.put("普通护照", "2");
        map.put("其他", "3");

        return map.get(name);
    }

    /**
     * Maps "M" and "F" to Chinese labels, and getGenderCode maps them back. In both directions,
     * empty input gives "" and any other value gives null.
     */
    public static String getGenderName(String name) {
        if (StringUtils.isEmpty(name)) return "";
        Map<String, String> map = new HashMap<>();

        map.put("M", "男");
        map.put("F", "女");

        return map.get(name);
    }

    public static String getGenderCode(String code) {
        if (StringUtils.isEmpty(code)) return "";
        Map<String, String> map = new HashMap<>();

        map.put("男", "M");
        map.put("女", "F");

        return map.get(code);
    }

    /**
     * Accepts either a level name or a level code. A name is resolved to the threshold of the next
     * level up. For example, "Silver" is found at i = 2, so j = 3 and the key is 13 - 3 = "10",
     * giving 80000. "Lifetime Platinum" (i = 5) has no next level, so j stays 5 and the key is
     * "8", giving 1000000, the same result as "Platinum".
     */
    public static int getLevelThreshold(String level) {
        Map<String, Integer> multiplier = new HashMap<>();
        multiplier.put("13", 0);
        multiplier.put("12", 20000);
        multiplier.put("11", 40000);
        multiplier.put("10", 80000);
        multiplier.put("9", 160000);
        multiplier.put("8", 1000000);
        for (int i = 0; i < levelNames.length; ++i) {
            if (levelNames[i].equals(level)) {
                int j = i + 1;
                if (j == levelNames.length) j = i;
                // Looks up the code of the level at j, using the same 13 - index rule that
                // getLevelTitle applies.
                return multiplier.get("" + (13 - j));
            }
        }
        // Handles a raw code. For example, "11" returns 40000. A value that is neither a name nor
        // a mapped code makes get return null, which fails when unboxed to int.
        return multiplier.get(level);
    }

    /**
     * Uses the same name-or-code resolution as getLevelThreshold but with a different table. For
     * example, "Silver" leads to key "10", which gives 40, and code "12" gives 15. The input must
     * be a listed name or a code from "8" to "13".
     */
    public static int getLevelSegment(String level) {
        Map<String, Integer> multiplier = new HashMap<>();
        multiplier.put("13", 0);
        multiplier.put("12", 15);
        multiplier.put("11", 25);
        multiplier.put("10", 40);
        multiplier.put("9", 90);
        multiplier.put("8", 100);
        for (int i = 0; i < levelNames.length; ++i) {
            if (levelNames[i].equals(level)) {
                int j = i + 1;
                if (j == levelNames.length) j = i;
                return multiplier.get("" + (13 - j));
            }
        }
        return multiplier.get(level);
    }

    /**
     * The status must be 0 through 11; otherwise the null from get fails when unboxed to the int
     * return type. Statuses 5 and 8 resolve to the same waiting_ticket string.
     */
    public static int getOrderStatusRes(int status) {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, R.string.check_pending);
        map.put(1, R.string.audit_failure);
        map.put(2, R.string.waiting_for_orders);
        map.put(3, R.string.waiting_payment);
        map.put(4, R.string.order_cancel);
        map.put(5, R.string.waiting_ticket);
        map.put(6, R.string.order_for_refund);
        map.put(7, R.string.order_refund_completion);
        map.put(8, R.string.waiting_ticket);
        map.put(9, R.string.wait_for_confirmation);
        map.put(10, R.string.completed);
        map.put(11, R.string.is_refund);
        return map.get(status);
    }

    /**
     * Same contract as getOrderStatusRes for statuses 0 to 11. Some pairs share a string: 6 and 7
     * both give order_for_refund, and 8 and 11 both give order_failure.
     */
    public static int getReceivingStatusRes(int status) {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, R.string.check_pending);
        map.put(1, R.string.receiving_failure);
        map.put(2, R.string.receiving_success);
        map.put(3, R.string.order_cancel);
        map.put(4, R.string.no_assignee_is_added);
        map.put(5, R.string.not_ticket);
        map.put(6, R.string.order_for_refund);
        map.put(7, R.string.order_for_refund);
        map.put(8, R.string.order_failure);
        map.put(9, R.string.wait_for_confirmation);
        map.put(10, R.string.completed);
        map.put(11, R.string.order_failure);
        return map.get(status);
    }

    /**
     * Statuses 5 and 11 both give unshipped_out_card, and 9 and 10 both give completed. Values
     * outside 0 to 11 fail on unboxing.
     */
    public static int getUnshippedStatusRes(int status) {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, R.string.check_pending);
        map.put(1, R.string.audit_failure);
        map.put(2, R.string.waiting_for_orders);
        map.put(3, R.string.waiting_payment);
        map.put(4, R.string.order_cancel);
        map.put(5, R.string.unshipped_out_card);
        map.put(6, R.string.is_refund);
        map.put(7, R.string.order_refund_completion);
        map.put(8, R.string.unshipped_collected_card);
        map.put(9, R.string.completed);
        map.put(10, R.string.completed);
        map.put(11, R.string.unshipped_out_card);
        return map.get(status);
    }

    /**
     * Statuses 0 and 5 both give check_pending, and 6 and 8 both give failure. The valid range is
     * 0 to 11.
     */
    public static int getTicketStatusRes(int status) {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, R.string.check_pending);
        map.put(1, R.string.receiving_failure);
        map.put(2, R.string.receiving_success);
        map.put(3, R.string.order_cancel);
        map.put(4, R.string.unshipped_out_card);
        map.put(5, R.string.check_pending);
        map.put(6, R.string.failure);
        map.put(7, R.string.pending_confirm);
        map.put(8, R.string.failure);
        map.put(9, R.string.completed);
        map.put(10, R.string.completed);
        map.put(11, R.string.trading_closed);
        return map.get(status);
    }

    /**
     * The valid range here is only 0 to 9, and statuses 7 and 8 both give completed.
     */
    public static int getPendingStatusRes(int status) {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, R.string.check_pending);
        map.put(1, R.string.audit_failure);
        map.put(2, R.string.waiting_for_orders);
        map.put(3, R.string.waiting_payment);
        map.put(4, R.string.order_cancel);
        map.put(5, R.string.pending_recharge);
        map.put(6, R.string.pending_confirm);
        map.put(7, R.string.completed);
        map.put(8, R.string.completed);
        map.put(9, R.string.order_refund_completion);
        return map.get(status);
    }

    /**
     * The valid range is 0 to 8. Statuses 6 and 7 both give completed, and only 8 gives failure.
     */
    public static int getRechargeStatusRes(int status) {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, R.string.check_pending);
        map.put(1, R.string.receiving_failure);
        map.put(2, R.string.receiving_success);
        map.put(3, R.string.order_cancel);
        map.put(4, R.string.pending_recharge);
        map.put(5, R.string.pending_confirm);
        map.put(6, R.string.completed);
        map.put(7, R.string.completed);
        map.put(8, R.string.failure);
        return map.get(status);
    }

    /**
     * Statuses 0 and 5 both give order_pending_approval, 6 and 8 both give
     * trading_closed_order_failed, and 9 and 10 both give order_completed. The valid range is 0 to
     * 11.
     */
    public static int getApprovalStatusRes(int status) {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, R.string.order_pending_approval);
        map.put(1, R.string.trading_closed_order_grad_failure);
        map.put(2, R.string.order_pending_payment);
        map.put(3, R.string.trading_closed_order_cancel);
        map.put(4, R.string.order_waiting_for_the_card);
        map.put(5, R.string.order_pending_approval);
        map.put(6, R.string.trading_closed_order_failed);
        map.put(7, R.string.order_pending_confirmation);
        map.put(8, R.string.trading_closed_order_failed);
        map.put(9, R.string.order_completed);
        map.put(10, R.string.order_completed);
        map.put(11, R.string.trading_closed_order_for_locking);
        return map.get(status);
    }

    /**
     * Follows getApprovalStatusRes for 0 to 3 and then diverges. Status 4 gives the recharge wait
     * string, and 6 and 7 both give order_completed. The valid range is 0 to 8.
     */
    public static int getRechargeApprovalStatusRes(int status) {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(0, R.string.order_pending_approval);
        map.put(1, R.string.trading_closed_order_grad_failure);
        map.put(2, R.string.order_pending_payment);
        map.put(3, R.string.trading_closed_order_cancel);
        map.put(4, R.string.order_waiting_for_the_recharge);
        map.put(5, R.string.order_pending_confirmation);
        map.put(6, R.string.order_completed);
        map.put(7, R.string.order_completed);
        map.put(8, R.string.trading_closed_order_failed);
        return map.get(status);
    }
}
