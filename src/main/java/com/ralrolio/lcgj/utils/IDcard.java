/*
 * Checks Chinese resident identity numbers of 15 or 18 characters and reads data from them.
 * isIdcard validates the leading region code against zoneNum, then the birth year, month and day.
 * getGender and getBirthday read their fields only after isIdcard accepts the number. from15to18
 * widens a 15-digit number by inserting a two-digit century and appending a check character
 * computed from a weighted digit sum. It relies on isIdCardNo, which checks only length and
 * digits.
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

public class IDcard{ 
	//地区代码表  
	final static Map<Integer,String> zoneNum=new HashMap<Integer,String>();
	static{  
    // Keys are the two-digit region prefixes that isIdcard accepts; any other prefix makes it
    // return false.
    zoneNum.put(11, "北京");  
    zoneNum.put(12, "天津");  
    zoneNum.put(13, "河北");  
    zoneNum.put(14, "山西");  
    zoneNum.put(15, "内蒙古");  
    zoneNum.put(21, "辽宁");  
    zoneNum.put(22, "吉林");  
    zoneNum.put(23, "黑龙江");  
    zoneNum.put(31, "上海");  
    zoneNum.put(32, "江苏");  
    zoneNum.put(33, "浙江");  
    zoneNum.put(34, "安徽");  
    zoneNum.put(35, "福建");  
    zoneNum.put(36, "江西");  
    zoneNum.put(37, "山东");  
    zoneNum.put(41, "河南");  
    zoneNum.put(42, "湖北");  
    zoneNum.put(43, "湖南");  
    zoneNum.put(44, "广东");  
    zoneNum.put(45, "广西");  
    zoneNum.put(46, "海南");  
    zoneNum.put(50, "重庆");  
    zoneNum.put(51, "四川");  
    zoneNum.put(52, "贵州");  
    zoneNum.put(53, "云南");  
    zoneNum.put(54, "西藏");  
    zoneNum.put(61, "陕西");  
    zoneNum.put(62, "甘肃");  
    zoneNum.put(63, "青海");  
    zoneNum.put(64, "新疆");  
    zoneNum.put(71, "台湾");  
    zoneNum.put(81, "香港");  
    zoneNum.put(82, "澳门");  
    zoneNum.put(91, "外国");  
}  
	
    /**
     * Check characters stored as char codes and indexed by the weighted sum mod 11: remainder 0
     * gives '1', 2 gives 'X' and 3 gives '9', the same mapping as the switch in from15to18.
     */
    static final int[] PARITYBIT = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };//校验码  
    /**
     * The 17 weights for the first 17 digits; they match the first 17 entries of the weight array
     * in from15to18.
     */
    static final int[] POWER_LIST = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 }; //权重  
      
    
	public boolean isIdcard(String idcard){
		if(idcard==null || (idcard.length()!=15 && idcard.length()!=18)){
			return false;
		}
		if(!zoneNum.containsKey(Integer.valueOf(idcard.substring(0, 2)))){
			return false;
		}
		String birday="";
		if(idcard.length()==15){
			// A 15-digit number holds only a two-digit year, which is always read as 19xx here, so
			// a year field of 05 becomes 1905.
			birday="19"+idcard.substring(6, 8);
		}else{
			birday=idcard.substring(6, 10);
		}
		int year=Integer.parseInt(birday);
		// Years before 1900 or after the current calendar year are rejected.
		if(year<1900 || year>Calendar.getInstance().get(Calendar.YEAR)){
			return false;
		}
		String spday="";
		if(idcard.length()==15){
			spday=idcard.substring(8, 10);
		}else{
			spday=idcard.substring(10, 12);
		}
		int month=Integer.parseInt(spday);
		if(month<1 || month>12){
			return false;
		}
		String sdate="";
		if(idcard.length()==15){
			sdate=idcard.substring(10, 12);
		}else{
			sdate=idcard.substring(12, 14);
		}
		int day=Integer.parseInt(sdate);
		if(day<1 || day>31 || (!validate(year, month, day))){
			return false;
		}
		return true;
	}
	
	 static boolean validate(int year, int imonth, int iday) {
		return true;
	}
	
	
	/**
     * 身份证15位编码规则：dddddd yymmdd xx p
     * dddddd：6地区编码
     * yymmdd: 出生年(两位年)月日，如：910215
     * xx: 顺序编码，系统产生，无法确定
     * p: 性别，奇数为男，偶数为女
     * <p />
     * 身份证18位编码规则：dddddd yyyymmdd xxx y
     * dddddd：地区编码
     * yyyymmdd: 出生年(四位年)月日，如：19910215
     * xxx：顺序编码，系统产生，无法确定，奇数为男，偶数为女
     * y: 校验码，该位数值可通过前17位计算获得
     * <p />
     * 18位号码加权因子为 Wi = [ 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1 ]
     * 验证位 Y = [ 1, 0, 10, 9, 8, 7, 6, 5, 4, 3, 2 ]
     * 校验规则如下：
     * (1)十七位数字本体码加权求和　公式为：S = Sum(Ai * Wi), i = 0, ... , 16 ，先对前17位数字的权求和
     *    Ai:表示第i位置上的身份证号码数字值 Wi:表示第i位置上的加权因子
     * (2)计算模 Y = mod(S, 11)
     * (3)通过模得到对应的校验码 Y: 1, 0, 10, 9, 8, 7, 6, 5, 4, 3, 2
     *
     * @param century 要补上的两位世纪数字，如19或20
     * @param idCardNo15 传入15位身份证号码
     * @return 返回转换以后的18位身份证号码
     */
    public String from15to18(int century,String idCardNo15){ //前面两位是19或20 要加上
        String cen_=""+century;
        // Only a non-negative two-digit century passes: 19 or 20 works, while 5 (one digit) or 100
        // returns the input unchanged.
        if (century < 0 || cen_.length() != 2 ) {
            return idCardNo15;
        }
                    
        // Rejected input comes back as given rather than throwing; region and birth date are not
        // checked here.
        if ( !isIdCardNo(idCardNo15) ||  idCardNo15.length()!=15 ) {
            return idCardNo15;
        }
 
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1}; // 权重
        // The century goes after the six region digits and ahead of the two-digit year, giving a
        // 17-digit body.
        String newNoBody=idCardNo15.substring(0, 6)+cen_+idCardNo15.substring(6);
 
        int checkSum = 0;  // 校验和
        // The loop stops at 17, so only the first 17 weights take part in the sum.
        for (int i = 0; i < 17; i++) {
            String _str = "" + newNoBody.charAt(i);   // 取出第i位数字
            int ai = Integer.parseInt(_str);
            checkSum += weight[i] * ai;
        }
 
        // Example: a weighted sum of 100 gives 100 % 11 = 1, so the check character is "0";
        // remainders 3 to 10 map to 12 - r, so 3 gives "9" and 10 gives "2".
        int checkNum=checkSum % 11;
        String checkChar="";
        switch (checkNum){
        case 0:checkChar="1";break;
        case 1:checkChar="0";break;
        case 2:checkChar="X";break;
        default:checkChar=""+(12-checkNum);break;
        }
        idCardNo15=newNoBody+checkChar;
        return idCardNo15;
    }
    
    /**
     * Accepts only strings of length 15 or 18 made entirely of characters that Integer.parseInt
     * reads as a digit; null or any other length returns false.
     */
    public static boolean isIdCardNo(final String str) {
    	boolean result =false;
		if(str!=null){
			int len = str.length();
			if(len ==15||len ==18){
				for (int i = 0; i < len; i++) {
					try {
						final String string = "" + str.charAt(i);
						Integer.parseInt(string);
					} catch (final NumberFormatException e) {
						 return result;
					}
			}
			return true;
			}
		}
		return result;
	}
    
    public String getGender(String idcard){
		// Stays empty when isIdcard rejects the number.
		String gender="";
		if(isIdcard(idcard)){
			// 15位号码的性别位在最后一位，18位号码在第17位
			String id17=idcard.length()==15 ? idcard.substring(14, 15) : idcard.substring(16, 17);
			// An odd digit yields the male label and an even one the female label.
			if(Integer.parseInt(id17)%2!=0){
				gender="男";
			}else{
				gender="女";
			}
		}
		return gender;
	}
	
	
	@SuppressLint("SimpleDateFormat")
	public String getBirthday(String idcard){
		// Stays null when isIdcard rejects the number.
		String birthday=null;
		try {
			if(isIdcard(idcard)){
					birthday=idcard.length()==15 ? "19"+idcard.substring(6, 12) : idcard.substring(6, 14); 
					SimpleDateFormat sd =new SimpleDateFormat("yyyyMMdd");
					// SimpleDateFormat is lenient by default, so an impossible day rolls over:
					// 19910231 passes isIdcard and parses as March 3, 1991, giving "1991-03-03".
					Date birthdate=sd.parse(birthday);
					GregorianCalendar  currentDay   =   new   GregorianCalendar(); 
					currentDay.setTime(birthdate); 
					
					int year=currentDay.get(Calendar.YEAR);
					int m=currentDay.get(Calendar.MONTH)+1;
					int d=currentDay.get(Calendar.DAY_OF_MONTH);
					String month=m+"";
					if(m<10){
						month="0"+m;
					}
					String day=d+"";
					if(d<10){
						day="0"+d;
					}
					birthday=year+"-"+month+"-"+day;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return birthday;
	}
	
	
}
