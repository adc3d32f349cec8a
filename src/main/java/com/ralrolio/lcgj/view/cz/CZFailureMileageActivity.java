/*
 * Shows a screen with a title bar, a back button and a pull-to-refresh frame that wraps a vertical
 * RecyclerView. onCreate takes the HTTP client shared through LCGJApplication, then builds the
 * title bar, the refresh header and the list, in that order. The list gets a BaseRecyclerAdapter
 * created with no data. Umeng analytics is told about each resume and pause, and onDestroy cancels
 * any HTTP requests tagged with this activity.
 */
package com.ralrolio.lcgj.view.cz;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.view.adapter.BaseRecyclerAdapter;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.umeng.analytics.MobclickAgent;

public class CZFailureMileageActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private HttpClient httpClient;
    private PtrClassicFrameLayout ptrFrameLayout;


    /**
     * The back button is the only view given this listener, so every other id falls through to the
     * empty default.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.failure_mileage);
        // The client comes from the application, so it is shared with other screens; onDestroy
        // cancels only the requests tagged with this activity.
        httpClient = LCGJApplication.getInstance().getHttpClient();
        Bundle bundle = getIntent().getExtras();
        initTitleBar();
        // This must run before initAdapter because it is what assigns recyclerView; in the reverse
        // order setAdapter would be called on null.
        initRefreshView();
        initAdapter();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }



    private void initAdapter() {
        adapter = new BaseRecyclerAdapter();
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (httpClient != null) {
            httpClient.cancelByTag(this);
        }
    }




    /**
     * 头部
     */
    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mTitleCenter.setText(getResources().getString(R.string.tab_fill));
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(clickListener);
    }

    /**
     * 初始化下拉刷新
     */
    private void initRefreshView() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
       ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);


        //设置刷新的头部
        final MaterialHeader header = new MaterialHeader(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width and is
        // only as tall as its content.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        // The 15dp top and 10dp bottom padding are turned into pixels for the current screen
        // density.
        header.setPadding(0, DensityUtils.dp2px(this, 15), 0, DensityUtils.dp2px(this, 10));
        header.setPtrFrameLayout(ptrFrameLayout);
        ptrFrameLayout.disableWhenHorizontalMove(true);
        ptrFrameLayout.setLoadingMinTime(500);
        ptrFrameLayout.setDurationToCloseHeader(500);
        // The header is both set as the visible header view and added as a UI handler, so it is
        // drawn and also receives the frame's refresh events.
        ptrFrameLayout.setHeaderView(header);
        ptrFrameLayout.addPtrUIHandler(header);
    }


}
