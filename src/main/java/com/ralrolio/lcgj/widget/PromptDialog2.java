/*
 * Shows a one-button notice dialog. The constructor fills in a fixed title, the given message (or
 * a system error text when that message is empty) and a close button that dismisses the dialog
 * through a click throttle.
 */
package com.ralrolio.lcgj.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.StringUtils;

public class PromptDialog2 extends Dialog {
	private TextView titleView;
	private TextView contentView;
	private Context context;
	private Button confirmButton;
	private LinearLayout layout;

	boolean cancelOnBackKey = false;

	public PromptDialog2(Context context, String msg) {
		super(context, R.style.dialog);
		this.context = context;
		setContentView(R.layout.prompt_dialog);
		setCanceledOnTouchOutside(true);

		layout = (LinearLayout) findViewById(R.id.layout);
		titleView = (TextView) findViewById(R.id.title);
		contentView = (TextView) findViewById(R.id.content);
		confirmButton = (Button) findViewById(R.id.confirm);

		// Alpha 245 of 255 leaves the panel background almost, but not fully, opaque.
		layout.getBackground().setAlpha(245);
		getWindow();
		// The context must be an Activity, because any other Context makes this cast throw
		// ClassCastException before any text is set.
		Activity activity = (Activity) context;
		WindowManager localWindowManager = activity.getWindowManager();
		localWindowManager.getDefaultDisplay();
		Resources res = context.getResources();
		// An empty msg falls back to the system error string, so the content area is not left
		// blank.
		if (!StringUtils.isEmpty(msg)) {
			contentView.setText(msg);
		} else {
			contentView.setText(res.getString(R.string.system_error));
		}
		titleView.setText(res.getString(R.string.warm_prompt));

		confirmButton.setText(res.getString(R.string.close));

		confirmButton.setOnClickListener(new ClickThrottleListener() {

			@Override
			public void onThrottledClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		// Any exception from the base dismiss is only logged, so callers can close the dialog
		// without guarding the call.
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true for the first BACK key event (repeat count 0), which consumes it; any other key
	 * or repeat returns false and keeps the default handling. It only acts once it has been passed
	 * to setOnKeyListener.
	 */
	DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};
}
