/*
 * Shows a fixed success text and the card number passed in the intent; the done button closes the
 * screen.
 */
package com.ralrolio.lcgj.ui.more.member;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.BaseActivity;

/**
 * After a member sign-up: the new member's card number ("cardNum").
 */
public class MembershipSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a "cardNum" extra, getStringExtra gives null and the card field stays empty.
		setContentView(R.layout.uib_membership_success);
		((TextView) findViewById(R.id.uib_success_text)).setText(R.string.uib_membership_success);
		((TextView) findViewById(R.id.uib_success_card)).setText(getIntent().getStringExtra("cardNum"));
		findViewById(R.id.uib_success_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}
}
