/*
 * A BaseDialog subclass that fills in the exit prompt and its two button labels and supplies only
 * the confirm action; the cancel side is left to BaseDialog.
 */
package com.ralrolio.lcgj.ui.more;

import android.view.View;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.BaseDialog;

/**
 * Asks whether to leave the app; yes closes every screen.
 */
public class ExitDialog extends BaseDialog {
	private final BaseActivity activity;

	public ExitDialog(BaseActivity activity) {
		super(activity);
		this.activity = activity;
		setDialogText(null, activity.getString(R.string.uib_exit_prompt), activity.getString(R.string.no_exit),
				activity.getString(R.string.yes_exit));
	}

	@Override
	protected View.OnClickListener getConfirmClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the dialog before allExit keeps it from outliving the activity that
				// shows it.
				dismiss();
				activity.allExit();
			}
		};
	}
}
