/*
 * Gives DefaultViewCreator the member_rights_and_interests string as its row label.
 */
package com.ralrolio.lcgj.view.creator;

import com.ralrolio.lcgj.R;

/**
 * The "member benefits" row of a card.
 */
public class ListViewCreator extends DefaultViewCreator {

	public ListViewCreator() {
		super(R.string.member_rights_and_interests);
	}
}
