/*
 * Bottom menu offering album, camera or cancel. Every button press closes the menu. Before
 * closing, album and camera report a request code through the listener, so the caller can tell
 * which source was picked.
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
 * 选择图片 dialog
 *
 */
public class PhotoChooseDialog extends Dialog {

    private Context context;

    private Button cameraButton, albumButton, cancelButton;

    public interface OnChooseClickListener {
        void onChoose(int requestCode);
    }

    /**
     * Optional: with none set, the buttons only close the menu.
     */
    private OnChooseClickListener listener;

    public void setOnChooseClickListener(OnChooseClickListener onChooseClickListener) {
        listener = onChooseClickListener;
    }

    public PhotoChooseDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(R.layout.photo_choose_dialog);
        setCanceledOnTouchOutside(false);

        albumButton = (Button) findViewById(R.id.album);
        cameraButton = (Button) findViewById(R.id.camera);
        cancelButton = (Button) findViewById(R.id.cancel);

        Window window = this.getWindow();
        // The context must be an Activity, because its display height sets the window's y offset;
        // any other context makes this cast throw.
        Activity activity = (Activity) context;
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.FILL_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        this.onWindowAttributesChanged(wl);
        // Overrides the earlier false, so touching outside closes the menu.
        this.setCanceledOnTouchOutside(true);

        albumButton.setOnClickListener(clickListener);
        cameraButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

    }

    ClickThrottleListener clickListener = new ClickThrottleListener() {

        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.album:
                    if (listener != null) {
                        // Album reports 5000 and camera 6000, and callers must compare against
                        // these same literal values.
                        listener.onChoose(5000);
                    }
                    break;
                case R.id.camera:
                    if (listener != null) {
                        listener.onChoose(6000);
                    }
                    break;
                default:
                    break;
            }
            // Runs for every button, including cancel, which reports nothing.
            dismiss();
        }
    };

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
