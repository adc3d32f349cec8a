/*
 * Callback that a LoadMoreContainer calls to fetch its next page.
 */
package com.ralrolio.lcgj.cube.loadmore;

public interface LoadMoreHandler {

	/**
	 * Load the next page, then call container.loadMoreFinish.
	 */
	void onLoadMore(LoadMoreContainer container);
}
