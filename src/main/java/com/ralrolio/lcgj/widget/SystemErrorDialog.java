/*
 * Shows a fixed alert whose title, message and button text all come from string resources, closing
 * when its button is pressed or the outside is touched. The context must be an Activity, since the
 * constructor casts it.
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

public class SystemErrorDialog extends Dialog {
	private Context context;
	
	private TextView mTitle, mContent;
	private Button mConfirm;
	private LinearLayout mLayout;
	boolean cancel = false;

	public SystemErrorDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;

		this.setContentView(R.layout.prompt_dialog);
		this.setCanceledOnTouchOutside(true);
		mLayout = (LinearLayout) findViewById(R.id.layout);
		mTitle = (TextView) findViewById(R.id.title);
		mContent = (TextView) findViewById(R.id.content);
		mConfirm = (Button) findViewById(R.id.confirm);

		// Alpha 245 of 255 keeps the layout background nearly opaque.
		mLayout.getBackground().setAlpha(245);
		// 获取当前Activity所在的窗体
		getWindow();
		Activity activity = (Activity) context;
		// 获取屏幕
		WindowManager wm = activity.getWindowManager();
		wm.getDefaultDisplay();
		Resources r=context.getResources();
		mTitle.setText(r.getString(R.string.warm_prompt));
		mContent.setText(r.getString(R.string.system_error));
		mConfirm.setText(r.getString(R.string.close));

		// The close button only dismisses; no result is reported to the caller.
		mConfirm.setOnClickListener(new ClickThrottleListener() {
			@Override
			public void onThrottledClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnTouchOutside(boolean cancel) {
		this.cancel = cancel;
	}
	
	/**
	 * Consumes only the first back-key event (repeat count 0) by returning true; any other key,
	 * and repeats of back, pass on.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	/**
	 * As in the other dialogs, any exception from Dialog.dismiss is printed and swallowed.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
