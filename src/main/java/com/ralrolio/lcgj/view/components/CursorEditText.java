/*
 * Moves the cursor to the end of the text each time the field gains focus.
 */
package com.ralrolio.lcgj.view.components;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input field that puts the cursor after its text when it gets the focus.
 */
public class CursorEditText extends EditText {

    public CursorEditText(Context context) {
        super(context);
    }

    public CursorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Runs after super, so it replaces the selection that the default focus handling set.
        // Losing focus leaves the selection alone.
        if (focused && getText() != null) {
            setSelection(getText().length());
        }
    }
}
