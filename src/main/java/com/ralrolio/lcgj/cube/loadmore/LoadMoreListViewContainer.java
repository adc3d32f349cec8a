/*
 * Wraps the ListView found among its inflated children. Scrolling to the list's end, or a tap on
 * the optional footer, becomes one handler call at a time. The loading and hasMore flags gate
 * tryLoadMore: a call sets loading, and loadMoreFinish clears it and stores hasMore. Once added,
 * the footer mirrors these states as text.
 */
package com.ralrolio.lcgj.cube.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;

/**
 * Holds one ListView (its child in the layout) and asks the LoadMoreHandler for the next page when
 * the list is scrolled to its end. Nothing is loaded before the first loadMoreFinish(.., true).
 */
public class LoadMoreListViewContainer extends LinearLayout implements LoadMoreContainer {

	private ListView listView;
	private LoadMoreView footer;
	private LoadMoreHandler handler;
	private boolean loading;
	/**
	 * Starts false, so scrolling loads nothing until loadMoreFinish(.., true) has been called
	 * once.
	 */
	private boolean hasMore;

	public LoadMoreListViewContainer(Context context) {
		super(context);
	}

	public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If there are several ListView children, the last one wins; other children are ignored.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				listView = (ListView) getChildAt(i);
			}
		}
		// With no ListView child, no scroll listener is set, and useDefaultFooter later returns
		// without doing anything.
		if (listView == null) {
			return;
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Runs on every scroll callback while the last item is visible. For example, with
				// first 10, visible 5 and total 15, 10 + 5 >= 15 holds, and the loading flag in
				// tryLoadMore stops repeat calls. A total of 0 never triggers.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					tryLoadMore();
				}
			}
		});
	}

	/**
	 * Adds the text footer that shows loading, "no more" and "empty", and loads on a tap.
	 */
	public void useDefaultFooter() {
		// Adds at most one footer. It must be called after inflation, because it needs the list
		// found in onFinishInflate.
		if (listView == null || footer != null) {
			return;
		}
		FooterView view = new FooterView(getContext());
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tryLoadMore();
			}
		});
		footer = view;
		// Added as not selectable (false), so the list's item clicks skip it; a tap goes only to
		// the click listener above.
		listView.addFooterView(view, null, false);
	}

	@Override
	public void setLoadMoreHandler(LoadMoreHandler handler) {
		this.handler = handler;
	}

	/**
	 * Wraps a LoadMoreListener so the rest of the class deals only with LoadMoreHandler; it
	 * replaces any handler set before.
	 */
	public void setLoadMoreHandler(final LoadMoreListener listener) {
		this.handler = new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer container) {
				listener.onLoadMore(container);
			}
		};
	}

	@Override
	public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
		// Clearing loading lets the next scroll to the end start another load. Called while no
		// load is running, it only updates hasMore and the footer.
		this.loading = false;
		this.hasMore = hasMore;
		if (footer != null) {
			// hideLoading sets the footer to GONE and showResult makes it visible again with the
			// result text, so the net effect is the result shown.
			footer.hideLoading(this);
			footer.showResult(this, hasMore, emptyResult);
		}
	}

	private void tryLoadMore() {
		// Skips the call while a load is running, after the last page was reported, or before a
		// handler is set; a skipped call changes nothing.
		if (loading || !hasMore || handler == null) {
			return;
		}
		// Set before calling the handler, so a handler that calls loadMoreFinish synchronously
		// still ends with loading false.
		loading = true;
		if (footer != null) {
			footer.showLoading(this);
		}
		handler.onLoadMore(this);
	}

	private static class FooterView extends TextView implements LoadMoreView {

		FooterView(Context context) {
			super(context);
			// 12 dp in pixels; at density 2.0 this is 24 px above and below, and the cast
			// truncates any fraction.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			setPadding(0, pad, 0, pad);
			setGravity(Gravity.CENTER);
			// Hidden until the first load or result is shown.
			setVisibility(GONE);
		}

		@Override
		public void showLoading(LoadMoreItem model) {
			setVisibility(VISIBLE);
			setText(R.string.loading);
		}

		@Override
		public void showError(LoadMoreItem model, int errorCode, String errorStr) {
			setVisibility(VISIBLE);
			setText(errorStr);
		}

		@Override
		public void showResult(LoadMoreItem model, boolean hasmore, boolean isEmpty) {
			// With more pages, the footer invites a tap that runs tryLoadMore. Otherwise it shows
			// the empty or no-more text, and taps then do nothing because hasMore is false.
			if (hasmore) {
				setVisibility(VISIBLE);
				setText(R.string.load_more_click);
			} else {
				setVisibility(VISIBLE);
				setText(isEmpty ? R.string.load_more_empty : R.string.load_more_no_more);
			}
		}

		@Override
		public void hideLoading(LoadMoreItem model) {
			setVisibility(GONE);
		}
	}
}
