package com.ralrolio.lcgj.bean;

import java.io.Serializable;

/**
 * 
 * 共享航程里程兑换机票
 */
public class ProtocolShareMile implements Serializable {
	private String air; //承运人
	/**
	 * Long wrappers may be null; unboxing an unset value into a long throws NullPointerException.
	 */
	private Long availableMiles; //可兑换里程数
	private Long price; //里程价格 分销价
	/**
	 * Primitive int defaults to 0, so an unset count cannot be told apart from zero seats.
	 */
	private int availablePlace; //经济舱可兑换座位数

	/**
	 * 获取 承运人
	 * @return air
	 */
	public String getAir() {
		return air;
	}

	/**
	 * 设置 承运人
	 * @param air
	 */
	public void setAir(String air) {
		this.air = air;
	}

	/**
	 * 获取 可兑换里程数
	 * @return availableMiles
	 */
	public Long getAvailableMiles() {
		return availableMiles;
	}

	/**
	 * 设置 可兑换里程数
	 * @param availableMiles
	 */
	public void setAvailableMiles(Long availableMiles) {
		this.availableMiles = availableMiles;
	}

	/**
	 * 获取 里程价格 分销价
	 * @return price
	 */
	public Long getPrice() {
		return price;
	}

	/**
	 * 设置 里程价格 分销价
	 * @param price
	 */
	public void setPrice(Long price) {
		this.price = price;
	}

	/**
	 * 获取 经济舱可兑换座位数
	 * @return availablePlace
	 */
	public int getAvailablePlace() {
		return availablePlace;
	}

	/**
	 * 设置 经济舱可兑换座位数
	 * @param availablePlace
	 */
	public void setAvailablePlace(int availablePlace) {
		this.availablePlace = availablePlace;
	}
}
