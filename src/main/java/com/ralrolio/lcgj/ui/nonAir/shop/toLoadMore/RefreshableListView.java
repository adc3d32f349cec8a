/*
 * A ListView that asks its owner for more rows when the user reaches the end, and, when enabled
 * with setCanreFresh, shows a pull-down header that can trigger a refresh. onScroll records
 * positions; onScrollStateChanged and onTouchEvent fire the load-more listener once the last row
 * is visible, and loadState keeps a second request from firing while one is pending. The owner
 * reports back with loadFinished or loadFailed and turns paging on or off with setCanLoadMore.
 * updateFooter derives the footer's presence and text from canLoadMore, loadState and whether the
 * rows overflow the screen.
 */
package com.ralrolio.lcgj.ui.nonAir.shop.toLoadMore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;

/**
 * 
 * 自动加载更多的listview
 */

public class RefreshableListView extends ListView implements
		ListView.OnScrollListener, ListView.OnItemLongClickListener {
	private LinearLayout footerLayout;
	private RelativeLayout footerContent;
	private TextView footerText;

	/**
	 * 放主体内容
	 **/
	private LinearLayout headerLayout;
	/**
	 * Tips
	 */
	private TextView headerText;
	/**
	 * 旋转动画
	 */
	private RotateAnimation pullUpAnimation;
	private RotateAnimation pullDownAnimation;

	private boolean hasRefreshListener = false;
	/** 能否下拉刷新 **/
	private boolean canRefresh = false;
	/** 能否加载更多 **/
	private boolean canLoadMore = true;

	// 是否已经触摸下拉刷新
	private boolean touchActive;
	/**
	 * True while a drag that began with the first row visible is tracked; startY is where it
	 * began.
	 */
	private boolean pulling = false;
	private int firstVisibleItem;
	private int lastVisibleIndex;
	private int lastItemIndex;
	private int startY;

	private int headerHeight;
	private int headerWidth;
	private LayoutInflater layoutInflater;
	// 底部加载状态：0 空闲，1 加载中，2 加载失败
	private int loadState;
	private Context context;
	// 下拉状态
	private int pullState;
	
	/**
	 * Set in onScroll when there are more rows than fit on screen; updateFooter keeps the footer
	 * attached only then.
	 */
	private boolean scrollable;

	
	private ProgressBar footerProgress;
	/**
	 * 刷新回调
	 */
	private OnRefreshListener refreshListener;
	/**
	 * 加载更多回调
	 */
	private OnLoadMoreListener loadMoreListener;

	public RefreshableListView(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}
	


	private void initialize() {
		initHeader();
		initFooter();
		this.setOnScrollListener(this);
		// Rotations about the view's centre between 0 and -180 degrees; fillAfter holds the final
		// angle once finished.
		pullUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		pullUpAnimation.setInterpolator(new LinearInterpolator());
		pullUpAnimation.setDuration(250);
		pullUpAnimation.setFillAfter(true);
		pullDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		pullDownAnimation.setInterpolator(new LinearInterpolator());
		pullDownAnimation.setDuration(200);
		pullDownAnimation.setFillAfter(true);

		hasRefreshListener = false;
	}

	/**
	 * 设置header
	 * */
	private void initHeader() {
		layoutInflater = LayoutInflater.from(context);
		headerLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.list_head, null);
		headerText = (TextView) headerLayout.findViewById(R.id.head_TextView);
		// Measured before it is attached so its height is known; the negative top padding of that
		// height then hides it above the first row.
		measureChild(headerLayout);
		headerHeight = headerLayout.getMeasuredHeight();
		headerWidth = headerLayout.getMeasuredWidth();
		headerLayout.setPadding(0, headerHeight * -1, 0, 0);
		headerLayout.invalidate();
		addHeaderView(headerLayout, null, false);
		// 3 is the state resetHeaderPadding treats as hidden.
		pullState = 3;
	}

	/**
	 * 设置footer
	 * */
	private void initFooter() {
		layoutInflater = LayoutInflater.from(context);
		footerLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.list_ending, null);
		footerProgress = (ProgressBar) footerLayout.findViewById(R.id.ending_progressBar);
		footerText = (TextView) footerLayout
				.findViewById(R.id.ending_tipsTextView);
		footerContent = (RelativeLayout) footerLayout
				.findViewById(R.id.head_contentLayout);
		footerContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startLoadingMore();
				triggerLoadMore();
			}
		});
		footerLayout.invalidate();
		addFooterView(footerLayout);
		// Footer starts idle (0).
		loadState = 0;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// Both indexes subtract 2, so they are equal exactly when firstVisibleItem +
		// visibleItemCount equals totalItemCount, i.e. the last row is on screen; e.g. 17 rows
		// with first 10 and 7 visible give 15 and 15.
		this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
		lastItemIndex = totalItemCount - 2;
		if(totalItemCount>visibleItemCount){
			scrollable = true;
		}else{
			scrollable = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Skips the request while one is pending (state 1); after a failure (state 2) the next
		// scroll sends it again.
		if (lastVisibleIndex == lastItemIndex
				&& loadState != 1) {
			loadState = 1;
			triggerLoadMore();
		} 
		updateFooter(); 
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Same end-of-list check as onScrollStateChanged, so a touch at the bottom also triggers
		// loading without a scroll state change.
		if (lastVisibleIndex == lastItemIndex
				&& loadState != 1) {
			loadState = 1;
			triggerLoadMore();
			updateFooter();
		} 
		if (canRefresh) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (firstVisibleItem == 0 && !pulling) {// 当滚动到顶时
					pulling = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing after a pull past the header height starts a refresh; a shorter pull
				// snaps the header back. States 2 and 4 are left untouched.
				if (pullState != 2
						&& pullState != 4) {
					if (pullState == 1) {
						pullState = 3;
						resetHeaderPadding();
					}
					if (pullState == 0) {
						pullState = 2;
						resetHeaderPadding();
						triggerRefresh();
					}
				}
				pulling = false;
				touchActive = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();
				if (!pulling && firstVisibleItem == 0) {
					pulling = true;
					startY = tempY;
				}
				// Drag distance is divided by 3: with a 60 px header, a 180 px drag gives 60,
				// meeting the threshold with padding 0 (header fully shown); a 90 px drag gives
				// padding -30 and state 1.
				pullState = pulling && (tempY - startY) / 3 >= headerHeight ? 0 : 1;
				headerLayout.setPadding(0, headerHeight*-1+(tempY-startY)/3, 0, 0);
				break;
			default:
				break;
			}

		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Only state 3 hides the header again; in other states the padding from the last move stays.
	 */
	private void resetHeaderPadding() {
		switch (pullState) {
		case 3:
			headerLayout.setPadding(0, headerHeight*-1, 0, 0);
			break;
		default:
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		hasRefreshListener = true;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
		
	}
	
	/**
	 * Returns loadState to idle and re-attaches the footer if updateFooter had removed it, then
	 * redraws it for the new setting.
	 */
	public void setCanLoadMore(boolean arg) {
		canLoadMore = arg;
		loadState = 0;
		if (footerLayout != null && this.getFooterViewsCount() == 0) {
			addFooterView(footerLayout);
		}
		updateFooter();
	}

	public boolean getCanLoadMore() {
		return canLoadMore;
	}

	public void setCanreFresh(boolean arg) {
		canRefresh = arg;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	/**
	 * After each load-more request the owner must call one of these, or loadState stays 1 and the
	 * end-of-list checks send nothing more.
	 */
	public void loadFinished() {
		loadState = 0;
		updateFooter();
	}
	public void loadFailed() {
		loadState = 2;
		updateFooter();
	}

	public void startLoadingMore() {
		loadState = 1;
		updateFooter();
	}

	/** Marks loading and asks the listener for the next page (the footer's tap). */
	public void loadMore() {
		startLoadingMore();
		triggerLoadMore();
	}
	

	/**
	 * While loading, the footer shows text and progress. Otherwise it stays attached only if the
	 * list is scrollable, so a list that fits on screen has no footer, and a failed load shows the
	 * retry text. With paging off, the footer is removed and its contents hidden.
	 */
	private void updateFooter() {
		if (canLoadMore) {
			switch (loadState) {
			case 1:
				footerText.setText("加载中...");
				footerText.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.VISIBLE);
				break;
			default:
				if(scrollable){
					if ( footerLayout != null && this.getFooterViewsCount() == 0) {
						addFooterView(footerLayout);
					}
				}else{
					if ( footerLayout != null && this.getFooterViewsCount() > 0) {
						try {
							this.removeFooterView(footerLayout);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				//加载失败时还是得让footer显示出来
				if (loadState == 2) {
					footerText.setText("网络异常，点击重试");
					footerText.setVisibility(View.VISIBLE);
					footerProgress.setVisibility(View.GONE);
				}
				break;
			}
		} else {

			if ( footerLayout != null && this.getFooterViewsCount() != 0) {
				try {
					this.removeFooterView(footerLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			footerText.setVisibility(View.GONE);
			footerProgress.setVisibility(View.GONE);
		}
	}

	private void triggerRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Nothing is sent when paging is off, even though the caller may already have set loadState to
	 * 1.
	 */
	private void triggerLoadMore() {
		if (canLoadMore && loadMoreListener != null) {
			loadMoreListener.onLoadMore();
		}
	}

	/**
	 * Height is exact for a positive layout height and UNSPECIFIED otherwise, so the view reports
	 * its natural height; missing LayoutParams count as fill-parent width and wrap-content height.
	 */
	private void measureChild(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Returning false leaves long presses unconsumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		return false;
	}
}
