/*
 * Chooser dialog with album, camera and cancel buttons that reports the pick as an integer code
 * through OnChooseClickListener. The listener has to be set before the click to receive it, and
 * each click, whatever the button, then dismisses the dialog.
 */
package com.ralrolio.lcgj.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.ClickThrottleListener;

/**
 * 相片获取框
 * 
 * 
 */
public class PhotoDialog extends Dialog {
	private Context context;
	private Button  mAlbum, mCamera, mCancel;

	// click interface
	private OnChooseClickListener onChooseClickListener;

	public void setOnChooseClickListener(
			OnChooseClickListener onChooseClickListener) {
		this.onChooseClickListener = onChooseClickListener;
	}

	public PhotoDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;

		this.setContentView(R.layout.photo_choose_dialog);
		this.setCanceledOnTouchOutside(false);
		mAlbum = (Button) findViewById(R.id.album);
		mCamera = (Button) findViewById(R.id.camera);
		mCancel = (Button) findViewById(R.id.cancel);

		Window window = this.getWindow();
		// The context is cast to Activity to read the display height, so only an Activity context
		// works here.
		Activity activity = (Activity) context;

		window.setWindowAnimations(R.style.main_menu_animstyle);

		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Shifts the window vertically by the full display height; the width fills the screen and
		// the height wraps the buttons.
		wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();

		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		onWindowAttributesChanged(wl);
		// This later call overrides the false set above, so touching outside closes the dialog.
		this.setCanceledOnTouchOutside(true);

		mAlbum.setOnClickListener(onClick);
		mCamera.setOnClickListener(onClick);
		mCancel.setOnClickListener(onClick);
	}

	ClickThrottleListener onClick = new ClickThrottleListener() {

		@Override
		public void onThrottledClick(View view) {
			// Album passes 5000 and camera 6000; cancel falls to default and only dismisses.
			switch (view.getId()) {
			case R.id.album:
				if (onChooseClickListener != null) {
					// 相册
					onChooseClickListener.onChooseClick(5000);
				}
				break;
			case R.id.camera:
				if (onChooseClickListener != null) {
					// 相机
					onChooseClickListener.onChooseClick(6000);
				}
				break;

			default:
				break;
			}
			dismiss();
		}
	};

	/**
	 * Any exception from Dialog.dismiss is printed and swallowed, so callers never see it.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface OnChooseClickListener {
		public void onChooseClick(int choice);
	}

}
