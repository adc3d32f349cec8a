/*
 * Holds the answer listing upgrade records: the usual result code and message, the extra strings
 * resultButMsg, resultCookie, resultImg and udt, and a list of Upgrade rows. Each Upgrade is one
 * flight's record, with airline, airports, dates, flight number, service class and miles used.
 * Every value is kept as a string, so any parsing of dates or numbers falls to the caller.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * CA upgrade records.
 */
public class ProtocolUpgrade implements Serializable {
	private String resultCode;
	private String resultMsg;
	/**
	 * Like resultCookie, resultImg and udt below, this is stored verbatim; the class gives it no
	 * meaning.
	 */
	private String resultButMsg;
	private String resultCookie;
	private String resultImg;
	private String udt;
	/**
	 * Starts empty, so getList is non-null until setList replaces it; a null passed to setList is
	 * stored as is.
	 */
	private List<Upgrade> list = new ArrayList<Upgrade>();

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

	public List<Upgrade> getList() {
		return list;
	}

	public void setList(List<Upgrade> list) {
		this.list = list;
	}

	/**
	 * Must stay Serializable; otherwise Java serialization of the outer object fails when it
	 * reaches the elements of list.
	 */
	public static class Upgrade implements Serializable {
		private String airline;
		private String airportFrom;
		private String airportTo;
		private String consumptionDate;
		/**
		 * Miles are kept as text. Convert before doing arithmetic: a blank or non-numeric value is
		 * stored unchanged, and Integer.parseInt would throw on it.
		 */
		private String consumptionMiles;
		private String flightDate;
		private String flightNumber;
		private String serviceClass;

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

		public String getConsumptionDate() {
			return consumptionDate;
		}

		public void setConsumptionDate(String consumptionDate) {
			this.consumptionDate = consumptionDate;
		}

		public String getConsumptionMiles() {
			return consumptionMiles;
		}

		public void setConsumptionMiles(String consumptionMiles) {
			this.consumptionMiles = consumptionMiles;
		}

		public String getFlightDate() {
			return flightDate;
		}

		public void setFlightDate(String flightDate) {
			this.flightDate = flightDate;
		}

		public String getFlightNumber() {
			return flightNumber;
		}

		public void setFlightNumber(String flightNumber) {
			this.flightNumber = flightNumber;
		}

		public String getServiceClass() {
			return serviceClass;
		}

		public void setServiceClass(String serviceClass) {
			this.serviceClass = serviceClass;
		}
	}
}
