/*
 * Maps the server's field and channel codes to Chinese display labels, keeps code lists whose
 * positions line up across arrays, and answers CA tier questions. getCardLevel turns a CA level
 * number into a tier name, while getLevelMileage and getSegment take a tier name, find its
 * position in primaryTierNameCode and look up the requirement for the next tier up. Each method
 * builds a fresh HashMap on every call and shares no state besides the static arrays.
 */
package com.ralrolio.lcgj.common;

import com.ralrolio.lcgj.R;

import java.util.HashMap;
import java.util.Map;

public class ConstantParams {
	// 通用参数
    public static final String BEGINDATE="1990-01-01";

    /**
     * Each code constant pairs with a _msg label; Debit shows as "-" and Credit as "+".
     */
    public static final String Debit="Debit";
    public static final String Debit_msg="-";
    public static final String Credit="Credit";
    public static final String Credit_msg="+";

    //Qualification and Non-Qualification miles/points
    //定级里程和可消费里程
    public static final String Regular_Qual_Points="Regular Qual Points";
    public static final String Regular_Qual_Points_msg="定级里程";
    public static final String Regular_Non_Qual_Points="Regular Non Qual Points";
    public static final String Regular_Non_Qual_Points_msg="可消费里程";
    public static final String Lifetime_Platinum_Points="Lifetime Platinum Points";
    public static final String Lifetime_Platinum_Points_msg="国航终身定级里程";
    /**
     * Mileage update responses name values Point 1 to Point 4; their labels match the regular,
     * segment and lifetime point labels above.
     */
    public static final String MileageUpdate_Regular_Qual_Points="Point 1 Value";
    public static final String MileageUpdate_Regular_Qual_Points_msg="定级里程";
    public static final String MileageUpdate_Flight_Segments_Qual_Points="Point 2 Value";
    public static final String MileageUpdate_Flight_Segments_Qual_Points_msg="定级航段";
    public static final String MileageUpdate_Regular_Non_Qual_Points="Point 3 Value";
    public static final String MileageUpdate_Regular_Non_Qual_Points_msg="可消费里程";
    public static final String MileageUpdate_Lifetime_Platinum_Points="Point 4 Value";
    public static final String MileageUpdate_Lifetime_Platinum_Points_msg="国航终身定级里程";

    //Flight Segments Qual Points 定级航段
    public static final String Flight_Segments_Qual_Points="Flight Segments Qual Points";
    public static final String Flight_Segments_Qual_Points_msg="定级航段";

    public static final String Flight_Mileage="Flight Mileage";
    public static final String Flight_Mileage_msg="飞行";
    public static final String Extra_Mileage="Extra Mileage";
    public static final String Extra_Mileage_msg="额外";
    public static final String Promotion_Mileage="Promotion Mileage";
    public static final String Promotion_Mileage_msg="促销";
    public static final String Non_Air_Mileage="Non Air Mileage";
    public static final String Non_Air_Mileage_msg="非航";

    public static final String web="WEB";
    public static final String web_msg="网上（知音商城）";
    public static final String ivr="IVR";
    public static final String ivr_msg="IV";
    public static final String sms="SMS";
    public static final String sms_msg="短信";
    public static final String mob="MOB";
    public static final String mob_msg="手机服务";
    public static final String off="OFF";
    public static final String off_msg="线下";
    public static final String pos="POS";
    public static final String pos_msg="银行POS机";
    public static final String tem="TEM";
    public static final String tem_msg="机上";

	// 各航空公司对应航空码
    public static int[] airline_logo = new int[]{R.drawable.logo22, R.drawable.logo23,R.drawable.logo24};
    public static String[] airlineCode = new String[]{Constant.AIRLINE_CA,Constant.AIRLINE_MU,Constant.AIRLINE_CZ};

    public static String[] genderCode = new String[]{"M", "F"};
    /**
     * Same positions as genderCode: M maps to 2 and F to 1.
     */
    public static int[] genderMu = new int[]{2,1};
    public static String[] certificateTypesCode = new String[]{"ID Card","HK_Macao_Permit","Officer_Certification","Ordinary_Passport","Others"};
    public static String[] certificateTypesCode_cz = new String[]{"1"};//1：身份证
    /**
     * Five entries, like certificateTypesCode, so one index selects from either list.
     */
    public static String[] certificateTypesCode_mu = new String[]{"IDCRD","PASPRT","MILIDCRD","EXTENTPRMT","OTHS"};
    public static String[] billSendWay = new String[]{"EML", "PST","NON"};
    /**
     * Ordered lowest to highest; the tier lookups below depend on this order and on the six-entry
     * length.
     */
    public static String[] primaryTierNameCode = new String[]{"Junior", "Normal", "Silver","Gold","Platinum","Lifetime Platinum"};//卡级别主键 南航无
    public static String[] contactLanguage = new String[]{"CN", "EN"};
    public static String[] serviceCode = new String[]{"O","I","X"};

    /**
     * Takes a CA level number as a string, such as "10", and returns its tier name, here "Gold";
     * any other key returns null.
     */
    public static String getCardLevel(String key){//获取卡等级名称
    	Map<String, String> map = new HashMap<String,String>(); 
		map.put(Constant.LEVEL_CA_JUNIOR+"", primaryTierNameCode[0]);
		map.put(Constant.LEVEL_CA_NORMAL+"", primaryTierNameCode[1]);
		map.put(Constant.LEVEL_CA_SILVER+"", primaryTierNameCode[2]);
		map.put(Constant.LEVEL_CA_GOLD+"", primaryTierNameCode[3]);
		map.put(Constant.LEVEL_CA_PLATINUM+"", primaryTierNameCode[4]);
		map.put(Constant.LEVEL_CA_LIFETIME_PLATINUM+"", primaryTierNameCode[5]);
    	return map.get(key);
    }

    
    public static int getLevelMileage(String key){//获取下一级卡
    	Map<String, Integer> map = new HashMap<String,Integer>(); 
		map.put(Constant.LEVEL_CA_JUNIOR+"", 0);
		map.put(Constant.LEVEL_CA_NORMAL+"", 2);
		map.put(Constant.LEVEL_CA_SILVER+"", 4);
		map.put(Constant.LEVEL_CA_GOLD+"", 8);
		map.put(Constant.LEVEL_CA_PLATINUM+"", 16);
		map.put(Constant.LEVEL_CA_LIFETIME_PLATINUM+"", 100);
		
		// A matching tier name at index i maps to level 13-(i+1), one tier higher; for example
		// "Silver" at index 2 gives 10 (Gold) and returns 8. The last entry steps back one index,
		// so Lifetime Platinum reads index 4, level 8, which is its own value, 100.
		for (int i = 0; i < primaryTierNameCode.length; i++) {
			if(primaryTierNameCode[i].equals(key)){
				if(i+1==primaryTierNameCode.length){
					i=i-1;
				}
				return map.get(Constant.LEVEL_CA_JUNIOR-(i+1)+"");
			}
		}
    	// With no name match the key is tried as a level number; a key in neither form gives null,
    	// which throws NullPointerException when unboxed to int.
    	return map.get(key);
    }
    
    /**
     * Works like getLevelMileage with segment counts: "Gold" at index 3 maps to level 9 (Platinum)
     * and returns 90.
     */
    public static int getSegment(String key){//获取下一级卡所需航段
    	Map<String, Integer> map = new HashMap<String,Integer>(); 
		map.put(Constant.LEVEL_CA_JUNIOR+"", 0);
		map.put(Constant.LEVEL_CA_NORMAL+"", 15);
		map.put(Constant.LEVEL_CA_SILVER+"", 25);
		map.put(Constant.LEVEL_CA_GOLD+"", 40);
		map.put(Constant.LEVEL_CA_PLATINUM+"", 90);
		map.put(Constant.LEVEL_CA_LIFETIME_PLATINUM+"", 100);
		
		for (int i = 0; i < primaryTierNameCode.length; i++) {
			if(primaryTierNameCode[i].equals(key)){
				if(i+1==primaryTierNameCode.length){
					i=i-1;
				}
				return map.get(Constant.LEVEL_CA_JUNIOR-(i+1)+"");
			}
		}
    	return map.get(key);
    }

    // 知音商城对应
    public static String[] shopClassify=new String[]{"航空活动","优惠折扣","联名卡","航空积分","酒店","租车","购物","生活"};
}
