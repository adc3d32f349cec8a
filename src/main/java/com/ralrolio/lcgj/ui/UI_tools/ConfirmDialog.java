package com.ralrolio.lcgj.ui.UI_tools;

import android.content.Context;
import android.view.View;

/**
 * A message with one button; the listener hears the tap (without one the dialog just closes).
 */
public class ConfirmDialog extends BaseDialog {
	private ConfirmDialogListener listener;

	public ConfirmDialog(Context context, String message, String buttonText) {
		super(context);
		setDialogText(null, message, null, buttonText);
		cancelButton.setVisibility(View.GONE);
		setCanceledOnTouchOutside(false);
	}

	public void setConfirmListener(ConfirmDialogListener listener) {
		this.listener = listener;
	}

	@Override
	protected View.OnClickListener getConfirmClickListener() {
		if (listener == null) {
			return null;
		}
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConfirm();
			}
		};
	}

	public interface ConfirmDialogListener {
		void onConfirm();
	}
}
