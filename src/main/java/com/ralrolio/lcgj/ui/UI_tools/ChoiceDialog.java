package com.ralrolio.lcgj.ui.UI_tools;

import android.content.Context;
import android.view.View;

/**
 * A yes/no question; the listener hears "yes" or "no" (without one the dialog just closes).
 */
public class ChoiceDialog extends BaseDialog {
	private ChoiceDialogListener listener;

	public ChoiceDialog(Context context, String message, String yesText, String noText) {
		super(context);
		setDialogText(null, message, noText, yesText);
		setCanceledOnTouchOutside(false);
	}

	public void setChoiceListener(ChoiceDialogListener listener) {
		this.listener = listener;
	}

	private View.OnClickListener choice(final String result) {
		if (listener == null) {
			return null;
		}
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onChoice(result);
			}
		};
	}

	@Override
	protected View.OnClickListener getConfirmClickListener() {
		return choice("yes");
	}

	@Override
	protected View.OnClickListener getCancelClickListener() {
		return choice("no");
	}

	public interface ChoiceDialogListener {
		void onChoice(String result);
	}
}
