/*
 * Holds an answer with a result code, a message and a list of AirlinesList entries, each giving an
 * airline's id, name, logo and a tips text. The list starts as an empty ArrayList, so getList is
 * non-null unless setList is given null, and setList keeps the given list rather than a copy.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Airlines (airCompany/001).
 */
public class ProtocolAirlinesList implements Serializable {
	private String resultCode;
	private String resultMsg;
	private List<AirlinesList> list = new ArrayList<AirlinesList>();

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

	public List<AirlinesList> getList() {
		return list;
	}

	public void setList(List<AirlinesList> list) {
		this.list = list;
	}

	public static class AirlinesList implements Serializable {
		private String airId;
		private String airName;
		private String airLogo;
		/**
		 * Free text kept as received; null when the entry has none.
		 */
		private String tips;

		public String getAirId() {
			return airId;
		}

		public void setAirId(String airId) {
			this.airId = airId;
		}

		public String getAirName() {
			return airName;
		}

		public void setAirName(String airName) {
			this.airName = airName;
		}

		public String getAirLogo() {
			return airLogo;
		}

		public void setAirLogo(String airLogo) {
			this.airLogo = airLogo;
		}

		public String getTips() {
			return tips;
		}

		public void setTips(String tips) {
			this.tips = tips;
		}
	}
}
