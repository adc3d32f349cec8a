/*
 * Gives DefaultViewCreator the text_detailed_mileage string as the row label.
 */
package com.ralrolio.lcgj.view.creator;

import com.ralrolio.lcgj.R;

/**
 * The "mileage details" row of a card.
 */
public class GridViewCreator extends DefaultViewCreator {

	public GridViewCreator() {
		super(R.string.text_detailed_mileage);
	}
}
