/*
 * A container that pages in data. A handler is registered and asked for the next page. Each page
 * load is closed with loadMoreFinish, which also records whether more can be loaded.
 */
package com.ralrolio.lcgj.cube.loadmore;

/**
 * A list that loads its next page when scrolled to the end. It is the item its LoadMoreListener
 * and LoadMoreView are given.
 */
public interface LoadMoreContainer extends LoadMoreItem {

	void setLoadMoreHandler(LoadMoreHandler handler);

	/**
	 * Ends a page load: emptyResult when the list has no items at all, hasMore when another
	 * page can be loaded.
	 */
	void loadMoreFinish(boolean emptyResult, boolean hasMore);
}
