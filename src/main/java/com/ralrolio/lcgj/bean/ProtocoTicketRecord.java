/*
 * Holds one page of ticket records: a status, step and mobile, the paging values p, total_page and
 * total_record, and a list of RecordList rows. Each row describes one claimed ticket: the route by
 * city name and code, the airline, flight times, claim and effective dates, fees and prices, the
 * passenger's name and credential, a loot order id, a countdown and a row status. The class does
 * no paging or arithmetic itself; it only stores what it is given.
 */
package com.ralrolio.lcgj.bean;

import java.util.ArrayList;
import java.util.List;

public class ProtocoTicketRecord {

	/**
	 * This outer status is a String, while each RecordList.status is an int. The outer one is
	 * compared with equals and the row one with ==.
	 */
	private String status;
	private String step;
	private String mobile;
	/**
	 * The paging values are strings, so they must be parsed before any arithmetic. For example, p
	 * "2" and total_page "5" have to become 2 and 5 before a caller can test whether more pages
	 * remain.
	 */
	private String p;
	private String total_page;
	private String total_record;
	/**
	 * Starts empty, so getList is non-null until setList(null). setList keeps the caller's list by
	 * reference.
	 */
	private List<RecordList> list = new ArrayList<>();
		
	public String getP() {
		return p;
	}
	public void setP(String p) {
		this.p = p;
	}
	public String getTotal_page() {
		return total_page;
	}
	public void setTotal_page(String total_page) {
		this.total_page = total_page;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getStep() {
		return step;
	}
	public void setStep(String step) {
		this.step = step;
	}
	public String getTotal_record() {
		return total_record;
	}
	public void setTotal_record(String total_record) {
		this.total_record = total_record;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List<RecordList> getList() {
		return list;
	}
	public void setList(List<RecordList> list) {
		this.list = list;
	}

	/**
	 * RecordList is an inner, non-static class, so each row is created through an outer instance,
	 * e.g. record.new RecordList().
	 */
	public class RecordList{
		
		private String fromCity;
		private String udt;
		private String type; 
		private String flightStartTime; 
		private String flightEndTime;  
		private String effectCycle;  
		private String dateOfAssignee;  //领取时间
		private String assigneeEffectDate;
		
		private String airId;  	//航空公司
		private String fromCode;
		private String toCity;
		private String toCode;
		
		/**
		 * airConstruction and airSurcharge start at 0L, but mileage, mileagePrice and namePrice
		 * start as null. Only the first two can be unboxed on a fresh row.
		 */
		private Long airConstruction = 0L;
		private Long mileage;   //里程
		private Long mileagePrice;  //里程价格
		private Long namePrice;    //姓名价格
		private Long airSurcharge = 0L;
		private String passengerFirstName;	//名
		private String passengerLastName;	//姓
		private String passengerCredentials;//证件号
		private String lootOrdersId;
		/**
		 * Starts as the string "0", so a row that never receives a countdown still reports "0"
		 * rather than null.
		 */
		private String assigneeCountDown = "0";
		private String shippingSpace;
		/**
		 * A primitive int, so a row whose status was never set reads as 0.
		 */
		private int status;
		
		public String getShippingSpace() {
			return shippingSpace;
		}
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
		public void setShippingSpace(String shippingSpace) {
			this.shippingSpace = shippingSpace;
		}
		public Long getNamePrice() {
			return namePrice;
		}
		public void setNamePrice(Long namePrice) {
			this.namePrice = namePrice;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getEffectCycle() {
			return effectCycle;
		}
		public void setEffectCycle(String effectCycle) {
			this.effectCycle = effectCycle;
		}
		public String getDateOfAssignee() {
			return dateOfAssignee;
		}
		public void setDateOfAssignee(String dateOfAssignee) {
			this.dateOfAssignee = dateOfAssignee;
		}
		public String getAssigneeEffectDate() {
			return assigneeEffectDate;
		}
		public void setAssigneeEffectDate(String assigneeEffectDate) {
			this.assigneeEffectDate = assigneeEffectDate;
		}
		/**
		 * Returns the countdown as text. A caller needing a number must parse it, and the default
		 * "0" parses to 0.
		 */
		public String getAssigneeCountDown() {
			return assigneeCountDown;
		}
		public void setAssigneeCountDown(String assigneeCountDown) {
			this.assigneeCountDown = assigneeCountDown;
		}
		public String getUdt() {
			return udt;
		}
		public void setUdt(String udt) {
			this.udt = udt;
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
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getAirId() {
			return airId;
		}
		public void setAirId(String airId) {
			this.airId = airId;
		}
		public String getFromCity() {
			return fromCity;
		}
		public void setFromCity(String fromCity) {
			this.fromCity = fromCity;
		}
		public String getFromCode() {
			return fromCode;
		}
		public void setFromCode(String fromCode) {
			this.fromCode = fromCode;
		}
		public String getToCity() {
			return toCity;
		}
		public void setToCity(String toCity) {
			this.toCity = toCity;
		}
		public String getToCode() {
			return toCode;
		}
		public void setToCode(String toCode) {
			this.toCode = toCode;
		}
		public String getLootOrdersId() {
			return lootOrdersId;
		}
		public void setLootOrdersId(String lootOrdersId) {
			this.lootOrdersId = lootOrdersId;
		}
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
		public String getPassengerCredentials() {
			return passengerCredentials;
		}
		public void setPassengerCredentials(String passengerCredentials) {
			this.passengerCredentials = passengerCredentials;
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
		
	}
}
