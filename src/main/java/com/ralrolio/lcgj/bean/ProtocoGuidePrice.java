/*
 * Carries one recommended price per airline, as four boxed Long fields named by the airline codes
 * in their comments. Any of them stays null until set, so unboxing an unset price throws
 * NullPointerException.
 */
package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * 
 * @func : 发单推荐 价格
 */
public class ProtocoGuidePrice implements Serializable {
	
	/**
	 * 中国国航
	 */
	private Long ca;
	/**
	 * 南方航空
	 */
	private Long cz;
	/**
	 * 中国东航
	 */
	private Long mu;
	/**
	 * 海南航空
	 */
	private Long hu;
	public Long getCa() {
		return ca;
	}
	public void setCa(Long ca) {
		this.ca = ca;
	}
	public Long getCz() {
		return cz;
	}
	public void setCz(Long cz) {
		this.cz = cz;
	}
	public Long getMu() {
		return mu;
	}
	public void setMu(Long mu) {
		this.mu = mu;
	}
	public Long getHu() {
		return hu;
	}
	public void setHu(Long hu) {
		this.hu = hu;
	}
}
