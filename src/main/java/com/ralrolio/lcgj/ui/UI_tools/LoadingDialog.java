package com.ralrolio.lcgj.ui.UI_tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralrolio.lcgj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The wait dialog of the older (ui) screens: a spinner with a text, and a cancel link once a CancelListener is set.
 */
public class LoadingDialog extends Dialog {
	/** Tips from the server (AppStart) that init() shows while waiting. */
	public static final List<String> contentList = new ArrayList<String>();

	private final TextView textView;
	private final TextView cancelView;
	private CancelListener cancelListener;
	private boolean cancelable = true;

	public LoadingDialog(Context context, String text) {
		super(context, R.style.dialog);
		setContentView(R.layout.ui_loading_dialog);
		setCanceledOnTouchOutside(false);
		textView = (TextView) findViewById(R.id.ui_loading_text);
		cancelView = (TextView) findViewById(R.id.ui_loading_cancel);
		setText(text);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onCancel();
				} else {
					dismiss();
				}
			}
		});
	}

	private void setText(String text) {
		textView.setText(text);
		textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/** Shows one of the tips when the dialog has no text of its own. */
	public void init() {
		if (textView.getVisibility() != View.VISIBLE && !contentList.isEmpty()) {
			setText(contentList.get(new Random().nextInt(contentList.size())));
		}
	}

	/** Nothing is drawn: the dialog only holds the screen while a request runs. */
	public void setInvisibleMode() {
		findViewById(R.id.ui_loading_layout).setVisibility(View.INVISIBLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setDimAmount(0f);
	}

	public void setCancelListener(CancelListener listener) {
		cancelListener = listener;
		updateCancel();
	}

	/** Offers the cancel link (the default once a listener is set). */
	public void enableCancel() {
		cancelable = true;
		updateCancel();
	}

	/** The request cannot be stopped: no cancel link. */
	public void setNotCancelable() {
		cancelable = false;
		updateCancel();
	}

	private void updateCancel() {
		cancelView.setVisibility(cancelable && cancelListener != null ? View.VISIBLE : View.GONE);
	}

	@Override
	public void dismiss() {
		// A late dismiss after the screen closed must not crash it.
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface CancelListener {
		void onCancel();
	}
}
