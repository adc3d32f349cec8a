/*
 * Holds a card's id, name, required mileage, required leg count and next card type; only mileage
 * and legs can be read back through getters.
 */
package com.ralrolio.lcgj.utils;

public class NextCardInfo {
	
	private int cardId;
	
	private String cardName;
	
	private int requiredMileage;
	
	private int requiredLeg;
	
	/**
	 * Starts as an empty string rather than null.
	 */
	private String nextCardType = "";

	public void setNextCardType(String nextCardType) {
		this.nextCardType = nextCardType;
	}

	public int getRequiredMileage() {
		return requiredMileage;
	}

	public void setRequiredMileage(int requiredMileage) {
		this.requiredMileage = requiredMileage;
	}

	public int getRequiredLeg() {
		return requiredLeg;
	}

	public void setRequiredLeg(int requiredLeg) {
		this.requiredLeg = requiredLeg;
	}

	public void setCardId(int id) {
		this.cardId = id;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}
	
}
