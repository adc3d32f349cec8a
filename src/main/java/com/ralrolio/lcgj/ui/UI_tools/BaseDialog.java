package com.ralrolio.lcgj.ui.UI_tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrolio.lcgj.R;

/**
 * A question with a confirm and a cancel button (layout confirm_dialog). Subclasses give the buttons' actions;
 * a button without one closes the dialog.
 */
public class BaseDialog extends Dialog {
	protected final TextView messageView;
	protected final Button confirmButton;
	protected final Button cancelButton;

	public BaseDialog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.confirm_dialog);
		messageView = (TextView) findViewById(R.id.confirm_promptContent);
		confirmButton = (Button) findViewById(R.id.confirm_confirm);
		cancelButton = (Button) findViewById(R.id.confirm_cancel);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View.OnClickListener l = getConfirmClickListener();
				if (l != null) {
					l.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View.OnClickListener l = getCancelClickListener();
				if (l != null) {
					l.onClick(v);
				} else {
					dismiss();
				}
			}
		});
	}

	/** Sets the texts; a null one is left as it is (the title goes above the message). */
	public void setDialogText(String title, String message, String cancelText, String confirmText) {
		if (message != null) {
			messageView.setText(title == null ? message : title + "\n" + message);
		}
		if (cancelText != null) {
			cancelButton.setText(cancelText);
		}
		if (confirmText != null) {
			confirmButton.setText(confirmText);
		}
	}

	protected View.OnClickListener getConfirmClickListener() {
		return null;
	}

	protected View.OnClickListener getCancelClickListener() {
		return null;
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
