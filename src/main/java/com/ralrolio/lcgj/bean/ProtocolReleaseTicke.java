/*
 * Holds one page of ReleaseTickeList rows plus paging state in nextPage and hasNextPage. The two
 * paging fields are independent, and nothing keeps nextPage consistent with hasNextPage. Both are
 * primitives, so an unset instance reads page 0 with no next page. Each row mixes String route and
 * time fields, an int status and six Long amounts.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of ticket releases.
 */
public class ProtocolReleaseTicke implements Serializable {
	/**
	 * Starts as an empty ArrayList, and getList returns this same instance, so appending further
	 * pages to it changes this object.
	 */
	private List<ReleaseTickeList> list = new ArrayList<ReleaseTickeList>();
	private int nextPage;
	/**
	 * Read through isHasNextPage, the JavaBeans getter form for a boolean property named
	 * hasNextPage.
	 */
	private boolean hasNextPage;

	public List<ReleaseTickeList> getList() {
		return list;
	}

	public void setList(List<ReleaseTickeList> list) {
		this.list = list;
	}

	public int getNextPage() {
		return nextPage;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	/**
	 * Must remain Serializable, because serializing the page writes each row in list.
	 */
	public static class ReleaseTickeList implements Serializable {
		private String id;
		private String airId;
		private String fromCity;
		private String toCity;
		/**
		 * Times are plain Strings, so comparing or sorting them needs parsing unless their text
		 * format already sorts correctly.
		 */
		private String flightStartTime;
		private String flightEndTime;
		private String shippingSpace;
		/**
		 * A primitive int that defaults to 0; no allowed values are enforced here.
		 */
		private int status;
		/**
		 * The six amounts are boxed Longs that may be null, so a sum such as getPrice() +
		 * getAirSurcharge() throws NullPointerException if either is null.
		 */
		private Long price;
		private Long mileage;
		private Long mileagePrice;
		private Long namePrice;
		private Long airConstruction;
		private Long airSurcharge;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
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

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public Long getPrice() {
			return price;
		}

		public void setPrice(Long price) {
			this.price = price;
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

		public Long getNamePrice() {
			return namePrice;
		}

		public void setNamePrice(Long namePrice) {
			this.namePrice = namePrice;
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
	}
}
