/*
 * Carries one accrual item as three strings (a type, a subtype or detail, and a value), each set
 * and read through plain accessors that do no parsing.
 */
package com.ralrolio.lcgj.bean;

/**
 * (点评接口)累计项实体类
 */
public class ProtocolAccrualItem {

	/* 累计项类型 */
	private String pointType;
	/* 累计项明细或累计项子类型 */
	private String pointSubType;
	
	/** 累计项值 */
	/* 整型累计项类型下为累计项具体累计值
	 * 枚举或集合类型累计项类型下为累计项对应的枚举值或集合类型下的值列表 
	 * 整型累计值为整型(int),枚举或集合值为Base64的字符串(String)*/
	private String accrualedValue;

	/**
	 * Nothing converts the value here: an integer accrual is held as its string form and an
	 * enumeration or set value as its Base64 string, so any decoding is left to the reader.
	 */
	public String getAccrualedValue() {
		return accrualedValue;
	}

	public void setAccrualedValue(String accrualedValue) {
		this.accrualedValue = accrualedValue;
	}

	public String getPointType() {
		return pointType;
	}

	public void setPointType(String pointType) {
		this.pointType = pointType;
	}

	public String getPointSubType() {
		return pointSubType;
	}

	public void setPointSubType(String pointSubType) {
		this.pointSubType = pointSubType;
	}
}
