/*
 * Dialog that shows a card bitmap across the whole window and closes when the image is tapped.
 */
package com.ralrolio.lcgj.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.ClickThrottleListener;

/**
 * 全屏显示卡片图片的dialog
 *
 */
public class FullscreenCardDialog extends Dialog {

    private Context context;

    private ImageView cardImage;

    public FullscreenCardDialog(Context context, Bitmap bitmap) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(R.layout.fullscreen_card_dialog);
        setCanceledOnTouchOutside(false);

        cardImage = (ImageView) findViewById(R.id.card_img);
        cardImage.setImageBitmap(bitmap);
        Window win = getWindow();
        // Clearing the decor padding and setting both dimensions to fill parent let the image
        // reach the window edges; setAttributes applies the sizes.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        win.setAttributes(lp);

        // Tapping the image is the way to close it by touch, since
        // setCanceledOnTouchOutside(false) disables outside taps.
        cardImage.setOnClickListener(new ClickThrottleListener() {
            
            @Override
            public void onThrottledClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
