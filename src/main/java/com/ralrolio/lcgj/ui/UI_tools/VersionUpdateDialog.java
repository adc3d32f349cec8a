/*
 * Update prompt on BaseDialog: the constructor decides from the version result whether the update
 * is forced, which hides the later button and blocks cancelling. Update opens the download
 * address, and close dismisses and tells the listener, which is how the caller learns to continue.
 */
package com.ralrolio.lcgj.ui.UI_tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.net.bean.VersionCheck;

/**
 * Offers a new version: "Update" opens the download page (LoginState.appDownloadUrl), "Later" closes. A forced
 * update (iscompulsively other than "0") has no "Later". The listener hears when the member moves on.
 */
public class VersionUpdateDialog extends BaseDialog {
	private final boolean forced;
	private VersionDialogListener listener;

	public VersionUpdateDialog(Context context, VersionCheck.VersionResult result) {
		super(context);
		// Null and "0" mean optional; any other value, such as "1", forces the update.
		forced = result.getIscompulsively() != null && !result.getIscompulsively().equals("0");
		setDialogText(null, context.getString(R.string.ui_version_prompt, result.getVersion()),
				context.getString(R.string.ui_version_later), context.getString(R.string.ui_version_update));
		cancelButton.setVisibility(forced ? View.GONE : View.VISIBLE);
		setCancelable(!forced);
	}

	public void setListener(VersionDialogListener listener) {
		this.listener = listener;
	}

	@Override
	protected View.OnClickListener getConfirmClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty download address skips opening the page, but the dialog still closes
				// when not forced.
				if (!TextUtils.isEmpty(LoginState.appDownloadUrl)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LoginState.appDownloadUrl));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						getContext().startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A forced dialog stays open after update, so the listener is never told and the
				// caller does not go on.
				if (!forced) {
					close();
				}
			}
		};
	}

	@Override
	protected View.OnClickListener getCancelClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		};
	}

	private void close() {
		dismiss();
		if (listener != null) {
			listener.onConfirm();
		}
	}

	public interface VersionDialogListener {
		void onConfirm();
	}
}
