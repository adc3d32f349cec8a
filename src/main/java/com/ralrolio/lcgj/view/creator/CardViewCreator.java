/*
 * Gives DefaultViewCreator the text_bill_mileage string as the row label.
 */
package com.ralrolio.lcgj.view.creator;

import com.ralrolio.lcgj.R;

/**
 * The "mileage bill" row of a card.
 */
public class CardViewCreator extends DefaultViewCreator {

	public CardViewCreator() {
		super(R.string.text_bill_mileage);
	}
}
