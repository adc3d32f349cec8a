/*
 * Gathers the app's shared constants: request and result codes for screen results, airline and
 * member-level codes, login and verification-code types, push switches and the string keys used
 * for passed and stored values. Nothing here holds state, but ConstantParams builds its tier
 * lookups from the CA level numbers, so their values and order matter beyond this class.
 */
package com.ralrolio.lcgj.common;

public class Constant {
	//运行实体数据字段
	public static final int CARD_WIDTH=619;
	public static final int CARD_HEIGHT=389;

	// ---------------------------------- RequestCode ----------------------------------//
	public static final int REQUESTCODE_BINDING_CARD = 4;
	public static final int REQUESTCODE_NATIONALITY  = 21;
	public static final int REQUESTCODE_COUNTRY      = 22;
	public static final int REQUESTCODE_PROVINCE     = 103;
	public static final int REQUESTCODE_CITY         = 104;
	public static final int REQUESTCODE_UPDATEPASSWORD = 105;
	public static final int REQUESTCODE_ADDCARD = 106;
	public static final int REQUESTCODE_SWITCHLOGIN = 107;

	public static final int REQUESTCODE_RETRIEVEPASSWORD = 108;

	//---------------------------------- ResultCode ----------------------------------//
	public static final int RESULT_FILL = 100;
    public static final int RESULT_MODIFY_MOBILE = 101;
	//uri 的类型

	public static final int CAMERA = 6000;//camera

	//标准时间 60*1000
	public static final long STANDARD_TIME = 60 * 1000;

    //对应各个航空公司 CZ:南航 MU:东航
	public static final String AIRLINE_CZ = "1";
	public static final String AIRLINE_MU = "2";
    public static final String AIRLINE_CA = "3";
   	//是否选中 国籍、地区标题
	public static final String AREA = "Area";

    public static final String KEY_URL = "url";
    public static final String KEY_URL_SHARE = "share";

	/**
	 * 分享id
	 */
	public static final String KEY_ACTIVITYID = "activityId";

    /**
     *功能类 type  普通用户  金卡用户  银卡用户
     */
    public static final String LEVEL_ORDINARY = "ordinary";
    public static final String LEVEL_GOLD = "gold";
    public static final String LEVEL_SILVER = "silver";
	/**
	 * Member levels are numbered per airline: CZ uses 1 to 3, MU 4 to 7 and CA 8 to 13.
	 */
	public static final int LEVEL_CZ_GOLD = 1;
	public static final int LEVEL_CZ_SILVER = 2;
	public static final int LEVEL_CZ_NORMAL = 3;
	public static final int LEVEL_MU_GOLD = 4;
	public static final int LEVEL_MU_SILVER = 5;
	public static final int LEVEL_MU_NORMAL = 6;
    public static final int LEVEL_MU_ELIOS = 7;
    /**
     * CA levels run from highest (8) to lowest (13); ConstantParams finds the next tier up by
     * subtracting from LEVEL_CA_JUNIOR, so renumbering these changes its lookups.
     */
    public static final int LEVEL_CA_LIFETIME_PLATINUM = 8;
    public static final int LEVEL_CA_PLATINUM = 9;
    public static final int LEVEL_CA_GOLD = 10;
    public static final int LEVEL_CA_SILVER = 11;
    public static final int LEVEL_CA_NORMAL = 12;
    public static final int LEVEL_CA_JUNIOR = 13;

    /**
     * 国航的登陆方式 phone 手机 card证件
     */
    public static final String LOGIN_TYPE_PHONE = "1";
    public static final String LOGIN_TYPE_CARD = "2";

    //判断手机获取验证码的类型  1.注册2.忘记密码3.修改手机号
    public static final String VID_TYPE_REGISTER = "1";
    public static final String VID_TYPE_FORGETPASSWORD = "2";
    public static final String VID_TYPE_CHANGE_MOBILE = "3";
    public static final String VID_TYPE_BINDING_MOBILE = "4";
    public static final String VID_TYPE_REGISTER_CA = "5";

    /**
     * Read state is kept as the strings "1" and "0", not as booleans.
     */
    public static final String MESSADE_READ = "1";//已读
    public static final String MESSADE_UNREAD = "0";//未读

    public static final String PUSH_VOICE = "voice";//推送声音开关
    public static final String PUSH_NOTICE = "notice";//推送通知开关

    public static final int ALBUM=5000;//album

    //个推
    public static final String KEY_MSGID = "id";
    public static final String KEY_MSCCONTENT = "content";

    //uri传入
    public static final String KEY_CODETYPE="type";
    public static final String KEY_MOBILE="mobile";
    public static final String KEY_VCODE ="vcode";
    public static final String KEY_VID="vid";

    //本地存储字段
    public static final String KEY_RESULTCOOKIE="resultCookie";
    public static final String KEY_NICKNAME = "nickName";//昵称
    public static final String KEY_STATEMENT = "Statement";
    public static final String KEY_AIRNOICON ="airIcon";
    public static final String KEY_AIRNAME="airName";
    public static final String KEY_AIRID="airId";
    public static final String KEY_AIRNO="airNo";
    public static final String KEY_CARD="card";//当前会员卡
    public static final String KEY_CARD_USERNAME="card_username";
    public static final String KEY_CARTDATA="cartData";
    public static final String KEY_CARDLIST="cardList";
    public static final String KEY_PASSWORD="password";//密码
    public static final String AUTO_LOGIN="auto_login";//下一次启动自动登录

    public static final String HOMEJSON="homeJson";
    public static final String SHAREBINDING="sharebinding";

    public static final String TABIMG="tabimg.zip";

    public static final String ISFIRST="isfirst";
    public static final String FIRSTBINDING="firstBinding";

}
