/*
 * Single-method callback that receives the load-more item when more content is requested.
 */
package com.ralrolio.lcgj.cube.loadmore;

public interface LoadMoreListener {
    void onLoadMore(LoadMoreItem model);
}
