/*
 * A horizontal pager that measures every child to the layout's exact size, lays the children side
 * by side and scrolls its own content so one child fills the view at a time. Horizontal drags past
 * the touch slop are intercepted from children, move the content with the finger, and on release
 * either fling to a neighbour or snap to the nearest screen through a Scroller that computeScroll
 * advances each frame. currentScreen is the index shared by measuring, touch handling and the
 * scroll methods. Listeners get the 1-based page after each scroll request and the drag direction
 * each time it changes.
 */
package com.ralrolio.lcgj.ui.UI_tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup {
	/**
	 * Runs every animated scroll; smoothScrollToScreen starts it and ACTION_DOWN aborts it so the
	 * finger can take over mid-animation.
	 */
	private Scroller scroller = null;
	private int initialScreen = 0;
	private int currentScreen;
	/**
	 * Either TOUCH_STATE_REST or TOUCH_STATE_SCROLLING; onInterceptTouchEvent sets it and UP or
	 * CANCEL puts it back to rest.
	 */
	private int touchState = 0;
	private int touchSlop;
	private float lastTouchX, lastTouchY;
	/**
	 * When above zero it replaces the distance-based duration in smoothScrollToScreen.
	 */
	private int pendingDuration = 0;
	private VelocityTracker velocityTracker;

	/**
	 * Latches that let setOrientation report each direction once until it reverses; ACTION_UP sets
	 * both back to true.
	 */
	boolean rightAllowed = true;
	boolean leftAllowed = true;
	private int currentPage = 1;

	String lastDirection;
	Direction direction;
	/**
	 * X of the gesture's ACTION_DOWN; moves compare against it rather than the previous point.
	 */
	int downX = 0;

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		currentScreen = initialScreen;
		setTouchSlop();
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				// Every child starts at top 0, right after the previous visible one, so with
				// full-width children screen i begins at i * width, the offset the scroll methods
				// use.
				childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only canmCurScreen run at EXACTLY mode!");
		}

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			throw new IllegalStateException(
					"ScrollLayout only can run at EXACTLY mode!");
		}

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Children get the parent's specs unchanged, so each one is exactly as large as the
			// layout.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-applies the offset for the current width so a size change keeps the same screen in
		// view, e.g. screen 2 at width 720 gives scrollX 1440.
		scrollTo(currentScreen * width, 0);
	}

	public void snapToDestScreen() {
		final int screenWidth = getWidth();
		// Rounds to the nearest screen: at width 720, scrollX 1000 gives (1000 + 360) / 720 = 1
		// and scrollX 1100 gives 2. The view needs a non-zero width, as it is the divisor.
		final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		smoothScrollToScreen(destScreen);
	}


	public void smoothScrollToScreen(int whichScreen) {
		// Clamps the index into 0 .. childCount - 1.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));

		if (getScrollX() != (whichScreen * getWidth())) {
			final int delta = whichScreen * getWidth() - getScrollX();

			// The default is 2 ms per pixel, e.g. scrollX 300 to screen 1 at width 720 is delta
			// 420 and 840 ms.
			int duration = Math.abs(delta) * 2;
			if (pendingDuration > 0) {
				duration = pendingDuration;
			} else {
				duration = Math.abs(delta) * 2;
			}

			scroller.startScroll(getScrollX(), 0, delta, 0, duration);
			currentScreen = whichScreen;
			invalidate();
		}
		// Runs even when no scroll was needed, so the listener hears about every request; the page
		// is passed 1-based.
		currentPage = getCurScreen();
		if (itemChangedListener != null) {
			itemChangedListener.onItemTabChanged(currentPage + 1);
		}
	}

	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		currentScreen = whichScreen;
		// Jumps straight to the screen with no animation.
		scrollTo(whichScreen * getWidth(), 0);
	}

	public void smoothScrollToScreenWithTime(int whichScreen, int time) {
		// Only scrolls when scrollPending is set; otherwise it just clears pendingDuration back to
		// zero.
		if (scrollPending) {
			pendingDuration = time;
			smoothScrollToScreen(Math.max(0, Math.min(whichScreen,
					getChildCount() - 1)));
		} else {
			pendingDuration = 0;
		}
	}

	public int getCurScreen() {
		return currentScreen;
	}

	/**
	 * 滑动状态值
	 */
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	public boolean scrollPending = false;

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else {
			// Reached on every pass once the animation is over: with scrollPending set this starts
			// one more scroll to screen 0, then the flag is cleared.
			smoothScrollToScreenWithTime(0, pendingDuration);
			scrollPending = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		int xVelocity;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastTouchX = x;

			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moved left, and scrollBy then moves the content toward the
			// next screen.
			int deltaX = (int) (lastTouchX - x);
			lastTouchX = x;
			int currentX = (int) event.getX();
			setOrientation(currentX);

			// On the first screen, dragging is only followed when it heads to the next screen, and
			// on the last only when it heads back.
			if (currentScreen == 0) {
				if (downX > currentX) {
					scrollBy(deltaX, 0);
				}
			} else if (currentScreen == getChildCount() - 1) {
				if (downX < currentX) {
					scrollBy(deltaX, 0);
				}
			} else {
				scrollBy(deltaX, 0);
			}

			break;
		case MotionEvent.ACTION_UP:
			rightAllowed = true;
			leftAllowed = true;
			VelocityTracker velocityTracker = this.velocityTracker;
			// Units of 1000 ms give the velocity in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			xVelocity = (int) velocityTracker.getXVelocity();

			// A fling faster than 1600 px/s moves exactly one screen: rightward to the previous
			// one, leftward to the next. Slower releases snap.
			if (xVelocity > 1600 && currentScreen > 0) {
				smoothScrollToScreen(currentScreen - 1);
			} else if (xVelocity < -1600
					&& currentScreen < getChildCount() - 1) {
				smoothScrollToScreen(currentScreen + 1);
			} else {
				snapToDestScreen();
			}
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	private void setOrientation(int currentX) {
		if (direction == null) {
			direction = new Direction();
		}

		// Fires only when the side of downX changes: the first move left of the start reports left
		// and re-arms right, and vice versa. The shared Direction object keeps both fields once
		// both have been set.
		if (downX > currentX && leftAllowed) {
			lastDirection = "left";
			direction.setLeft(lastDirection);
			if (rightLeftListener != null) {
				rightLeftListener.onRightLeftChanged(lastDirection, direction);
			}
			leftAllowed = false;
			rightAllowed = true;
		} else if (downX < currentX && rightAllowed) {
			lastDirection = "righ";
			direction.setRight(lastDirection);
			if (rightLeftListener != null) {
				rightLeftListener.onRightLeftChanged(lastDirection, direction);
			}
			rightAllowed = false;
			leftAllowed = true;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// Once a drag has begun, every later move goes straight to this layout.
		if ((action == MotionEvent.ACTION_MOVE)
				&& (touchState != TOUCH_STATE_REST)) {
			return true;
		}


		final float x = ev.getX();
		final float y = ev.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			lastTouchY = y;
			downX = (int) x;
			// A touch during a running animation is intercepted at once, so the user can catch the
			// pages.
			touchState = scroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(lastTouchX - x);
			// Moves within the scaled slop still reach the children, so taps on them work.
			if (xDiff > touchSlop) {
				touchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchState = TOUCH_STATE_REST;
			break;
		}
		// True takes the gesture away from the children and sends the rest to onTouchEvent.
		return touchState != TOUCH_STATE_REST;
	}

	private void setTouchSlop() {
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
	}


	public void setOnItemTabChangedListener(OnItemTabChangedListener listener) {
		this.itemChangedListener = listener;
	}
	private OnItemTabChangedListener itemChangedListener;
	public interface OnItemTabChangedListener {
		/**
		 * pagerID is currentScreen + 1.
		 */
		void onItemTabChanged(int pagerID);
	}

	public void setOnRightLeftListener(OnRightLeftListener listener) {
		this.rightLeftListener = listener;
	}
	private OnRightLeftListener rightLeftListener;
	public interface OnRightLeftListener {
		void onRightLeftChanged(String direction2, Direction direction);
	}

	public class Direction {

		public String right = null;
		public String left = null;

		public void setRight(String right) {
			this.right = right;
		}

		public void setLeft(String left) {
			this.left = left;
		}
	}

}
