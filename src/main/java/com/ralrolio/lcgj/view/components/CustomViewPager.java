/*
 * Tells its parent not to intercept touch events for the whole of a gesture on the pager, and
 * releases that hold when the gesture ends or is cancelled.
 */
package com.ralrolio.lcgj.view.components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager inside a vertical scroll view: while a finger is on it, the scroll view does not
 * take the gesture, so sideways swipes turn the page.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            int action = ev.getActionMasked();
            // Sent again on every event because a ViewGroup clears this request at each
            // ACTION_DOWN. UP and CANCEL give the parent its interception back.
            getParent().requestDisallowInterceptTouchEvent(
                    action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
