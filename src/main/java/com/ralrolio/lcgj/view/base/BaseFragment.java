/*
 * Gives tab fragments a status layout around their content with a retry hook, an auto-login
 * preference and activity starters that delegate to BaseActivity. It also keeps one loading
 * dialog, which is reused while it is showing.
 */
package com.ralrolio.lcgj.view.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.event.AutoLoginEvent;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.utils.PrefsUtil;
import com.ralrolio.lcgj.view.components.loadingpager.LoadingPager;
import com.ralrolio.lcgj.view.components.loadingpager.StatusLayout;
import com.ralrolio.lcgj.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of the tab fragments: the same helpers as BaseActivity.
 */
public class BaseFragment extends Fragment implements LoadingPager.OnRetryClickListener {
    private LoadingDialog loadingDialog;
    /**
     * Null until initStatusLayout runs; subclasses read it directly.
     */
    public StatusLayout statusLayout;

    public void initStatusLayout(View rootView) {
        // The root view must contain a LinearLayout with id ll_content, which the status layout
        // wraps.
        LinearLayout contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        statusLayout = new StatusLayout.Builder().setContent(contentLayout)
                .setLoadingPager(LoadingPager.create(getActivity(), this))
                .build();
    }

    @Override
    public void onRetryClick() {
    }

    public void setAutoLogin(boolean bl) {
        // Turning the preference off only writes it. Turning it on also posts AutoLoginEvent 0 to
        // the subscribers.
        PrefsUtil.put(getActivity(), "auto_login", bl);
        if (bl) {
            EventBus.getDefault().post(new AutoLoginEvent(0));
        }
    }

    public boolean isAutoLogin() {
        // Defaults to false when the preference was never written.
        return (boolean) PrefsUtil.get(getActivity(), "auto_login", false);
    }

    public void showActivity(Context context, Class<?> classType) {
        BaseActivity.showActivity(context, classType);
    }

    public void showActivity(Context context, Class<?> classType, Bundle extras) {
        BaseActivity.showActivity(context, classType, extras);
    }

    public void showActivityForResult(Context context, Class<?> classType, Bundle extras, int requestCode) {
        BaseActivity.showActivityForResult(context, classType, extras, requestCode);
    }

    /**
     * Called as showLoading(), with no text. The varargs form leaves a subclass free to keep a
     * private showLoading() of its own, as CardFragment does.
     */
    public void showLoading(String... none) {
        // The dialog is created lazily, with the back key routed to BackKeyListener. Calling this
        // again while the dialog is visible does nothing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), null);
            loadingDialog.setOnKeyListener(new BackKeyListener());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Dropped after dismissal, so the next showLoading builds a new dialog for the fragment's
        // current activity.
        loadingDialog = null;
    }
}
