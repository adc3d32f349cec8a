/*
 * Display callbacks for a load-more item's loading, error (code and text), result (has-more and
 * empty flags) and hide states.
 */
package com.ralrolio.lcgj.cube.loadmore;

public interface LoadMoreView {

    void showLoading(LoadMoreItem model);

    void showError(LoadMoreItem model, int errorCode, String errorStr);

    void showResult(LoadMoreItem model, boolean hasmore, boolean isEmpty);

    void hideLoading(LoadMoreItem model);
}
