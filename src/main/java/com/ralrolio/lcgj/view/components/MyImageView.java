/*
 * ImageView subclass with only the two standard constructors, so it can be created from code and
 * from layout XML.
 */
package com.ralrolio.lcgj.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The background picture of the login and registration screens.
 */
public class MyImageView extends ImageView {

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
