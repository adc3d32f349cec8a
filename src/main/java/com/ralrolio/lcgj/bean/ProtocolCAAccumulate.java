/*
 * Holds an answer with the same result header as ProtocolAdjustMileage and ProtocolAwardMileage,
 * plus a list of CAAccumulate accrual lines. Each line records a flight (airline, origin and
 * destination airports, operating airline code and flight number, operation date) and three
 * mileage figures: club, promotion and supplier. Every field is a String stored exactly as
 * received, so none is parsed or checked here, and unset fields read null.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * CA accruals with exclusive partners.
 */
public class ProtocolCAAccumulate implements Serializable {
	private String resultCode;
	private String resultMsg;
	private String resultButMsg;
	private String resultCookie;
	private String resultImg;
	private String udt;
	/**
	 * Starts as an empty ArrayList, so getList is non-null until setList is given null; setList
	 * keeps the caller's list rather than copying it.
	 */
	private List<CAAccumulate> list = new ArrayList<CAAccumulate>();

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

	public String getUdt() {
		return udt;
	}

	public void setUdt(String udt) {
		this.udt = udt;
	}

	public List<CAAccumulate> getList() {
		return list;
	}

	public void setList(List<CAAccumulate> list) {
		this.list = list;
	}

	public static class CAAccumulate implements Serializable {
		/**
		 * airline and operatingAirLineCode are separate fields that this class never compares or
		 * fills from each other.
		 */
		private String airline;
		private String airportFrom;
		private String airportTo;
		/**
		 * The three mileage figures are separate Strings. Any total of club, promotion and
		 * supplier miles needs each parsed first, with a null or blank one handled before adding.
		 */
		private String clubMiles;
		private String operatingAirLineCode;
		private String operatingFlightNumber;
		private String operationDate;
		private String promotionMiles;
		private String supplierMiles;

		public String getAirline() {
			return airline;
		}

		public void setAirline(String airline) {
			this.airline = airline;
		}

		public String getAirportFrom() {
			return airportFrom;
		}

		public void setAirportFrom(String airportFrom) {
			this.airportFrom = airportFrom;
		}

		public String getAirportTo() {
			return airportTo;
		}

		public void setAirportTo(String airportTo) {
			this.airportTo = airportTo;
		}

		public String getClubMiles() {
			return clubMiles;
		}

		public void setClubMiles(String clubMiles) {
			this.clubMiles = clubMiles;
		}

		public String getOperatingAirLineCode() {
			return operatingAirLineCode;
		}

		public void setOperatingAirLineCode(String operatingAirLineCode) {
			this.operatingAirLineCode = operatingAirLineCode;
		}

		public String getOperatingFlightNumber() {
			return operatingFlightNumber;
		}

		public void setOperatingFlightNumber(String operatingFlightNumber) {
			this.operatingFlightNumber = operatingFlightNumber;
		}

		public String getOperationDate() {
			return operationDate;
		}

		public void setOperationDate(String operationDate) {
			this.operationDate = operationDate;
		}

		public String getPromotionMiles() {
			return promotionMiles;
		}

		public void setPromotionMiles(String promotionMiles) {
			this.promotionMiles = promotionMiles;
		}

		public String getSupplierMiles() {
			return supplierMiles;
		}

		public void setSupplierMiles(String supplierMiles) {
			this.supplierMiles = supplierMiles;
		}
	}
}
