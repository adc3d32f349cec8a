/*
 * Holds a reply about daily claim totals: a result code and message, the day's accumulated mileage
 * and ticket amount, occupied and total claim counts, a guide price, and a returned cookie and
 * image. Every number is a boxed Long with no default, so each reads null until set.
 */
package com.ralrolio.lcgj.bean;

public class ProtocoSurplusAssignee {

	private String resultCode;
	private String resultMsg;
	/**每天的累计里程*/
	private Long mile;
	/**每天的累计票额*/
	private Long count;
	/**已占用可领取张数*/
	private Long occupiedAssignee;
	/**领取总份数*/
	private Long allCount;
	/**已占用可领取里程*/
	private Long occupiedMileage;
	/**导购价*/
	private String guidePrice;
	/** 返回的cookie*/
	private String resultCookie;
	/**返回的图片*/
	private String resultImg;
	
	
	/**
	 * resultCookie and resultImg are stored exactly as given. Nothing here parses or decodes them.
	 */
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
	public Long getMile() {
		return mile;
	}
	public void setMile(Long mile) {
		this.mile = mile;
	}
	public Long getCount() {
		return count;
	}
	public void setCount(Long count) {
		this.count = count;
	}
	public Long getOccupiedAssignee() {
		return occupiedAssignee;
	}
	public void setOccupiedAssignee(Long occupiedAssignee) {
		this.occupiedAssignee = occupiedAssignee;
	}
	public Long getAllCount() {
		return allCount;
	}
	public void setAllCount(Long allCount) {
		this.allCount = allCount;
	}
	public Long getOccupiedMileage() {
		return occupiedMileage;
	}
	public void setOccupiedMileage(Long occupiedMileage) {
		this.occupiedMileage = occupiedMileage;
	}
	/**
	 * guidePrice is a String here, while ProtocoGuidePrice holds its prices as Long values. Any
	 * conversion between the two must happen outside this class.
	 */
	public String getGuidePrice() {
		return guidePrice;
	}
	public void setGuidePrice(String guidePrice) {
		this.guidePrice = guidePrice;
	}
	
}
