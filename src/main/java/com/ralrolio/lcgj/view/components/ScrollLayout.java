/*
 * Horizontal pager built on a ViewGroup. Every child is sized and laid out at the full view size,
 * side by side, and scrollX chooses the page shown. A touch drag moves scrollX directly. On
 * release, or when autoTurn fires, snapToPage animates to a page through the Scroller, which
 * computeScroll advances frame by frame, and reports the new page to the listener. The touch code
 * and autoTurn share currentPage and dragging, so a drag in progress holds off automatic turns.
 */
package com.ralrolio.lcgj.view.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, one screen wide each: a swipe moves to the next or previous page, and with
 * autoScroll set the pages turn by themselves. The listener hears the page shown (from 1).
 */
public class ScrollLayout extends ViewGroup {

    public interface OnItemChangedListener {
        void onItemChanged(int item);
    }

    /** While true, startAutoScroll keeps turning the pages. */
    public boolean autoScroll;

    private final Scroller scroller;
    private final int touchSlop;
    private OnItemChangedListener listener;
    private int currentPage;
    private float downX;
    private float lastX;
    private boolean dragging;
    private int step;
    private int interval;

    private final Runnable autoTurn = new Runnable() {
        @Override
        public void run() {
            // Once autoScroll is false the task returns without reposting, so startAutoScroll must
            // be called again to restart it.
            if (!autoScroll || getChildCount() == 0) {
                return;
            }
            if (!dragging) {
                // The modulo wraps around: with 3 pages, page 2 and step 1 give page 0. A negative
                // step can give a negative result, which snapToPage clamps to 0.
                snapToPage((currentPage + step) % getChildCount());
            }
            postDelayed(this, interval);
        }
    };

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnItemTabChangedListener(OnItemChangedListener listener) {
        this.listener = listener;
    }

    /** Turns the pages by step every intervalMillis while autoScroll is true. */
    public void startAutoScroll(int step, int intervalMillis) {
        this.step = step;
        this.interval = intervalMillis;
        // Removing the task first keeps repeated calls from running two chains of it.
        removeCallbacks(autoTurn);
        postDelayed(autoTurn, intervalMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the self-reposting task once the view leaves the window.
        removeCallbacks(autoTurn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans i*width to (i+1)*width, so page n is shown when scrollX is n*width.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Lines the view up with the current page again after a size change.
        scrollTo(currentPage * width, 0);
    }

    private void snapToPage(int page) {
        // Clamped to 0..count-1. With no children the upper bound is -1, so the result is 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        int dx = page * getWidth() - getScrollX();
        // The duration is 2 ms per pixel, capped at 600: a dx of 100 takes 200 ms, and a full
        // 1080-pixel page takes 600 ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
        invalidate();
        // The listener hears only real changes, numbered from 1.
        if (page != currentPage) {
            currentPage = page;
            if (listener != null) {
                listener.onItemChanged(page + 1);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes over the gesture only after the finger has moved more than the touch slop,
                // so a tap still reaches the child.
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    lastX = ev.getX();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = lastX = ev.getX();
                // Returning true on down keeps the rest of the gesture coming to this view.
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (lastX - ev.getX());
                lastX = ev.getX();
                int max = (getChildCount() - 1) * getWidth();
                // Clamped to the first and last page, so a drag cannot scroll past either edge.
                scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                float moved = ev.getX() - downX;
                int page = currentPage;
                // A release more than a quarter width from the down point turns one page (270 px
                // on a 1080 px view). A shorter move snaps back to the current page.
                if (moved < -getWidth() / 4f) {
                    page++;
                } else if (moved > getWidth() / 4f) {
                    page--;
                }
                snapToPage(page);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
