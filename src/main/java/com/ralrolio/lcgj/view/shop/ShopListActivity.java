/*
 * Shows the shop tickets that match the "keywords" and "categoryIds" extras. onCreate sets the
 * title and list, posts both values as a plain form to a fixed url, and on success replaces the
 * list and shows either content or the empty state. Unlike the market lists there is no token step
 * and no paging, and the request is made once, in onCreate. The request is tagged with the
 * activity and cancelled in onDestroy.
 */
package com.ralrolio.lcgj.view.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocoShopList;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.view.adapter.ShopListAdapter;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tickets on sale in the shop that match a keyword or a category (extras "keywords", "categoryIds").
 */
public class ShopListActivity extends BaseActivity {
    /**
     * The same list object is handed to ShopListAdapter, so clearing it, refilling it and calling
     * notifyDataSetChanged updates the rows.
     */
    private final List<ProtocoShopList.ShopList> tickets = new ArrayList<ProtocoShopList.ShopList>();
    private ShopListAdapter adapter;
    /**
     * Kept so that onDestroy cancels on the same client that sent the request.
     */
    private HttpClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_list);
        httpClient = LCGJApplication.getInstance().getHttpClient();
        ImageView back = (ImageView) findViewById(R.id.btn_left_img);
        back.setBackgroundResource(R.mipmap.back_grey);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new ClickThrottleListener() {
            @Override
            public void onThrottledClick(View v) {
                exit();
            }
        });
        // The keywords also serve as the screen title.
        String keywords = getIntent().getStringExtra("keywords");
        ((TextView) findViewById(R.id.title_center_text)).setText(keywords);
        adapter = new ShopListAdapter(this, tickets);
        ((ListView) findViewById(R.id.listview)).setAdapter(adapter);
        initStatusLayout();
        statusLayout.showLoading();
        Map<String, String> params = new HashMap<String, String>();
        // A missing extra is sent as an empty value rather than left out, so the request always
        // carries both keys.
        params.put("keywords", keywords == null ? "" : keywords);
        String categoryIds = getIntent().getStringExtra("categoryIds");
        params.put("categoryIds", categoryIds == null ? "" : categoryIds);
        ((FormPost) httpClient.newFormPost().url("http://api.service.example/activity/007.lcgj"))
                .setParams(params).tag(this)
                .enqueue2(new JsonResponseCallback<ProtocoShopList>() {
                    @Override
                    public void onSuccess(int statusCode, ProtocoShopList response) {
                        // A null body shows the general error; failed requests go to onFailure and
                        // show the network error instead.
                        if (response == null) {
                            statusLayout.showError();
                            return;
                        }
                        // Replaced, not appended, since this list has only one page.
                        tickets.clear();
                        tickets.addAll(response.getList());
                        adapter.notifyDataSetChanged();
                        if (tickets.isEmpty()) {
                            statusLayout.showEmpty();
                        } else {
                            statusLayout.showContent();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Every failure shows the network error, whatever statusCode is.
                        statusLayout.showNetworkError();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        httpClient.cancelByTag(this);
    }
}
