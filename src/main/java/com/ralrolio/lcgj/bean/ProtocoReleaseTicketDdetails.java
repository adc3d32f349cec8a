/*
 * Holds one released ticket order: the route, its status and identifiers, its prices, contact
 * details, passenger identity data and a list of ProtocoCdtListStatus entries. price,
 * airConstruction and airSurcharge start at 0L, while mileage, mileagePrice and namePrice start as
 * null, so only the first three can be added up safely before anything is set. The passport names
 * start as empty strings and the certificate type starts as "3". Everything else is null, or 0 for
 * the int status, until a setter runs.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable, so serializing an instance also serializes the listStatus list and
 * every element it holds.
 */
public class ProtocoReleaseTicketDdetails implements Serializable {
	/**
	 * 出发城市
	 */
	private String fromCity; 

	/**
	 * 到达城市
	 */
	private String toCity;

	/**
	 * 发布单状态
	 */
	private int status;

	/** 发布单Id */
	private String water;

	/** 发布单号 */
	private String etNo;

	/**
	 * 价格
	 */
	private Long price = 0L;

	/**
	 * 机建
	 */
	private Long airConstruction = 0L;

	/**
	 * 燃油
	 */
	private Long airSurcharge = 0L;

	/** 备注 */
	private String memo;

	/**
	 * 出发&结束时间
	 */
	private String flightStartTime, flightEndTime;

	/**
	 * 航空公司编号
	 */
	private String airId;

	/**
	 * 舱位
	 */
	private String shippingSpace;

	/**
	 * 支付里程
	 */
	private Long mileage;

	/**
	 * 里程价格
	 */
	private Long mileagePrice;

	/**
	 * 姓名价格
	 */
	private Long namePrice;

	/**
	 * 联系人姓名
	 */
	private String contactsName;

	/**
	 * 联系人电话
	 */
	private String contactsPhone;

	/**
	 * 乘机人 姓
	 */
	private String passengerLastName;

	/**
	 * 乘机人 名
	 */
	private String passengerFirstName;

	/**
	 * 护照 Last Name
	 */
	private String passengerLastNameEn = "";

	/**
	 * 护照 First Name
	 */
	private String passengerFirstNameEn = "";

	/**
	 * 证件号
	 */
	private String passengerCredentials;

	/**
	 * 证件类型
	 */
	private String passengerCertificateType="3";
	/**
	 * 订单号码
	 */
	private String id;
	/**
	 * 性别
	 */
	private String sex;
	
	/**
	 * 国籍
	 */
	
	private String country;
	/**
	 * 生日
	 */
	private String birth;
	/**
	 * 身份证号
	 */
	private String cdt;
	
	
	/**
	 * Starts empty and is handed out and replaced by reference. Adding to the list returned by
	 * getListStatus changes this object's own state.
	 */
	private List<ProtocoCdtListStatus> listStatus = new ArrayList<ProtocoCdtListStatus>();

	public List<ProtocoCdtListStatus> getListStatus() {
		return listStatus;
	}

	public void setListStatus(List<ProtocoCdtListStatus> listStatus) {
		this.listStatus = listStatus;
	}

	/**
	 * Reads 0L on a fresh object rather than null. Only setAirConstruction(null) can make it null.
	 */
	public Long getAirConstruction() {
		return airConstruction;
	}

	public void setAirConstruction(Long airConstruction) {
		this.airConstruction = airConstruction;
	}

	public Long getAirSurcharge() {
		return airSurcharge;
	}

	public void setAirSurcharge(Long airSurcharge) {
		this.airSurcharge = airSurcharge;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getEtNo() {
		return etNo;
	}

	public void setEtNo(String etNo) {
		this.etNo = etNo;
	}

	/**
	 * Defaults to 0L like the two fees. A caller summing price + airConstruction + airSurcharge on
	 * a new object gets 0 instead of a NullPointerException.
	 */
	public Long getPrice() {
		return price;
	}

	public void setPrice(Long price) {
		this.price = price;
	}

	public String getWater() {
		return water;
	}

	public void setWater(String water) {
		this.water = water;
	}

	/**
	 * Status is a primitive int, so an unset status reads as 0. The String and Long fields read as
	 * null instead.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFromCity() {
		return fromCity;
	}

	public void setFromCity(String fromCity) {
		this.fromCity = fromCity;
	}

	public String getToCity() {
		return toCity;
	}

	public void setToCity(String toCity) {
		this.toCity = toCity;
	}

	/**
	 * The start and end times are free-form strings. Nothing here parses them or checks that the
	 * end comes after the start.
	 */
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

	public String getAirId() {
		return airId;
	}

	public void setAirId(String airId) {
		this.airId = airId;
	}

	public String getShippingSpace() {
		return shippingSpace;
	}

	public void setShippingSpace(String shippingSpace) {
		this.shippingSpace = shippingSpace;
	}

	/**
	 * Unlike the price fields, mileage starts as null. Writing long m = getMileage() throws
	 * NullPointerException until setMileage is called with a value.
	 */
	public Long getMileage() {
		return mileage;
	}

	public void setMileage(Long mileage) {
		this.mileage = mileage;
	}

	public Long getMileagePrice() {
		return mileagePrice;
	}

	public void setMileagePrice(Long mileagePrice) {
		this.mileagePrice = mileagePrice;
	}

	public Long getNamePrice() {
		return namePrice;
	}

	public void setNamePrice(Long namePrice) {
		this.namePrice = namePrice;
	}

	public String getContactsName() {
		return contactsName;
	}

	public void setContactsName(String contactsName) {
		this.contactsName = contactsName;
	}

	public String getContactsPhone() {
		return contactsPhone;
	}

	public void setContactsPhone(String contactsPhone) {
		this.contactsPhone = contactsPhone;
	}

	/**
	 * Starts as "" rather than null, so string methods can be called on it without a null check
	 * unless a setter stores null.
	 */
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

	public String getPassengerCredentials() {
		return passengerCredentials;
	}

	public void setPassengerCredentials(String passengerCredentials) {
		this.passengerCredentials = passengerCredentials;
	}

	/**
	 * Returns "3" when no setter has changed it. The value is kept as a string code, not as a
	 * number.
	 */
	public String getPassengerCertificateType() {
		return passengerCertificateType;
	}

	public void setPassengerCertificateType(String passengerCertificateType) {
		this.passengerCertificateType = passengerCertificateType;
	}

	/**
	 * id is kept apart from water and etNo. Nothing in this class links or checks the three
	 * identifiers against each other.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getCdt() {
		return cdt;
	}

	public void setCdt(String cdt) {
		this.cdt = cdt;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
	

}
