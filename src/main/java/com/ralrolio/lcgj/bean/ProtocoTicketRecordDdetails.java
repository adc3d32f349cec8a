/*
 * Holds the details of one flight ticket record as a mutable bean. Each private field is read and
 * written through a matching public getter and setter, which store and return the value unchanged
 * with no validation or conversion. Several fields start with non-null defaults, so a record that
 * is never filled in still carries them: the certificate type is "3", the English name parts,
 * cabin and memo are empty strings, and the construction fee is 5000.
 */
package com.ralrolio.lcgj.bean;

public class ProtocoTicketRecordDdetails {
	private String water;// 航班航线，显示线路的图片链接在Html标签中
	private String udt;// 乘机时间
	private String airId;// 订单id
	/**
	 * Mileage is a boxed Long, so it stays null until setMileage is called, and unboxing it to a
	 * primitive long on an unset record would throw NullPointerException; lootMileagePrice,
	 * namePrice and airSurcharge behave the same way.
	 */
	private Long mileage;// 里程
	private String flightStartTime;// 起飞时间
	private String flightEndTime;// 到达时间
	private String passengerFirstName;// 英文名
	private String passengerLastName;// 中文名
	private String fromCity;// 起飞城市
	private String toCity;// 目的城市
	private String cardNo;// 会员卡号
	private String etNo;// 机票号
	private Long lootMileagePrice;// 抢票里程

	/**
	 * Stored as the raw string given; no format or length check is applied here or in its setter.
	 */
	private String passengerCredentials;// 证件号码

	/**
	 * The "3" default holds until setPassengerCertificateType replaces it, and passing null stores
	 * null with no fallback to the default.
	 */
	private String passengerCertificateType = "3";// 证件类型

	private String oid;// 机票oid

	private String sex;// 性别

	/**
	 * Both English name halves start as empty strings rather than null, so reading them before any
	 * set returns "" instead of null.
	 */
	private String passengerLastNameEn = "";// 英文名成

	private String passengerFirstNameEn = "";// 英文名名

	private String birth;// 出生日期

	private String country;// 国家及地区

	private String shippingSpace = "";// 舱位

	private Long namePrice;// 票面价

	private Long airSurcharge;// 燃油税

	/**
	 * The lowercase l makes 5000 a long literal, which is boxed into the Long field; unlike the
	 * other fee fields this one is non-null from construction.
	 */
	private Long airConstruction = 5000l;// 机场建设费
	/**
	 * Memo has no setter-side check and starts as an empty string, so getMemo returns "" until it
	 * is set.
	 */
	private String memo = "";

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Long getAirConstruction() {
		return airConstruction;
	}

	/**
	 * Passing null here replaces the 5000 default, and getAirConstruction then returns null.
	 */
	public void setAirConstruction(Long airConstruction) {
		this.airConstruction = airConstruction;
	}

	public Long getAirSurcharge() {
		return airSurcharge;
	}

	public void setAirSurcharge(Long airSurcharge) {
		this.airSurcharge = airSurcharge;
	}

	public Long getNamePrice() {
		return namePrice;
	}

	public void setNamePrice(Long namePrice) {
		this.namePrice = namePrice;
	}

	public String getShippingSpace() {
		return shippingSpace;
	}

	public void setShippingSpace(String shippingSpace) {
		this.shippingSpace = shippingSpace;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getPassengerLastNameEn() {
		return passengerLastNameEn;
	}

	public void setPassengerLastNameEn(String passengerLastNameEn) {
		this.passengerLastNameEn = passengerLastNameEn;
	}

	public String getPassengerFirstNameEn() {
		return passengerFirstNameEn;
	}

	public void setPassengerFirstNameEn(String passengerFirstNameEn) {
		this.passengerFirstNameEn = passengerFirstNameEn;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPassengerCertificateType() {
		return passengerCertificateType;
	}

	public void setPassengerCertificateType(String passengerCertificateType) {
		this.passengerCertificateType = passengerCertificateType;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getAirId() {
		return airId;
	}

	public Long getLootMileagePrice() {
		return lootMileagePrice;
	}

	public void setLootMileagePrice(Long lootMileagePrice) {
		this.lootMileagePrice = lootMileagePrice;
	}

	public String getPassengerCredentials() {
		return passengerCredentials;
	}

	public void setPassengerCredentials(String passengerCredentials) {
		this.passengerCredentials = passengerCredentials;
	}

	public void setAirId(String airId) {
		this.airId = airId;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getEtNo() {
		return etNo;
	}

	public void setEtNo(String etNo) {
		this.etNo = etNo;
	}

	public String getFlightEndTime() {
		return flightEndTime;
	}

	public void setFlightEndTime(String flightEndTime) {
		this.flightEndTime = flightEndTime;
	}

	public String getFlightStartTime() {
		return flightStartTime;
	}

	public void setFlightStartTime(String flightStartTime) {
		this.flightStartTime = flightStartTime;
	}

	public String getFromCity() {
		return fromCity;
	}

	public void setFromCity(String fromCity) {
		this.fromCity = fromCity;
	}

	public Long getMileage() {
		return mileage;
	}

	public void setMileage(Long mileage) {
		this.mileage = mileage;
	}

	public String getPassengerFirstName() {
		return passengerFirstName;
	}

	public void setPassengerFirstName(String passengerFirstName) {
		this.passengerFirstName = passengerFirstName;
	}

	public String getPassengerLastName() {
		return passengerLastName;
	}

	public void setPassengerLastName(String passengerLastName) {
		this.passengerLastName = passengerLastName;
	}

	public String getToCity() {
		return toCity;
	}

	public void setToCity(String toCity) {
		this.toCity = toCity;
	}

	public String getUdt() {
		return udt;
	}

	public void setUdt(String udt) {
		this.udt = udt;
	}

	public String getWater() {
		return water;
	}

	public void setWater(String water) {
		this.water = water;
	}

}
