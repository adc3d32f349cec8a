/*
 * Shows a member's mileage records in an expandable list, one of seven categories picked by a
 * radio group. On creation it reads the logged-in user from the application and, if there is one,
 * checks the first category and fetches details on a background thread. The worker stores the
 * result in a shared field and posts a status code to a main-thread Handler. The Handler hides the
 * loading dialog and, when the result's type is "301", copies it into the active adapter. The
 * query popup calls query() to refetch a date range, or to restore the first loaded result when
 * both dates are blank.
 */
package com.ralrolio.lcgj.ui.mileageinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.DateUtils;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.net.bean.mileageinfo.MileageDetail;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.UI_tools.QueryPopup;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MileageInfoActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private ExpandableListView listView;
	private TextView promptView;
	private RadioGroup radioGroup;
	private RadioButton caAccumulateRadio , noCaAccumulateRadio ,caExchangeRadio ,noCaExchangeRadio,adjustMileageRadio,upgradeRadio,awardMileageRadio;
	private ImageView backButton;
	private ImageView queryButton;
	private UserinfoBean.UserinfoResult userInfo;
	private ApiService dataService = null;
	private MileageBaseAdapter currentAdapter;
	private MileageBaseAdapter accumulateAdapter;
	private MileageBaseAdapter noAccumulateAdapter;
	private MileageBaseAdapter adjustAdapter;
	private MileageBaseAdapter awardAdapter;
	private MileageBaseAdapter exchangeAdapter;
	private MileageBaseAdapter upgradeAdapter;
	private MileageBaseAdapter noExchangeAdapter;
	private QueryPopup queryDialog;
	/**
	 * First successful result, kept so a query with both dates blank can restore it without a
	 * network call.
	 */
	private MileageDetail defaultDetail;
	private MileageDetail currentDetail;
	/**
	 * Written by the worker thread in requestMileage and read on the main thread once the Handler
	 * receives the message.
	 */
	private MileageDetail fetchedDetail;
	/**
	 * Category code from 1 to 7 that links a radio button to its adapter and is passed to setType.
	 */
	private int selectedType;
	private LoadingDialog loadingDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.milegaeinfo);
		dataService = new ApiService();
		// Gives currentAdapter a value before any radio check change has selected a category
		// adapter.
		currentAdapter = new MileageBaseAdapter(this);
		initViews();
		userInfo = ((ZYHApplication) this.getApplication()).getUserInfo();
		// The worker thread reads userInfo without a null check, so the request is only started
		// when user info exists.
		if (userInfo == null){
			out();
		}
		else{
			showLoading();
			// Checking the button fires onCheckedChanged, which selects the type 1 adapter before
			// the request's result arrives.
			caAccumulateRadio.setChecked(true);
			// The range runs from a fixed earliest date to one day after today.
			requestMileage(MileageInfoActivity.this,"01/01/1990",DateUtils.addDays(DateUtils.getToday(), 1));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initViews(){
		listView = (ExpandableListView)findViewById(R.id.mileageinfo_listview);
		promptView = (TextView)findViewById(R.id.mileageinfo_prompt);
		radioGroup = (RadioGroup) findViewById(R.id.mileageinfo_radio);
		caAccumulateRadio = (RadioButton) findViewById(R.id.ca_accumulate);
		noCaAccumulateRadio = (RadioButton) findViewById(R.id.noca_accumulate);
		caExchangeRadio = (RadioButton) findViewById(R.id.ca_exchange);
		noCaExchangeRadio = (RadioButton) findViewById(R.id.noca_exchange);
		adjustMileageRadio = (RadioButton) findViewById(R.id.adjustmileage);
		upgradeRadio = (RadioButton) findViewById(R.id.upgrade);
		awardMileageRadio = (RadioButton) findViewById(R.id.awardmileage);
		queryButton = (ImageView) findViewById(R.id.lcmx_query);
		backButton = (ImageView) findViewById(R.id.lcmx_back);
		
		radioGroup.setOnCheckedChangeListener(this);
		backButton.setOnClickListener(clickListener);
		queryButton.setOnClickListener(clickListener);
		
		listView.setChildDivider(getResources().getDrawable(R.drawable.line));
	}
	
	/**
	 * Each code from 1 to 7 maps to its own adapter, created on first use and reused afterwards.
	 * Any other code keeps the previous currentAdapter but still rebinds it to the list.
	 */
	public void selectAdapter(int status){
		switch(status){
			case 1:
				if (accumulateAdapter == null){
					accumulateAdapter = new MileageBaseAdapter(MileageInfoActivity.this);
				}
				currentAdapter = accumulateAdapter;
				break;
			case 2:
				if (noAccumulateAdapter == null){
					noAccumulateAdapter = new MileageBaseAdapter(MileageInfoActivity.this);
				}
				currentAdapter = noAccumulateAdapter;
				break;
			case 3:
				if (exchangeAdapter == null){
					exchangeAdapter = new MileageBaseAdapter(MileageInfoActivity.this);
				}
				currentAdapter = exchangeAdapter;
				break;
			case 4:
				if (noExchangeAdapter == null){
					noExchangeAdapter = new MileageBaseAdapter(MileageInfoActivity.this);
				}
				currentAdapter = noExchangeAdapter;
				break;
			case 5:
				if (awardAdapter == null){
					awardAdapter = new MileageBaseAdapter(MileageInfoActivity.this);
				}
				currentAdapter = awardAdapter;
				break;
			case 6:
				if (upgradeAdapter == null){
					upgradeAdapter = new MileageBaseAdapter(MileageInfoActivity.this);
				}
				currentAdapter = upgradeAdapter;
				break;
			case 7:
				if (adjustAdapter == null){
					adjustAdapter = new MileageBaseAdapter(MileageInfoActivity.this);
				}
				currentAdapter = adjustAdapter;
				break;
		}
		listView.setAdapter(currentAdapter);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		System.out.println("check");
		// Radio ids are mapped to codes in a different order than the layout, for example award
		// mileage to 5. An unknown id leaves selectedType unchanged; its initial 0 matches no case
		// in selectAdapter.
		switch (checkedId) {
        case R.id.ca_accumulate:
      	    selectedType = 1;
           break;
       case R.id.noca_accumulate:
    	   selectedType = 2;
      	 break;
       case R.id.awardmileage:
    	   selectedType = 5;
      	 break;
       case R.id.ca_exchange:
     	   selectedType = 3;
         break;
       case R.id.upgrade:
    	   selectedType = 6;
      	 break;
       case R.id.noca_exchange:
     	   selectedType = 4;
         break;
       case R.id.adjustmileage:
    	   selectedType = 7;
      	 break;
       default:
		break;
   }
		selectAdapter(selectedType);
		// handleQueryResult only updates the adapter that was current when data arrived, so the
		// newly selected adapter is handed the latest currentDetail here.
		currentAdapter.setType(selectedType);
		if (currentDetail != null)
			currentAdapter.setData(currentDetail);
		currentAdapter.notifyDataSetChanged();
		updatePromptVisibility();
	}
	/**
	 * 根据exlistview的显示与否，调整提示信息的显示
	 */
	private void updatePromptVisibility(){
		// The prompt is shown whenever the current adapter has no groups, including before any
		// data has loaded.
		if (currentAdapter.getGroupCount() > 0){
			promptView.setVisibility(View.INVISIBLE);
		}
		else{
			promptView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 查询里程
	 * @param context
	 * @param startDate
	 * @param endDate
	 */
	private void requestMileage(final Context context,final String startDate,final String endDate){
        // The Handler is created on the calling thread, which is the main thread from onCreate and
        // query, so handleMessage can update views.
        final Handler dataNewHandler = new Handler(){
            public void handleMessage(Message msg){
                switch (msg.what){
                    // On success the detail's own type string is used as the result code. A null
                    // result becomes a text that matches no code, so the generic error toast
                    // appears.
                    case 1:
                    	if (fetchedDetail != null){
                    		handleQueryResult(fetchedDetail.getType());
                    	} else {
                            handleQueryResult("失败");
                        }
                        break;
                    // A failed call maps to "102", which shows the network error toast. Code -2
                    // maps to "-2", which handleQueryResult ignores without a toast.
                    case -1:
                        handleQueryResult("102");
                        break;
                    case -2:
                        handleQueryResult("-2");
                        break;
                    default:
                        break;
                }
            }
        };

        new Thread(){
            public void run(){
                Message msg = new Message();
                Map<String, Object> textMap = new HashMap<String, Object>();
                textMap.put("startDate", startDate);
                textMap.put("endDate",endDate);
                // Request fields come from the user info checked for null in onCreate.
                textMap.put("CRMMemberId", userInfo.getCRMMemberId());
                textMap.put("MemberNumber", userInfo.getCardNum());
				try {
					fetchedDetail = dataService.getMileageDetail(context,textMap);
					msg.what = 1;
				} catch (Exception e) {
					String err = e.getMessage();
		            // An exception whose message is exactly "shutdown" is reported as -2. Any
		            // other exception, including one with a null message, is reported as -1.
		            if (err != null && err.equals("shutdown")){
		                msg.what = -2;
		            } else {
		                msg.what = -1;
		            }
		            e.printStackTrace();
				}
                
                // A message is sent on every path, so the loading dialog is always hidden, even
                // after a cancel.
                dataNewHandler.sendMessage(msg);
            }
        }.start();
	}
	/**
	 * The loading dialog is hidden first, whatever the outcome.
	 */
	private void handleQueryResult(String result){
        hideLoading();
        if (result != null) {
            // Only "301" is treated as success. The first successful detail also becomes
            // defaultDetail.
            if (result.equals("301")){
            	if (fetchedDetail != null){
            		currentDetail = fetchedDetail;
            		if (defaultDetail == null)
            			defaultDetail = currentDetail;
            		currentAdapter.setData(currentDetail);
            	}
            	currentAdapter.notifyDataSetChanged();
            	updatePromptVisibility();
            } else if (result.equals("102")) {
                ToastUtil.showToast(MileageInfoActivity.this, R.string.toast_error_web);
            } else if (result.equals("-2")) {
            } else {
                ToastUtil.showToast(MileageInfoActivity.this, R.string.toast_error_other);
			}
        } else {
            ToastUtil.showToast(MileageInfoActivity.this, R.string.toast_error_other);
        }
    }
	@Override
	public void query(String starttime, String endtime) {
		// The popup is closed before the range is handled.
		if (queryDialog.isShowing()) {
			queryDialog.dismiss();
		}
		// If either bound is given, the missing one is filled in and the end is then moved one
		// more day forward. A blank end becomes today plus two days, and a typed end D becomes D
		// plus one.
		if ((starttime != null && !starttime.trim().equals(""))
				|| (endtime != null && !endtime.trim().equals(""))) {
			if (starttime == null || starttime.trim().equals("")) {
				starttime = "01/01/1990";
			}
			if (endtime == null || endtime.trim().equals("")) {
				endtime = DateUtils.addDays(DateUtils.getToday(), 1);
			}
			endtime = DateUtils.addDays(endtime, 1);

			// loadingDialog is only set to null once the dialog has been dismissed, so a new
			// request is only started while no dialog is held. A query made while one is pending
			// is dropped.
			if (loadingDialog == null){
				showLoading();
				requestMileage(MileageInfoActivity.this,starttime,endtime);
			}
		} else {
			// With both bounds blank, the first loaded result is shown again on the current
			// adapter without a network call.
			currentDetail = defaultDetail;
    		currentAdapter.setData(currentDetail);
        	currentAdapter.notifyDataSetChanged();
        	updatePromptVisibility();
		}

	
	}
	  /**
	   * A new dialog is built on each call. Cancelling it hides the dialog and asks the service to
	   * cancel the request.
	   */
	  private void showLoading() {
	        loadingDialog = new LoadingDialog(this, null);
	        loadingDialog.setOnKeyListener(new BackKeyListener());
	        loadingDialog.setCancelListener(new LoadingDialog.CancelListener() {
	            @Override
	            public void onCancel() {
	                //点击取消时关闭对话框并中止请求。
	                hideLoading();
	                dataService.cancel();
	            }
	        });
	        loadingDialog.show();
	    }
	    /**
	     * 对话框消失。
	     */
	    private void hideLoading() {
	        // The dialog is dismissed and the field cleared only while it is showing and the
	        // activity is not finishing. Otherwise the field stays set, and query() will not start
	        // a new request.
	        if (loadingDialog != null && loadingDialog.isShowing()) {
	        	if(this != null && !this.isFinishing()){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
	        }
	    }
	    /**
	     * Clicks on the back and query buttons are handled through ClickThrottleListener's
	     * onThrottledClick.
	     */
	    ClickThrottleListener clickListener = new ClickThrottleListener() {
	        @Override
	        public void onThrottledClick(View v) {
	            switch (v.getId()) {
	                case R.id.lcmx_back:
	                    exit();
	                    break;

	                case R.id.lcmx_query:
	                	// An analytics event is logged on each query-button click before the popup
	                	// is toggled.
	                	MobclickAgent.onEvent(MileageInfoActivity.this, "dj001");
	                    // The popup is created once, anchored to the query button, and each later
	                    // click toggles it between shown and dismissed.
	                    if (queryDialog == null) {
	                        queryDialog = new QueryPopup(MileageInfoActivity.this,queryButton);
	                    }
	                    if (queryDialog.isShowing()) {
	                        queryDialog.dismiss();
	                    } else {
	                        queryDialog.showAsDropDown(queryButton);
	                    }
	                    break;
	                default:
	            }
	        }
	    };
}
