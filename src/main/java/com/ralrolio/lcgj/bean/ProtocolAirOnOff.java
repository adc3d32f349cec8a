/*
 * Holds a result code and message plus four AirState groups (login, mileage fill, card detail and
 * card registration), each of which groups one AirlineCompany status entry per carrier code. Every
 * nested AirState and AirlineCompany field is created eagerly, and each of their getters also
 * builds and stores a fresh default object when the field has been set to null, so those getters
 * never return null. The inner classes are non-static, so each AirState keeps a reference to its
 * enclosing ProtocolAirOnOff and each AirlineCompany to its AirState.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

public class ProtocolAirOnOff implements  Serializable{
	private String resultCode;
	/**
	 * After setRegisterCard(null), this getter stores and returns a new default AirState, and
	 * later calls return that same instance.
	 */
	public AirState getRegisterCard() {
		if (registerCard == null) {
			registerCard = new AirState();
		}
		return registerCard;
	}

	public void setRegisterCard(AirState registerCard) {
		this.registerCard = registerCard;
	}

	private String resultMsg;
	/**
	 * Creating these inner AirState objects in field initializers binds each one to this enclosing
	 * instance.
	 */
	private AirState airLogin = new AirState();
	private AirState mileageFill = new AirState();
	private AirState airCardDetail = new AirState();
	private AirState registerCard = new AirState();

	public AirState getAirLogin() {
		if (airLogin == null) {
			airLogin = new AirState();
		}
		return airLogin;
	}

	public void setAirLogin(AirState airLogin) {
		this.airLogin = airLogin;
	}

	public AirState getMileageFill() {
		if (mileageFill == null) {
			mileageFill = new AirState();
		}
		return mileageFill;
	}

	public void setMileageFill(AirState mileageFill) {
		this.mileageFill = mileageFill;
	}

	public AirState getAirCardDetail() {
		if (airCardDetail == null) {
			airCardDetail = new AirState();
		}
		return airCardDetail;
	}

	public void setAirCardDetail(AirState airCardDetail) {
		this.airCardDetail = airCardDetail;
	}

	/**
	 * Being an inner class, an AirState can only be created with an enclosing ProtocolAirOnOff
	 * (outer.new AirState() from outside), and serializing it also writes that enclosing object.
	 */
	public class AirState implements Serializable{
		private AirlineCompany airHU = new AirlineCompany();
		private AirlineCompany airCA = new AirlineCompany();
		private AirlineCompany airMU = new AirlineCompany();
		private AirlineCompany airCZ = new AirlineCompany();
		private AirlineCompany airMF = new AirlineCompany();

		public AirlineCompany getAirMF() {
			if (airMF == null) {
				airMF = new AirlineCompany();
			}
			return airMF;
		}

		public void setAirMF(AirlineCompany airMF) {
			this.airMF = airMF;
		}

		public AirlineCompany getAirHU() {
			if (airHU == null) {
				airHU = new AirlineCompany();
			}
			return airHU;
		}

		public void setAirHU(AirlineCompany airHU) {
			this.airHU = airHU;
		}

		public AirlineCompany getAirCA() {
			if (airCA == null) {
				airCA = new AirlineCompany();
			}
			return airCA;
		}

		public void setAirCA(AirlineCompany airCA) {
			this.airCA = airCA;
		}

		public AirlineCompany getAirMU() {
			if (airMU == null) {
				airMU = new AirlineCompany();
			}
			return airMU;
		}

		public void setAirMU(AirlineCompany airMU) {
			this.airMU = airMU;
		}

		public AirlineCompany getAirCZ() {
			if (airCZ == null) {
				airCZ = new AirlineCompany();
			}
			return airCZ;
		}

		public void setAirCZ(AirlineCompany airCZ) {
			this.airCZ = airCZ;
		}

		/**
		 * Likewise, an AirlineCompany needs an enclosing AirState instance, and serializing it
		 * also serializes that AirState and its outer object.
		 */
		public class AirlineCompany implements Serializable{
			private String msg;
			/**
			 * Status starts at 1 on every new entry, including those the getters create as null
			 * fallbacks, while msg starts as null.
			 */
			private int status=1;

			public String getMsg() {
				return msg;
			}

			public void setMsg(String msg) {
				this.msg = msg;
			}

			public int getStatus() {
				return status;
			}

			public void setStatus(int status) {
				this.status = status;
			}

		}

	}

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

}
