/*
 * A ScrollView that reports reaching the bottom to a LoadMoreListener on each scroll change. It
 * declines to intercept touches whose accumulated movement is more horizontal than vertical,
 * leaving such gestures to child views.
 */
package com.ralrolio.lcgj.ui.activityZone;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private GestureDetector gestureDetector;
    private LoadMoreListener loadMoreListener;
    private float horizontalMove;                                                                 //水平移动值
    private float verticalMove;
    private float lastX;
    private float lastY;

    public void setOnScrollViewLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGesture();
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture();
    }

    public MyScrollView(Context context) {
        super(context);
        initGesture();
    }

    private void initGesture() {
        gestureDetector = new GestureDetector(getContext(), new ScrollGestureListener());
        setFadingEdgeLength(0);
    }

    //滑动事件
    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceY) > Math.abs(distanceX)) return true;
            else return false;
        }
    }

    /*
     * 滑动加载
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Fires whenever the bottom of the viewport reaches the content height, for example
        // scrollY 1200 plus height 800 against a range of 2000. It fires again on every further
        // scroll change while there, so the listener must tolerate repeated calls.
        if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
            if (loadMoreListener != null)
                loadMoreListener.onLoadMore();
        }
    }

    /**
     * 监听拦截事件，横向滑动时不拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The totals are reset on each down event and then summed as absolute deltas
                // across moves.
                horizontalMove = 0;
                verticalMove = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                horizontalMove += Math.abs(curX - lastX);
                verticalMove += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // Once the summed horizontal distance exceeds the vertical one, the child keeps
                // the touch. For example, moves of (5, 2) then (1, 6) total 6 across and 8 down,
                // so the first move returns false and the second falls through to ScrollView's own
                // decision.
                if (horizontalMove > verticalMove)
                    return false;  //不拦截点击事件
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
