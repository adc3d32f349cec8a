/*
 * Carries one reply of mileage records: top-level result, cookie, image and udt strings plus a
 * list of MileageDetail rows. Every row field, points and dates included, is a String that this
 * class never parses or checks. Callers turn the values into numbers or dates themselves and must
 * allow for null. Both classes implement Serializable, so the reply and its rows can be written
 * together.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * HU mileage records.
 */
public class ProtocolHUMileageDetail implements Serializable {
	/**
	 * Every field here is a String, and nothing in this class compares resultCode against any
	 * value, so success checks live in the caller.
	 */
	private String resultCode;
	private String resultMsg;
	private String resultButMsg;
	private String resultCookie;
	private String resultImg;
	private String udt;
	/**
	 * Initialized to an empty ArrayList, so an instance whose setList was never called yields an
	 * empty list, not null.
	 */
	private List<MileageDetail> list = new ArrayList<MileageDetail>();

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

	/**
	 * Returns the live list, so a caller that sorts or filters it changes this object's contents.
	 */
	public List<MileageDetail> getList() {
		return list;
	}

	/**
	 * Keeps the caller's reference without copying it; passing null here makes getList return
	 * null.
	 */
	public void setList(List<MileageDetail> list) {
		this.list = list;
	}

	/**
	 * Rows are written by Java serialization along with the outer list, so this class must remain
	 * Serializable.
	 */
	public static class MileageDetail implements Serializable {
		private String arr;
		private String dep;
		private String departDate;
		private String fltNo;
		private String orgClass;
		private String partnerTxDate;
		/**
		 * Text rather than a number, so summing points across rows needs each value parsed, with
		 * nulls and blanks skipped.
		 */
		private String points;
		private String productName;
		private String qp;
		private String qs;
		private String subClass;
		private String uop;

		public String getArr() {
			return arr;
		}

		public void setArr(String arr) {
			this.arr = arr;
		}

		public String getDep() {
			return dep;
		}

		public void setDep(String dep) {
			this.dep = dep;
		}

		public String getDepartDate() {
			return departDate;
		}

		public void setDepartDate(String departDate) {
			this.departDate = departDate;
		}

		public String getFltNo() {
			return fltNo;
		}

		public void setFltNo(String fltNo) {
			this.fltNo = fltNo;
		}

		public String getOrgClass() {
			return orgClass;
		}

		public void setOrgClass(String orgClass) {
			this.orgClass = orgClass;
		}

		public String getPartnerTxDate() {
			return partnerTxDate;
		}

		public void setPartnerTxDate(String partnerTxDate) {
			this.partnerTxDate = partnerTxDate;
		}

		public String getPoints() {
			return points;
		}

		public void setPoints(String points) {
			this.points = points;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getQp() {
			return qp;
		}

		public void setQp(String qp) {
			this.qp = qp;
		}

		public String getQs() {
			return qs;
		}

		public void setQs(String qs) {
			this.qs = qs;
		}

		public String getSubClass() {
			return subClass;
		}

		public void setSubClass(String subClass) {
			this.subClass = subClass;
		}

		public String getUop() {
			return uop;
		}

		public void setUop(String uop) {
			this.uop = uop;
		}
	}
}
