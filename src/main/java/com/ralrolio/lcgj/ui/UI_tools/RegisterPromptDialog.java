/*
 * A yes/no sign-up prompt built on BaseDialog; each button reports its answer to the listener set
 * by setResultListener.
 */
package com.ralrolio.lcgj.ui.UI_tools;

import android.content.Context;
import android.view.View;

import com.ralrolio.lcgj.R;

/**
 * Offers the sign-up to an account that is not registered; the listener hears "yes" or "no".
 */
public class RegisterPromptDialog extends BaseDialog {
	private ResultListener listener;

	public RegisterPromptDialog(Context context) {
		super(context);
		setDialogText(null, context.getString(R.string.ui_register_prompt), context.getString(R.string.cancel),
				context.getString(R.string.register));
	}

	public void setResultListener(ResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns null when no listener is set at the time BaseDialog asks; otherwise the click reads
	 * the field when it happens, so a later replacement is heard.
	 */
	private View.OnClickListener result(final String type) {
		if (listener == null) {
			return null;
		}
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onResult(type);
			}
		};
	}

	@Override
	protected View.OnClickListener getConfirmClickListener() {
		// The confirm button, labelled register, reports "yes"; cancel reports "no".
		return result("yes");
	}

	@Override
	protected View.OnClickListener getCancelClickListener() {
		return result("no");
	}

	public interface ResultListener {
		void onResult(String type);
	}
}
