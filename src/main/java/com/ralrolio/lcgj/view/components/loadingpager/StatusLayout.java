/*
 * Holds a content view and a LoadingPager and switches their visibility. showContent hides the
 * pager; the loading, empty and error states hide the content and give the pager its spinner,
 * message and retry settings. Builder must be given both views, and the content must already sit
 * in a parent.
 */
package com.ralrolio.lcgj.view.components.loadingpager;

import android.view.View;
import android.view.ViewGroup;

import com.ralrolio.lcgj.R;

/**
 * Switches between a content view and its loading pager, which takes the content's place in the parent.
 */
public class StatusLayout {
    private View content;
    private LoadingPager loadingPager;

    private StatusLayout(View content, LoadingPager loadingPager) {
        this.content = content;
        this.loadingPager = loadingPager;
        ViewGroup parent = (ViewGroup) content.getParent();
        // The pager goes right after the content in the same parent and reuses the content's
        // LayoutParams object, so it takes the same place and size.
        parent.addView(loadingPager, parent.indexOfChild(content) + 1, content.getLayoutParams());
        // The pager stays hidden until a show call.
        loadingPager.setVisibility(View.GONE);
    }

    public void showContent() {
        content.setVisibility(View.VISIBLE);
        loadingPager.setVisibility(View.GONE);
    }

    public void showLoading() {
        content.setVisibility(View.GONE);
        loadingPager.show(true, 0, false);
    }

    public void hideLoading() {
        // Behaves the same as showContent.
        showContent();
    }

    public void showEmpty() {
        content.setVisibility(View.GONE);
        loadingPager.show(false, R.string.loading_pager_empty, false);
    }

    public void showError() {
        content.setVisibility(View.GONE);
        loadingPager.show(false, R.string.loading_pager_error, true);
    }

    public void showNetworkError() {
        content.setVisibility(View.GONE);
        loadingPager.show(false, R.string.unnetwork_connection, true);
    }

    public static class Builder {
        private View content;
        private LoadingPager loadingPager;

        public Builder setContent(View content) {
            this.content = content;
            return this;
        }

        public Builder setLoadingPager(LoadingPager loadingPager) {
            this.loadingPager = loadingPager;
            return this;
        }

        public StatusLayout build() {
            return new StatusLayout(content, loadingPager);
        }
    }
}
