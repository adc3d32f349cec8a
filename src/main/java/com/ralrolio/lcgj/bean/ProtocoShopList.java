/*
 * Holds the tickets on sale; each ShopList gives the airline, route, flight times, cabin and two
 * mileage figures. The outer list starts empty, so getList is non-null unless setList is given
 * null, and setList keeps the given list itself.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tickets on sale in the shop.
 */
public class ProtocoShopList implements Serializable {
	private List<ShopList> list = new ArrayList<ShopList>();

	public List<ShopList> getList() {
		return list;
	}

	public void setList(List<ShopList> list) {
		this.list = list;
	}

	public static class ShopList implements Serializable {
		private String airId;
		private String fromCity;
		private String toCity;
		/**
		 * Flight times are kept as the String the sender gave, so ordering or comparing them
		 * requires parsing elsewhere.
		 */
		private String flightStartTime;
		private String flightEndTime;
		private String shippingSpace;
		/**
		 * Boxed Longs, so either figure reads null when absent and must be checked before unboxing
		 * into arithmetic.
		 */
		private Long mileage;
		private Long mileagePrice;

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

		public String getToCity() {
			return toCity;
		}

		public void setToCity(String toCity) {
			this.toCity = toCity;
		}

		public String getFlightStartTime() {
			return flightStartTime;
		}

		public void setFlightStartTime(String flightStartTime) {
			this.flightStartTime = flightStartTime;
		}

		public String getFlightEndTime() {
			return flightEndTime;
		}

		public void setFlightEndTime(String flightEndTime) {
			this.flightEndTime = flightEndTime;
		}

		public String getShippingSpace() {
			return shippingSpace;
		}

		public void setShippingSpace(String shippingSpace) {
			this.shippingSpace = shippingSpace;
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
	}
}
