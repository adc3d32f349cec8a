/*
 * Wait dialog with a nearly opaque panel and an icon animated by loading_rotate, which touching
 * outside cannot close. Base dismiss failures are printed and swallowed, so it can be dismissed
 * without guarding.
 */
package com.ralrolio.lcgj.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrolio.lcgj.R;

/**
 * 等待 dialog
 */
public class LoadingDialog extends Dialog {

    boolean cancelable = true;

    private Context context;

    private ImageView icon;

    private RelativeLayout layout;

    public LoadingDialog(Context context, String content) {
        super(context, R.style.dialog);
        this.context = context;
        setContentView(R.layout.loading_dialog);
        setCanceledOnTouchOutside(false);

        layout = (RelativeLayout) findViewById(R.id.loading_dialog_layout);
        icon = (ImageView) findViewById(R.id.loading_dialog_icon);
        // Alpha 245 out of 255 leaves the panel background slightly see-through.
        layout.getBackground().setAlpha(245);
        
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        // The animation is attached to the icon rather than started here.
        icon.setAnimation(operatingAnim);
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
