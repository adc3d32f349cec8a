/*
 * Describes one airline membership card together with the server's response to an operation on it.
 * It holds the same identity, name, level, mileage and counter fields as ProtocolCard, plus a card
 * name, a weight, an update flag, three result strings and a local time. Every accessor stores and
 * returns its value unchanged. Unlike ProtocolCard, this class does not implement Serializable.
 */
package com.ralrolio.lcgj.bean;

public class ProtocolCardDetail {

	private String airId;
	private String airNo;// 第三方账号(邮箱)
	private String cardNo;
	private String airCard;// 航空卡名称
	/**
	 * Weight is kept as a String and is null until set.
	 */
	private String weight;
	private String airTelephone;// 第三方账号 对应手机
	private String lastNameEn;
	private String firstNameEn;
	private String lastName;
	private String firstName;
	/**
	 * As a primitive int, cardLevelId reads 0 until set.
	 */
	private int cardLevelId; // 服务端返回等级值
	/**
	 * No code here derives levelName from cardLevelId: each has its own setter, so the two can
	 * disagree if only one is updated.
	 */
	private String levelName; // 根据cardLevelId获取该值
	private String mile;// 累计里程数
	private String udt;
	private String ranking;// 积分存活时间（天）；排名

	private String resultCookie;
	private String resultImg;
	/**
	 * The counter fields start as the string "0" rather than null and are never parsed here;
	 * setters accept any text, including null.
	 */
	private String airNumber = "0";// 航段
	private String airPoint = "0";
	private String totalAirNumber = "0";// 当前与上月航段
	private String totalAirPoint = "0";
	private String nowMonthExpire = "0";// 本月过期
	private String nextMonthExpire = "0";// 下月过期

	/**
	 * IsUpdate is a String, not a boolean, so callers compare its text, and it is null until set.
	 */
	private String isUpdate;// 需要修改密码
	private String resultCode;// 服务端返回状态码
	private String resultMsg;// 服务端返回信息
	/**
	 * ResultButMsg is independent of resultCode and resultMsg; setting any one of them leaves the
	 * others untouched.
	 */
	private String resultButMsg;// 操作结果状态码

	/**
	 * Held as an opaque string: no clock is read and no formatting is applied in this class.
	 */
	private String currentTime;// 充值成功时本地时间

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getResultButMsg() {
		return resultButMsg;
	}

	public void setResultButMsg(String resultButMsg) {
		this.resultButMsg = resultButMsg;
	}

	public String getAirId() {
		return airId;
	}

	public void setAirId(String airId) {
		this.airId = airId;
	}

	public String getAirNo() {
		return airNo;
	}

	public void setAirNo(String airNo) {
		this.airNo = airNo;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getAirCard() {
		return airCard;
	}

	public void setAirCard(String airCard) {
		this.airCard = airCard;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getLastNameEn() {
		return lastNameEn;
	}

	public void setLastNameEn(String lastNameEn) {
		this.lastNameEn = lastNameEn;
	}

	public String getFirstNameEn() {
		return firstNameEn;
	}

	public void setFirstNameEn(String firstNameEn) {
		this.firstNameEn = firstNameEn;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public int getCardLevelId() {
		return cardLevelId;
	}

	public void setCardLevelId(int cardLevelId) {
		this.cardLevelId = cardLevelId;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getMile() {
		return mile;
	}

	public void setMile(String mile) {
		this.mile = mile;
	}

	public String getResultCookie() {
		return resultCookie;
	}

	public void setResultCookie(String resultCookie) {
		this.resultCookie = resultCookie;
	}

	public String getResultImg() {
		return resultImg;
	}

	public void setResultImg(String resultImg) {
		this.resultImg = resultImg;
	}

	public String getAirNumber() {
		return airNumber;
	}

	public void setAirNumber(String airNumber) {
		this.airNumber = airNumber;
	}

	public String getAirPoint() {
		return airPoint;
	}

	public void setAirPoint(String airPoint) {
		this.airPoint = airPoint;
	}

	public String getTotalAirNumber() {
		return totalAirNumber;
	}

	public void setTotalAirNumber(String totalAirNumber) {
		this.totalAirNumber = totalAirNumber;
	}

	public String getTotalAirPoint() {
		return totalAirPoint;
	}

	public void setTotalAirPoint(String totalAirPoint) {
		this.totalAirPoint = totalAirPoint;
	}

	public String getNowMonthExpire() {
		return nowMonthExpire;
	}

	public void setNowMonthExpire(String nowMonthExpire) {
		this.nowMonthExpire = nowMonthExpire;
	}

	public String getNextMonthExpire() {
		return nextMonthExpire;
	}

	public void setNextMonthExpire(String nextMonthExpire) {
		this.nextMonthExpire = nextMonthExpire;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getAirTelephone() {
		return airTelephone;
	}

	public void setAirTelephone(String airTelephone) {
		this.airTelephone = airTelephone;
	}

	public String getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(String isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getUdt() {
		return udt;
	}

	public void setUdt(String udt) {
		this.udt = udt;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

}
