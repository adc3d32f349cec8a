/*
 * Gives DefaultViewCreator the my_bill string as its row label.
 */
package com.ralrolio.lcgj.view.creator;

import com.ralrolio.lcgj.R;

/**
 * The "my bill" row of a card.
 */
public class BillViewCreator extends DefaultViewCreator {

	public BillViewCreator() {
		super(R.string.my_bill);
	}
}
