/*
 * Validates Chinese resident ID numbers of 15 or 18 characters and derives facts from valid ones.
 * isValid checks the length, a known two-digit region prefix, the ranges of birth year, month and
 * day, and, for 18 characters, the weighted MOD 11-2 check character. It answers false instead of
 * throwing on non-digit input. getGender and getBirthday call isValid first and return an empty
 * string or null for invalid input. upgradeTo18Digits works separately: it inserts a century into
 * a 15-digit number and appends a check character computed with the same weights.
 */
package com.ralrolio.lcgj.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 15位和18位身份证号码的基本规则
 * 
 * <br>1、十七位数字本体码和一位校验码组成。排列顺序从左至右依次为：六位数字地址码，八位数字出生日期码，三位数字顺序码和一位数字检验码。
 * <br>2、地址码表示编码对象常住户口所在县(市、旗、区)的行政区划代码。
 * <br>3、出生日期码表示编码对象出生的年、月、日，其中年份用四位数字表示，年、月、日之间不用分隔符。
 * <br>4、顺序码表示同一地址码所标识的区域范围内，对同年、同月、同日出生的人编定的顺序号。
 * 顺序码的奇数分给男性，偶数分给女性。
 * <br>5、校验码是根据前面十七位数字码，按照ISO 7064:1983.MOD 11-2校验码计算出来的检验码。
 */
public class IdCardUtil {
	/**
	 * Keys are the two leading digits of a number; isValid rejects any prefix missing from this
	 * map.
	 */
	static final Map<Integer, String> PROVINCES = new HashMap<Integer, String>();	
	/**
	 * Indexed by the weighted sum modulo 11. The entries are char codes, so they compare directly
	 * with the uppercased last character.
	 */
	static final int[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
	/**
	 * Weight of each of the first 17 digits, from left to right.
	 */
	static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	
	static {
		PROVINCES.put(11, "北京");
		PROVINCES.put(12, "天津");
		PROVINCES.put(13, "河北");
		PROVINCES.put(14, "山西");
		PROVINCES.put(15, "内蒙古");
		PROVINCES.put(21, "辽宁");
		PROVINCES.put(22, "吉林");
		PROVINCES.put(23, "黑龙江");
		PROVINCES.put(31, "上海");
		PROVINCES.put(32, "江苏");
		PROVINCES.put(33, "浙江");
		PROVINCES.put(34, "安徽");
		PROVINCES.put(35, "福建");
		PROVINCES.put(36, "江西");
		PROVINCES.put(37, "山东");
		PROVINCES.put(41, "河南");
		PROVINCES.put(42, "湖北");
		PROVINCES.put(43, "湖南");
		PROVINCES.put(44, "广东");
		PROVINCES.put(45, "广西");
		PROVINCES.put(46, "海南");
		PROVINCES.put(50, "重庆");
		PROVINCES.put(51, "四川");
		PROVINCES.put(52, "贵州");
		PROVINCES.put(53, "云南");
		PROVINCES.put(54, "西藏");
		PROVINCES.put(61, "陕西");
		PROVINCES.put(62, "甘肃");
		PROVINCES.put(63, "青海");
		PROVINCES.put(64, "新疆");
		PROVINCES.put(71, "台湾");
		PROVINCES.put(81, "香港");
		PROVINCES.put(82, "澳门");
		PROVINCES.put(91, "外国");		
	}

    public boolean isValid(final String idCardNo) {
        try {
        // Checked before any substring call, so null or wrongly sized input returns false; a
        // non-numeric prefix throws NumberFormatException, which the catch at the end turns into
        // false.
        if (idCardNo == null
                || (idCardNo.length() != 15 && idCardNo.length() != 18)
        		|| !PROVINCES.containsKey(Integer.valueOf(idCardNo.substring(0, 2))))
            return false;

        String idYear = "";
        String idMonth = "";        
        String idDay = "";
        
        if (idCardNo.length() == 15) {
        	// A 15-digit number carries only a two-digit year, always read as 19xx; "85" in
        	// positions 6-8 gives 1985.
        	idYear = "19" + idCardNo.substring(6, 8);
        	idMonth = idCardNo.substring(8, 10);
        	idDay = idCardNo.substring(10, 12);
        } else {
        	idYear = idCardNo.substring(6, 10);
        	idMonth = idCardNo.substring(10, 12);        	
            idDay = idCardNo.substring(12, 14);
        }
        
        int iyear = Integer.parseInt(idYear);
        // The year must lie between 1900 and the current calendar year, both included.
        if (iyear < 1900 || iyear > Calendar.getInstance().get(Calendar.YEAR))
            return false;

        int imonth = Integer.parseInt(idMonth);
        if (imonth < 1 || imonth > 12)
            return false;

        int iday = Integer.parseInt(idDay);        
        if (iday < 1 || iday > 31)
            return false;

        if (!isValidDate(iyear, imonth, iday))
            return false;

        if (idCardNo.length() == 18) {
            int sum = 0;
            // Each of the first 17 characters must be a digit; one non-digit throws and makes the
            // result false. For a weighted sum of 189, 189 % 11 = 2, so the last character must be
            // X or x.
            for (int i = 0; i < 17; i++)
                sum += Integer.parseInt(idCardNo.charAt(i) + "") * WEIGHTS[i];
            if (CHECK_CODES[sum % 11] != Character.toUpperCase(idCardNo.charAt(17)))
                return false;
        }
        
        return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static boolean isValidDate(int year, int imonth, int iday) {
        return true;
    }

    /**
     * Only a non-negative two-digit century and an all-digit 15-character number are converted;
     * anything else is returned unchanged. The century goes right after the six-digit region code,
     * giving 17 digits before the check character.
     */
    public  String upgradeTo18Digits(final int century, final String idCardNo15) {
        String centuryStr = century + "";
        if(century >= 0  //世纪数字不小于0
        && centuryStr.length() == 2 //世纪数字长度2
        && isNumeric(idCardNo15) //15位身份证都必须是数字
        && idCardNo15.length() == 15) //15位身份证
        {
            // Only the first 17 weights are read; they equal WEIGHTS.
            int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1};
            String newNoBody = idCardNo15.substring(0, 6) + centuryStr + idCardNo15.substring(6);

            int checkSum = 0;
            for(int i = 0; i < 17; i++) {
               int ai = Integer.parseInt(newNoBody.charAt(i) + "");
               checkSum += (weight[i] * ai);
            }

            int checkNum = checkSum % 11;
            String checkChar = "";
            // Same mapping as CHECK_CODES: remainders 0, 1 and 2 give 1, 0 and X, and the default
            // 12 - remainder covers 3 to 10, so a remainder of 5 gives 7.
            switch (checkNum)
            {
                case 0:
                    checkChar = "1";
                    break;
                case 1:
                    checkChar = "0";
                    break;
                case 2:
                    checkChar = "X";
                    break;
                default:
                    checkChar = (12 - checkNum) + "";
                    break;
            }
            return newNoBody + checkChar;
        }

        return idCardNo15;
    }  
    
    public static boolean isNumeric(String str) {  
        if (str == null)
        	return false;
        int len = str.length();
        
        // Only lengths 15 and 18 count as numeric, so this is a check for ID-number shapes, not a
        // general digit test.
        if (len == 15 || len == 18) {
        	for (int i = 0; i < len; ++i) {  
            	try {
            		Integer.parseInt(str.charAt(i) + "");  
            	} catch (NumberFormatException e) {
            		return false;
            	}
            }  
        } else {
        	return false;
        }
        
        return true;
    }  
    
    public String getGender(String idcard) {
    	String gender = "";
        // Stays the empty string when the number is invalid.
        if(isValid(idcard)) {  
            // 15位号码的顺序码末位在最后一位
            String id17 = idcard.length() == 15 ? idcard.substring(14, 15) : idcard.substring(16, 17);  
            // An odd sequence digit gives "男" and an even one "女". The digit is at index 14 for 15
            // characters and at index 16 for 18.
            if (Integer.parseInt(id17) % 2 != 0) {  
                gender = "男";  
            } else {  
                gender = "女";  
            }  
        }         
        return gender;  
    }  
    
    @SuppressLint("SimpleDateFormat") 
    public String getBirthday(String idcard) {
    	String birthday = null;
    	try {
            // An invalid number returns null. Otherwise the eight birth digits are parsed and
            // reformatted, so "19900105" becomes "1990-01-05".
            if(isValid(idcard)) {
            	// 15位号码的出生年份只有两位
            	birthday = idcard.length() == 15 ? "19" + idcard.substring(6, 12) : idcard.substring(6, 14);  
		        Date birthdate = new SimpleDateFormat("yyyyMMdd").parse(birthday);  
		        GregorianCalendar currentDay  = new GregorianCalendar();
		        currentDay.setTime(birthdate);
		        int year = currentDay.get(Calendar.YEAR); 
		        int m = currentDay.get(Calendar.MONTH) + 1; 
		        int d = currentDay.get(Calendar.DAY_OF_MONTH); 
		        String month = m + "";
		        // Months and days below 10 get a leading zero, keeping a fixed yyyy-MM-dd shape.
		        if(m < 10) {
		        	month = "0" + m;
		        }
		        String day = d + "";
		        if(d < 10) {
		        	day = "0" + d;
		        }
		        
		        birthday = year + "-" + month + "-" + day;
            }  
		} catch (ParseException e) {
			e.printStackTrace();
		}         
        return birthday;  
    }
}
