/*
 * Gathers a member's mileage history into seven typed lists, one per kind of record, next to a
 * result code and message. Each list starts empty and is replaced wholesale by its setter. Each
 * getter hands back the live list, so entries can be appended in place. The element types are
 * separate beans, and ProtocolNoCAAcumulate, for one, carries its own result fields and its own
 * inner list of rows, so this object nests two levels of lists.
 */
package com.ralrolio.lcgj.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员里程明细详情
 *
 */

public class ProtocolMileageDetail {
	private String resultCode;  //返回码
	private String resultMsg;   //返回描述
	/**
	 * Because all seven lists are set up here, a getter returns null only after its setter has
	 * been given null.
	 */
	private List<ProtocolCAAccumulate> caAccumulate = new ArrayList<ProtocolCAAccumulate>();    //独家合作伙伴积累
	private List<ProtocolNoCAAcumulate> noCAAcumulate = new ArrayList<ProtocolNoCAAcumulate>();    //非独家合作伙伴积累
	private List<ProtocolCAExchange> caExchange = new ArrayList<ProtocolCAExchange>();    //独家合作伙伴兑换
	private List<ProtocolNoCAExchange> noCAExchange = new ArrayList<ProtocolNoCAExchange>();    //非独家合作伙伴兑换
	private List<ProtocolAwardMileage> awardMileage = new ArrayList<ProtocolAwardMileage>();    //额外奖励里程
	private List<ProtocolAdjustMileage> adjustMileage = new ArrayList<ProtocolAdjustMileage>();    //里程账户调整
	private List<ProtocolUpgrade> upgrade = new ArrayList<ProtocolUpgrade>();    //晋升记录
	
	
	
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
	/**
	 * Returns the stored list itself, so adding to it changes this object.
	 */
	public List<ProtocolCAAccumulate> getCaAccumulate() {
		return caAccumulate;
	}
	public void setCaAccumulate(List<ProtocolCAAccumulate> caAccumulate) {
		this.caAccumulate = caAccumulate;
	}
	public List<ProtocolNoCAAcumulate> getNoCAAcumulate() {
		return noCAAcumulate;
	}
	public void setNoCAAcumulate(List<ProtocolNoCAAcumulate> noCAAcumulate) {
		this.noCAAcumulate = noCAAcumulate;
	}
	public List<ProtocolCAExchange> getCaExchange() {
		return caExchange;
	}
	public void setCaExchange(List<ProtocolCAExchange> caExchange) {
		this.caExchange = caExchange;
	}
	public List<ProtocolNoCAExchange> getNoCAExchange() {
		return noCAExchange;
	}
	public void setNoCAExchange(List<ProtocolNoCAExchange> noCAExchange) {
		this.noCAExchange = noCAExchange;
	}
	public List<ProtocolAwardMileage> getAwardMileage() {
		return awardMileage;
	}
	public void setAwardMileage(List<ProtocolAwardMileage> awardMileage) {
		this.awardMileage = awardMileage;
	}
	public List<ProtocolAdjustMileage> getAdjustMileage() {
		return adjustMileage;
	}
	public void setAdjustMileage(List<ProtocolAdjustMileage> adjustMileage) {
		this.adjustMileage = adjustMileage;
	}
	public List<ProtocolUpgrade> getUpgrade() {
		return upgrade;
	}
	public void setUpgrade(List<ProtocolUpgrade> upgrade) {
		this.upgrade = upgrade;
	}
	
	
	
}
