/*
 * Lists the logged-in member's mileage statements in an ExpandableListView and fills in a
 * statement's detail when its group is expanded. onCreate reads the card number and CRM member id
 * from the application's user info and starts a BillQueryThread; when there is no user info it
 * calls out() instead. That thread's result comes back through BillHandler on the main thread. The
 * date popup calls query to run the same thread again with a new range. Expanding a group stores
 * its index and statement id and then calls loadBillDetail, whose outcome goes to handleResult.
 * Both paths share a single progress dialog.
 */
package com.ralrolio.lcgj.ui.mileagebill;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.DateUtils;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.net.bean.mileagebill.ActMileage;
import com.ralrolio.lcgj.net.bean.mileagebill.MileageBill;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.UI_tools.QueryPopup;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MileageBillActivity extends BaseActivity implements View.OnClickListener{
	private ExpandableListView listView;
	private MileageBill bills, queriedBills;
	private ActMileage actMileage;
	private MileageBillAdapter adapter;
	/**
	 * uiHandler is created on the main thread before the query thread starts, so the thread always
	 * has a target and the reply is handled on the UI thread.
	 */
	private BillHandler uiHandler;
	private BillQueryThread queryThread;
	private LoadingDialog progressDialog ;
	private TextView promptView;
	private ImageView backButton;
	private LinearLayout queryBox;
	private QueryPopup datePopup;
	
	private String cardNumber;
	private String crmMemberId ;
	private String startDate ;
	private String endDate ;
	private String statementId;
	private int selectedGroup;
	private ApiService netClient = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mileagebill);
		startDate = "01/01/1990";
		netClient= new ApiService();
		initViews();
		UserinfoBean.UserinfoResult userInfo = ((ZYHApplication) getApplication()).getUserInfo();
		
		if (userInfo != null) {
			cardNumber = userInfo.getCardNum();
			crmMemberId = userInfo.getCRMMemberId();
			endDate =DateUtils.getToday();
			uiHandler = new BillHandler();
			queryThread = new BillQueryThread();
			queryThread.start();
			showProgress();
			// The adapter is set after the thread starts, but the reply is handled only after
			// onCreate returns, so BillHandler finds the adapter in place.
			adapter = new MileageBillAdapter(this);
			listView.setAdapter(adapter);
		} else {
			out();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
	}	
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    ActivityTracker.onActivityStop(this);
	}
	
	private void initViews(){
		listView = (ExpandableListView) findViewById(R.id.mileagebill_exlistview);
		backButton = (ImageView) findViewById(R.id.mileagebill_back);
		promptView = (TextView) findViewById(R.id.mileagebill_prompt);
		queryBox = (LinearLayout) findViewById(R.id.billquery);
		backButton.setOnClickListener(this);
		queryBox.setOnClickListener(this);
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				selectedGroup = groupPosition;
				// The group index doubles as an index into bills, because the adapter was given
				// that same object.
				MileageBill.MileageBillResult mBillResult = (MileageBill.MileageBillResult) bills.getResult().get(groupPosition);
				statementId = mBillResult.getStatementId();
				loadBillDetail();
				// Collapsing every other group keeps at most one group open, so selectedGroup
				// always names the open statement when the detail arrives.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						listView.collapseGroup(i);
					}
				}
			}
		});
	}
	
	private void dismissProgress(){
		if (progressDialog != null && progressDialog.isShowing()) {
			// The dialog is dismissed only while the activity is not finishing.
			if (this != null && !isFinishing()) {
				progressDialog.dismiss();
				// Clearing the reference lets showProgress build a new dialog next time, because
				// it only creates one when the field is null.
				progressDialog = null;
			}
		}
	}
	
	private void loadBillDetail(){
		showProgress();
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				// A null actMileage is passed on as "失败". That matches none of the codes in
				// handleResult, so it ends in the generic error toast.
				case 1:
					if (null != actMileage) {
						handleResult(actMileage.getType());
					} else {
						handleResult("失败");
					}
					break;
					
				case -1:
					handleResult("102");
					break;
					
				case -2:
					handleResult("-2");
					break;
				default:
					break;
				}
			}
		};
		
		new Thread(){
			public void run() {
				Message msg = new Message();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("MemberNumber", cardNumber);
				params.put("CRMMemberId", crmMemberId);
				params.put("StatementId", statementId);
				try {
					actMileage = netClient
							.getBillDetail(MileageBillActivity.this,
									params);
					msg.what = 1;
				} catch (Exception e) {
					String errMessage = e.getMessage();
					// An exception whose message is "shutdown" maps to -2, which handleResult
					// shows silently. Any other exception maps to -1, which becomes "102" and the
					// network-error toast.
					if (errMessage != null && errMessage.equals("shutdown")) {
						msg.what = -2;
					} else {
						msg.what = -1;
					}
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		
		}.start();
	}
	
	private void handleResult(String msg) {
		dismissProgress();
		// Only type 90010 changes the list: the first BillResult is attached to the statement at
		// selectedGroup, and the adapter is refreshed.
		if (msg.equals("90010")) {
			 if (null != actMileage && null != actMileage.getResult() && actMileage.getResult().size() > 0) {
				 ActMileage.BillResult billResult = (ActMileage.BillResult) actMileage.getResult().get(0);
					 System.out.println(billResult.getOpeningBalanceMiles());
					 ((MileageBill.MileageBillResult) bills.getResult().get(selectedGroup)).setBillResult(billResult);
					 adapter.setData(bills);
					adapter.notifyDataSetChanged();
					
			}
		
		} else if (msg.equals("102")) {
			ToastUtil.showToast(this, R.string.toast_error_web);
		} else if (!msg.equals("900403") && !msg.equals("-2")) {
			ToastUtil.showToast(this, R.string.toast_error_other);
		}
	}

	class BillHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			// msg.obj holds the response type, or "102" when the request threw. Only "90040"
			// replaces the shown list; an empty result shows the prompt text instead.
			if (msg.obj.equals("90040")) {
				if (null != queriedBills) {
					bills = queriedBills;
					adapter.setData(bills);
					adapter.notifyDataSetChanged();
					if (queriedBills.getResult().size() > 0) {
						promptView.setVisibility(View.INVISIBLE);
					} else {
						promptView.setVisibility(View.VISIBLE);
					}
				}

			} else if (msg.obj.equals("102")) {
				ToastUtil.showToast(MileageBillActivity.this, R.string.toast_error_web);
				promptView.setVisibility(View.VISIBLE);
			} else if (msg.obj.equals("900403")) {
				promptView.setVisibility(View.VISIBLE);
			} else {
				ToastUtil.showToast(MileageBillActivity.this, R.string.toast_error_other);
			}
			super.handleMessage(msg);
		}
	}

	class BillQueryThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("MemberNumber", cardNumber);
			params.put("CRMMemberId", crmMemberId);
			// 01/01/1990 up to today, or the range picked in the query popup.
			params.put("startDate", startDate);
			params.put("endDate", endDate);
			try {
				ApiService net= new ApiService();
				queriedBills = net.getMileageBill(MileageBillActivity.this, params);
				// If getMileageBill returns null, getType throws a NullPointerException. The catch
				// below then turns this into "102".
				msg.obj = queriedBills.getType();
			} catch (Exception e) {
				msg.obj = "102";
				e.printStackTrace();
			}
			uiHandler.sendMessage(msg);
			super.run();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == queryBox) {
			if (datePopup == null) {
				// The popup is built once, on first use, and then toggled between shown and hidden
				// on each tap.
				datePopup = new QueryPopup(this, queryBox);
			}

			if (datePopup.isShowing()) {
				datePopup.dismiss();
			} else {
				datePopup.showAsDropDown(queryBox);
			}
			return;
		}
		if (v == backButton) {
			exit();
			return;
		}
	}
	
	@Override
	public void query(String starttime, String endtime) {
		if (datePopup.isShowing()) {
			datePopup.dismiss();
		}
		// The query thread is started again with the range picked in the popup. The reply goes to
		// the same BillHandler, which replaces the list.
		showProgress();
		startDate = starttime;
		endDate = endtime;
		queryThread = new BillQueryThread();
		queryThread.start();
	}

	
	@Override
	public void exit() {
		super.exit();
	}
	
	private void showProgress() {
		// While a dialog is showing, another request reuses it rather than stacking a second one.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this,null);
			progressDialog.setOnKeyListener(new BackKeyListener());
			progressDialog.setCancelListener(new LoadingDialog.CancelListener() {
				@Override
				public void onCancel() {
					// Cancelling from the dialog closes it and calls netClient.cancel.
					dismissProgress();
					netClient.cancel();
				}
			});
			progressDialog.show();
		}
	}

}
