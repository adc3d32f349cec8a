/*
 * Scroll view whose single child is a vertical column: a header container, with the zoom view
 * behind the header view, followed by one content view. When the view is scrolled to the top, a
 * downward drag raises the container's height by half the drag distance through its layout params.
 * Lifting or cancelling the touch restores wrap-content height. startY and headerHeight record
 * where the pull began and how tall the container was then; a startY below 0 means no pull is in
 * progress.
 */
package com.ralrolio.lcgj.view.components.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scroll view with a header over a zoom (background) view, then the content. Pulling down at the
 * top stretches the header area; letting go brings it back.
 */
public class PullToZoomScrollViewEx extends ScrollView {

    private final FrameLayout headerContainer;
    private final LinearLayout root;
    private View contentView;
    private int headerHeight;
    private float startY = -1;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets a short column still fill the view's height.
        setFillViewport(true);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        headerContainer = new FrameLayout(context);
        root.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The picture behind the header; it fills the header area as that grows. */
    public void setZoomView(View zoomView) {
        // Index 0 puts the zoom view under any header already added, and match-parent makes it
        // follow the container's height.
        headerContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View headerView) {
        headerContainer.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setScrollContentView(View view) {
        // Only one content view is kept; a new one replaces the old.
        if (contentView != null) {
            root.removeView(contentView);
        }
        contentView = view;
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (getScrollY() == 0) {
                    // The pull starts at the first move seen at the top, not at the down event.
                    if (startY < 0) {
                        startY = ev.getY();
                        headerHeight = headerContainer.getHeight();
                    }
                    // Half the finger travel: a 200 px drag from startY adds 100 px to the header.
                    float pulled = (ev.getY() - startY) / 2;
                    // A height of 0 means the container has not been laid out, so nothing is
                    // stretched. Returning true stops the ScrollView from also handling this move.
                    if (pulled > 0 && headerHeight > 0) {
                        setHeaderHeight((int) (headerHeight + pulled));
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (startY >= 0 && headerHeight > 0) {
                    // The container goes back to wrap-content at once, with no animation.
                    setHeaderHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                startY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        lp.height = height;
        headerContainer.setLayoutParams(lp);
    }
}
