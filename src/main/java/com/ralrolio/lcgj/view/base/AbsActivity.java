/*
 * Base for screens that build their UI in a subclass initViews hook, run after BaseActivity's
 * login restore and stack registration, and that can wrap the ll_content layout in a StatusLayout
 * with a loading pager whose retry clicks come back to this activity.
 */
package com.ralrolio.lcgj.view.base;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.components.loadingpager.LoadingPager;
import com.ralrolio.lcgj.view.components.loadingpager.StatusLayout;

public abstract class AbsActivity extends BaseActivity  implements LoadingPager.OnRetryClickListener {
    private LoadingPager loadingPager2;
    private LinearLayout contentLayout2;
    public StatusLayout statusLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; a subclass must set its content view here before calling
        // initStatusLayout, which looks up ll_content.
        initViews(savedInstanceState);

    }

    @Override
    public void initStatusLayout() {
        contentLayout2=(LinearLayout)findViewById(R.id.ll_content);
        // These private fields and the public statusLayout hide the same-named BaseActivity
        // fields, so code typed as BaseActivity sees the base statusLayout, which this method
        // never sets.
        loadingPager2 = LoadingPager.create(this,this);
        //布局
        statusLayout = new StatusLayout.Builder().setContent(contentLayout2)
                .setLoadingPager(loadingPager2)
                .build();

    }

    protected  abstract  void  initViews(Bundle savedInstanceState);
}
