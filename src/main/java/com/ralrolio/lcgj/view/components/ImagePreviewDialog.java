/*
 * Full-screen dialog that holds one ImageView, and tapping the image dismisses it. setImagePath
 * decodes a file into that view with a power-of-two sample size, so large pictures are not decoded
 * at full size.
 */
package com.ralrolio.lcgj.view.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrolio.lcgj.R;

/**
 * A picture file shown full screen; a tap closes it.
 */
public class ImagePreviewDialog extends Dialog {

    private final ImageView imageView;

    public ImagePreviewDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.image_preview_dialog);
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Loads the file scaled down to about the screen size.
     */
    public void setImagePath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's dimensions into options and does not allocate
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int screen = Math.max(getContext().getResources().getDisplayMetrics().widthPixels,
                getContext().getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        // Doubles the sample while the halved image would still be at least the screen's longer
        // side. Example: a 4000x3000 file on a 1920 screen gives sample 2 (2000 >= 1920, then 1000
        // < 1920), so it is decoded at 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= screen) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        imageView.setImageBitmap(bitmap);
    }
}
