/*
 * Lists airlines from the server in a pull-to-refresh ListView. A tap either opens
 * ApplyCardActivity for that airline or shows a dialog, depending on an open/closed flag held by
 * the application object. A refresh starts on its own shortly after onCreate, and each refresh
 * loads the whole list again into the list that the adapter shares. When the opened
 * ApplyCardActivity returns RESULT_OK, this screen closes as well, and requests tagged with this
 * activity are cancelled in onDestroy.
 */
package com.ralrolio.lcgj.view.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolAirOnOff;
import com.ralrolio.lcgj.bean.ProtocolAirlinesList;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrDefaultHandler;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.adapter.AirlinesListAdapter;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.ca.ApplyCardActivity;
import com.ralrolio.lcgj.widget.PromptDialog2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申办信用卡支持航空公司
 */
public class ApplyCardListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
    private ListView listView;
    private PtrClassicFrameLayout refreshLayout; //下拉刷新
    private AirlinesListAdapter adapter;
    /**
     * Shared with the adapter: loadAirlines clears and refills this same list and then notifies
     * the adapter, so the reference must never be replaced.
     */
    private List<ProtocolAirlinesList.AirlinesList> airlines = new ArrayList<>();
    private HttpClient requestManager;//服务请求管理器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_card_list);
        requestManager = LCGJApplication.getInstance().getHttpClient();
        setupTitleBar();
        initListAndRefresh();
        setupExtras();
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

    private void initListAndRefresh() {
        listView = (ListView) findViewById(R.id.listview);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        MaterialHeader header = new MaterialHeader(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height of its content.
        PtrFrameLayout.LayoutParams minilayoutParams = new PtrFrameLayout.LayoutParams(-1, -2);
        header.setLayoutParams(minilayoutParams);
        header.setPadding(0, DensityUtils.dp2px(this, 15), 0, DensityUtils.dp2px(this, 10));
        header.setPtrFrameLayout(refreshLayout);
        // 设置下拉刷新
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLoadingMinTime(500);
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setHeaderView(header);
        // The header is both the header view and a UI handler, so it is drawn at the top and also
        // told of each refresh stage.
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every refresh asks for the full list, passing an empty airId.
                loadAirlines("");
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Whether a pull may start is judged on listView rather than on the content view
                // passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        /**
         * 自动刷新数据
         */
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);
        listView.setOnItemClickListener(this);
        adapter = new AirlinesListAdapter(this, airlines);
        listView.setAdapter(adapter);
    }

    ClickThrottleListener backListener = new ClickThrottleListener() {

        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
            }
        }
    };

    private void setupTitleBar()
    {
        ImageView mBtnLeft = ((ImageView) findViewById(R.id.btn_left_img));//最左侧按钮
        TextView mTitleCenter = ((TextView)findViewById(R.id.title_center_text));//中间标题
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(R.string.my_apply_card));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(backListener);
    }

    private void setupExtras()
    {

    }

    /**
     * 获取国内航空公司列表
     */
    private void loadAirlines(final String airId) {
        Map<String, String> params = new HashMap<>();
        /**
         * airCompany/001.lcgj
         * 申办信用卡获取国内航空公司列表
         */
        params.put("airId", airId);
        ((FormPost) requestManager.newFormPost().url("http://api.service.example/airCompany/001.lcgj"))
                .setParams(params).tag(this)
                .enqueue2(new JsonResponseCallback<ProtocolAirlinesList>() {
                    @Override
                    public void onSuccess(int statusCode, ProtocolAirlinesList response) {
                        // Both outcomes call dismissLoading and refreshComplete, so the refresh
                        // header closes whether the call succeeds or fails.
                        dismissLoading();
                        refreshLayout.refreshComplete();
                        if (response != null) {
                            ToastUtil.showToast(ApplyCardListActivity.this, response.getResultMsg());
                            // Only result code "1" replaces the rows; otherwise the old rows stay,
                            // while the message is still toasted.
                            if (response.getResultCode().equals("1")) {
                                airlines.clear();
                                airlines.addAll(response.getList());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoading();
                        refreshLayout.refreshComplete();
                        // Only the three keys below produce a toast; any other key is silent.
                        String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                        if (errormsg.equals("generic_error")) {
                            ToastUtil.showToast(ApplyCardListActivity.this, R.string.network_error);
                        }
                        if (errormsg.equals("no_internet")) {
                            ToastUtil.showToast(ApplyCardListActivity.this, R.string.unnetwork_connection);
                        }
                        if (errormsg.equals("generic_server_down")) {
                            ToastUtil.showToast(ApplyCardListActivity.this, R.string.network_slow);
                        }
                    }
                });
    }

    /**
     * 根据传值判断航空卡是否开放申办业务
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The local variable shadows the field, so this.airlines is needed here. The position
        // indexes the same list the adapter shows.
        ProtocolAirlinesList.AirlinesList airlines = this.airlines.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("airIcon", airlines.getAirLogo());
        bundle.putString("airName", airlines.getAirName());
        bundle.putString("airId", airlines.getAirId());
        LCGJApplication ac = (LCGJApplication)getApplication();
        // The open/closed flags come from the on/off state stored in LCGJApplication, not from the
        // tapped row. The row's airId only picks which airline's flag is checked.
        ProtocolAirOnOff.AirState onOff = ac.getOnOff().getRegisterCard();
        // Each airId from "1" to "5" maps to one flag getter. Status 1 opens ApplyCardActivity
        // with the bundle and request code 2; any other status shows that flag's message in
        // PromptDialog2. An airId outside these five does nothing, e.g. "6" is ignored.
        if(airlines.getAirId().equals("3")){
            ProtocolAirOnOff.AirState.AirlineCompany air = onOff.getAirCA();
            if (air.getStatus() == 1) {
                showActivityForResult(ApplyCardListActivity.this, ApplyCardActivity.class, bundle,2);
            } else {
                PromptDialog2 sed = new PromptDialog2(ApplyCardListActivity.this, air.getMsg());
                sed.show();
            }
        }else if(airlines.getAirId().equals("1")){
            ProtocolAirOnOff.AirState.AirlineCompany air = onOff.getAirCZ();
            if (air.getStatus() == 1) {
                showActivityForResult(ApplyCardListActivity.this, ApplyCardActivity.class, bundle,2);
            } else {
                PromptDialog2 sed = new PromptDialog2(ApplyCardListActivity.this, air.getMsg());
                sed.show();
            }
        }else if(airlines.getAirId().equals("2")){
            ProtocolAirOnOff.AirState.AirlineCompany air = onOff.getAirMU();
            if (air.getStatus() == 1) {
                showActivityForResult(ApplyCardListActivity.this, ApplyCardActivity.class, bundle, 2);
            } else {
                PromptDialog2 sed = new PromptDialog2(ApplyCardListActivity.this, air.getMsg());
                sed.show();
            }
        }else if(airlines.getAirId().equals("4")){
            ProtocolAirOnOff.AirState.AirlineCompany air = onOff.getAirHU();
            if (air.getStatus() == 1) {
                showActivityForResult(ApplyCardListActivity.this, ApplyCardActivity.class, bundle,2);
            } else {
                PromptDialog2 sed = new PromptDialog2(ApplyCardListActivity.this, air.getMsg());
                sed.show();
            }
        }else if(airlines.getAirId().equals("5")){
            ProtocolAirOnOff.AirState.AirlineCompany air = onOff.getAirMF();
            if (air.getStatus() == 1) {
                showActivityForResult(ApplyCardListActivity.this, ApplyCardActivity.class, bundle, 2);
            } else {
                PromptDialog2 sed = new PromptDialog2(ApplyCardListActivity.this, air.getMsg());
                sed.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the result code is checked, so any child that returns RESULT_OK, whatever the
        // request code, makes this screen exit too.
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                exit();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so a reply after destruction does not
        // reach refreshLayout or the adapter.
        if (requestManager != null) {
            requestManager.cancelByTag(this);//取消请求
        }
    }
}
