/*
 * Vertical, centred column of a progress spinner, a message and a retry button, whose visibility
 * StatusLayout sets through show. A retry click goes to the listener given to create. A pager
 * built with the constructor alone has no listener, so show never makes its retry button visible.
 */
package com.ralrolio.lcgj.view.components.loadingpager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrolio.lcgj.R;

/**
 * The page shown instead of the content while it loads, when it is empty or when loading failed (with a retry
 * button).
 */
public class LoadingPager extends LinearLayout {
    private ProgressBar progress;
    private TextView message;
    private Button retry;
    private OnRetryClickListener listener;

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    public LoadingPager(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        message = new TextView(context);
        retry = new Button(context);
        retry.setText(R.string.loading_pager_retry);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetryClick();
                }
            }
        });
        addView(progress);
        addView(message);
        addView(retry);
    }

    /**
     * create is the only place that sets the listener.
     */
    public static LoadingPager create(Context context, OnRetryClickListener listener) {
        LoadingPager pager = new LoadingPager(context);
        pager.listener = listener;
        return pager;
    }

    /**
     * A messageId of 0 hides the message, since 0 is no valid string id. The retry button shows
     * only when it is asked for and a listener exists. Every call also makes the pager itself
     * visible.
     */
    void show(boolean loading, int messageId, boolean canRetry) {
        setVisibility(VISIBLE);
        progress.setVisibility(loading ? VISIBLE : GONE);
        message.setVisibility(messageId == 0 ? GONE : VISIBLE);
        if (messageId != 0) {
            message.setText(messageId);
        }
        retry.setVisibility(canRetry && listener != null ? VISIBLE : GONE);
    }
}
