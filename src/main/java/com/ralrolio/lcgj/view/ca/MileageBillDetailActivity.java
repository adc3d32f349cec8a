/*
 * Shows the breakdown of a statement object passed in as "Statement": five mileage figures in a
 * non-selectable list header, and the statement's detail entries as list rows. onCreate takes the
 * object from saved state when the activity is recreated, otherwise from the intent, and
 * onSaveInstanceState writes it back under the same key. Nothing is fetched here, so if no object
 * is found the header stays at its layout defaults and the list stays empty.
 */
package com.ralrolio.lcgj.view.ca;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolMileageBillDetail;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.view.adapter.MileageBillDetailAdapter;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MileageBillDetailActivity extends BaseActivity {

    private TextView clubMilesText, openingBalanceText, accumulateMileText, issuedMilesText, closingBalanceText;

    private ListView listView;
    
    private MileageBillDetailAdapter detailAdapter;

    /**
     * Shared by reference with detailAdapter, so bindData refills this list in place.
     */
    private List<ProtocolMileageBillDetail.Detail> detailList = new ArrayList<ProtocolMileageBillDetail.Detail>();

    private ProtocolMileageBillDetail billDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent here, so a recreated screen shows the object
        // it last saved.
        if (savedInstanceState != null) {
            billDetail = (ProtocolMileageBillDetail) savedInstanceState.getSerializable("Statement");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                billDetail = (ProtocolMileageBillDetail) bundle.getSerializable("Statement");
            }
        }
        setContentView(R.layout.mileage_bill_detail);
        initTitleBar();
        initViews();
        bindData();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(R.string.text_bill_mileage));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(clickListener);
    }
    
    private void initViews() {
        listView = (ListView) findViewById(R.id.listview);
        // The header is added before setAdapter, because older platform ListView versions reject
        // addHeaderView once an adapter is set.
        initHeaderView();
        detailAdapter = new MileageBillDetailAdapter(this, detailList);
        listView.setAdapter(detailAdapter);
    }

    private void initHeaderView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.mileage_bill_detail_head, null);
        openingBalanceText = (TextView) headView.findViewById(R.id.opening_balance_miles);
        clubMilesText = (TextView) headView.findViewById(R.id.club_miles);
        accumulateMileText = (TextView) headView.findViewById(R.id.accumulate_mileage);
        issuedMilesText = (TextView) headView.findViewById(R.id.issued_miles);
        closingBalanceText = (TextView) headView.findViewById(R.id.closing_balance_miles);
        // Passing false makes the header row unselectable, so it takes no item clicks.
        listView.addHeaderView(headView, null, false);
    }
    
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        public void onThrottledClick(View v) {
            switch (v.getId()) {
            case R.id.btn_left_img:
                exit();
                break;
            }
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("Statement", this.billDetail);
    }

    private void bindData() {

        if (billDetail != null) {
            fillHeader(billDetail);
            detailList.clear();
            // Copies the statement's detail entries into the adapter's own list instead of
            // swapping in the statement's list.
            detailList.addAll(billDetail.getList());
            detailAdapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void fillHeader(ProtocolMileageBillDetail response) {
        // An exception from any getter or setter skips the remaining fields, leaving them
        // unfilled, but the screen stays open.
        try {
            openingBalanceText.setText(response.getInitialMile());
            clubMilesText.setText(response.getAccumulateMile());
            accumulateMileText.setText(response.getGradingMile());
            issuedMilesText.setText(response.getConsumptionMile());
            closingBalanceText.setText(response.getEndMile());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
