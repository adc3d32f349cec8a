package com.ralrolio.lcgj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A row of tabs (its RadioButton children). Each child's id is its index, so the checked id is
 * the tab's position, also for a tab that the layout marks checked.
 */
public class FlatTabGroup extends RadioGroup {

    public FlatTabGroup(Context context) {
        super(context);
    }

    public FlatTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setId(i);
            if (((RadioButton) getChildAt(i)).isChecked()) {
                check(i);
            }
        }
    }
}
