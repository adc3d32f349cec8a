/*
 * Shows the express notice for the member's card, whose second button opens the given tracking
 * address in whatever app handles it.
 */
package com.ralrolio.lcgj.ui.UI_tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ralrolio.lcgj.R;

/**
 * Tells a new member that the card comes by express; "Track" opens the express page when there is one.
 */
public class ExpressDialog extends BaseDialog {
	private final String address;

	public ExpressDialog(Context context, String userName, String address) {
		super(context);
		this.address = address;
		setDialogText(null, context.getString(R.string.ui_express_prompt, userName),
				context.getString(R.string.ui_express_view), context.getString(R.string.confirm));
		// With no address the track button is hidden, so its listener never parses an empty
		// address.
		cancelButton.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected View.OnClickListener getCancelClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
				// NEW_TASK lets the start work even when the context is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// When no app can view the address, the exception is printed and the click does
				// nothing more; the dialog is already dismissed by then.
				try {
					getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
}
