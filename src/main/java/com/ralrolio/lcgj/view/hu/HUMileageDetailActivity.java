/*
 * Shows a member's mileage records for one category and date range, fetched by a form POST and
 * listed in a pull-to-refresh list. onCreate reads the account ids and category (showType) from
 * saved state or intent extras, sets the range to three months before today through today, and
 * calls loadMileageData, which rebinds the list and calls requestMileage. The tab popup, the query
 * button and a pull-down all take that same loadMileageData path, reading the shared fields
 * showType, mileageDetailTitle, startDate and endDate. Tapping a row fills an overlay panel with
 * key/value rows, and the back button hides that panel before it leaves the screen. A reply may
 * instead ask for an image code, which resends the same request with the entered code and cookie,
 * or for a password update.
 */
package com.ralrolio.lcgj.view.hu;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolHUMileageDetail;
import com.ralrolio.lcgj.bean.ProtocolMileageDetailItem;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrDefaultHandler;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AciationPasswordUpdateActivity;
import com.ralrolio.lcgj.view.adapter.mileage.MileageDetailAdapter;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.ralrolio.lcgj.widget.TabPopupWindow;
import com.ralrolio.lcgj.widget.VerificationCodeDialog2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HUMileageDetailActivity extends BaseActivity {

	private TextView updateTimeText,queryButton,noDataText;
	private LinearLayout contentLayout,updateTimeLayout,mileageDetailsLayout;
    private EditText startDateEdit,endDateEdit,pickedDateEdit;
	/**
	 * Account and query identifiers. showType selects the record category and is compared with "2"
	 * to choose the flight layout for row details.
	 */
	private String airNo,airId,cardNo,showType;
	/**
	 * A string resource id, not text; it is passed straight to setText for the title.
	 */
	private int mileageDetailTitle;
	private HttpClient requestManager;
	/**
	 * Shared by the adapter and both row listeners, which index it by list position; each
	 * successful reply refills it.
	 */
	private List<ProtocolHUMileageDetail.MileageDetail> mileageDetails=new ArrayList<>();
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
	private MileageDetailAdapter adapter;
    /**
     * These fields hold different month bases at different times: onCreate stores a 1-based month,
     * the date-field click stores a 0-based one for DatePickerDialog, and onDateSet stores a
     * 1-based one for formatDate.
     */
    private int pickerYear;
    private int pickerMonth;
    private int pickerDay;
    private Calendar calendar;
	private TabPopupWindow classifyPopup;
    private TextView titleText;
    private TextView rightButton;
    private View titleLine;
    /**
     * Query range strings. They are read from the edit fields on query and reset to the default
     * range on a category change.
     */
    private  String startDate="",endDate="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Saved values are read first, but intent extras below overwrite them whenever the intent
        // carries a bundle, so saved values take effect only when extras are absent.
        if(savedInstanceState!=null){
            airNo=savedInstanceState.getString("airNo");
            airId=savedInstanceState.getString("airId");
            cardNo=savedInstanceState.getString("cardNo");
            showType =savedInstanceState.getString("showType");
            mileageDetailTitle=savedInstanceState.getInt("MileageDetailTitle");
        }
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hu_mileage_detail);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            airNo=bundle.getString("airNo");
            airId=bundle.getString("airId");
            cardNo=bundle.getString("cardNo");
            showType =bundle.getString("showType");
            mileageDetailTitle=bundle.getInt("MileageDetailTitle");
        }
		// Requests from this client are tagged with the activity, and onDestroy cancels them by
		// that tag.
		requestManager= LCGJApplication.getInstance().getHttpClient();
        calendar = Calendar.getInstance();
        pickerYear = calendar.get(Calendar.YEAR);
        pickerMonth = calendar.get(Calendar.MONTH) + 1;
		initTitleBar();
		initViews();
        // The default range runs from three months before today through today. The picker later
        // splits these strings on '-'.
        startDate= DateUtils.getDateAfterMonths(-3);
        endDate=DateUtils.getTodayString();
        startDateEdit.setText(startDate);
        endDateEdit.setText(endDate);
        // Either request callback dismisses this loading indicator.
        showLoading();
		loadMileageData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the screen to the analytics agent; onPause reports the matching pause.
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
        // Cancels pending requests that requestMileage tagged with this activity.
        if(requestManager!=null){
            requestManager.cancelByTag(this);
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        // The ids are saved only while the application reports a login. Otherwise none of these
        // keys are stored, and onCreate's reads give null and 0 unless intent extras supply them.
        try {
            LCGJApplication app= (LCGJApplication) getApplication();
            if(app!=null&&app.isLogin()){
                savedInstanceState.putString("airNo",airNo);
                savedInstanceState.putString("airId",airId);
                savedInstanceState.putString("cardNo",cardNo);
                savedInstanceState.putString("showType", showType);
                savedInstanceState.putInt("MileageDetailTitle", mileageDetailTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        titleText = (TextView) findViewById(R.id.title_center_text);
        rightButton = (TextView) findViewById(R.id.btn_right_text);
        titleLine = findViewById(R.id.title_line);
        // titleLine stays in the layout but invisible because it anchors the tab popup's
        // drop-down.
        findViewById(R.id.title_line).setVisibility(View.INVISIBLE);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        // The right button switches between the classify and confirm labels as the popup opens and
        // closes.
        rightButton.setText(getString(R.string.classify));
        rightButton.setTextColor(ContextCompat.getColor(this, R.color.text_orange));
        mBtnLeft.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        // Both title buttons share the click listener, which dispatches on view id.
        mBtnLeft.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
	}

    /**
     * 描述：初始化控件
     */
    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.layout);
		updateTimeLayout = (LinearLayout) findViewById(R.id.update_time_layout);
		mileageDetailsLayout = (LinearLayout) findViewById(R.id.mileage_details_layout);
        startDateEdit = (EditText) findViewById(R.id.start_date);
        endDateEdit = (EditText) findViewById(R.id.end_date);
		queryButton = (TextView) findViewById(R.id.query);
        updateTimeText = (TextView) findViewById(R.id.update_time);
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		noDataText = (TextView) findViewById(R.id.no_data);
		listView = (ListView) findViewById(R.id.listview);
		// Must run after refreshLayout and listView are found, because the refresh handler checks
		// listView.
		initRefresh();
		startDateEdit.setOnClickListener(clickListener);
		endDateEdit.setOnClickListener(clickListener);
		queryButton.setOnClickListener(clickListener);
    }

	private void initRefresh() {
		MaterialHeader header = new MaterialHeader(this);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, for the header's width and height.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0,DensityUtils.dp2px(this,15),0, DensityUtils.dp2px(this, 10));
		header.setPtrFrameLayout(refreshLayout);
		refreshLayout.disableWhenHorizontalMove(true);
		// The header stays at least 500 ms and takes 500 ms to close.
		refreshLayout.setLoadingMinTime(500);
		refreshLayout.setDurationToCloseHeader(500);
		refreshLayout.setHeaderView(header);
		// The header is both the header view and a UI handler, so it receives the layout's
		// pull-state callbacks.
		refreshLayout.addPtrUIHandler(header);
		refreshLayout.setPtrHandler(new RefreshHandler());
	}

	/**
	 * Each call builds a new adapter over the same mileageDetails list, so that list must be
	 * changed in place (clear/addAll) and never reassigned. Rows of showType "2" open the flight
	 * details, and rows of every other type the trade details.
	 */
	private void loadMileageData() {
        // showType must be non-null here, or equals throws. It comes from saved state, intent
        // extras or the tab popup.
        titleText.setText(mileageDetailTitle);
        if(showType.equals("2")){
			adapter = new MileageDetailAdapter(this, mileageDetails);
			listView.setOnItemClickListener(flightItemClickListener);
			listView.setAdapter(adapter);
			// An empty cookie and image code make a plain query. They are filled only when
			// retrying after an image-code challenge.
			requestMileage(airId, airNo, startDate, endDate, showType, "", "");
		}else {
			adapter = new MileageDetailAdapter(this, mileageDetails);
			listView.setOnItemClickListener(tradeItemClickListener);
			listView.setAdapter(adapter);
			requestMileage(airId, airNo, startDate, endDate, showType, "", "");
		}
	}

	/**
	 * For flight-type records, builds six key/value rows from the tapped record and opens them in
	 * the details panel. position indexes mileageDetails directly, so that list must match the
	 * adapter's rows.
	 */
	public AdapterView.OnItemClickListener flightItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			List<ProtocolMileageDetailItem> detailList=new ArrayList<>();
			ProtocolHUMileageDetail.MileageDetail detail= mileageDetails.get(position);
			ProtocolMileageDetailItem item1=new ProtocolMileageDetailItem();
			item1.setKey(getResources().getString(R.string.hu_flight_no));
			item1.setValue(detail.getFltNo());
			ProtocolMileageDetailItem item2=new ProtocolMileageDetailItem();
			item2.setKey(getResources().getString(R.string.hu_service));
			item2.setValue(detail.getSubClass());
			ProtocolMileageDetailItem item3=new ProtocolMileageDetailItem();
			item3.setKey(getResources().getString(R.string.hu_grading_of_integral));
			item3.setValue(detail.getQp());
			ProtocolMileageDetailItem item4=new ProtocolMileageDetailItem();
			item4.setKey(getResources().getString(R.string.hu_grading_of_segment));
			item4.setValue(detail.getQs());
			ProtocolMileageDetailItem item5=new ProtocolMileageDetailItem();
			item5.setKey(getResources().getString(R.string.hu_consumption_integral));
			item5.setValue(detail.getUop());
			ProtocolMileageDetailItem item6 = new ProtocolMileageDetailItem();
			item6.setKey(getResources().getString(R.string.hu_carrier_flight));
			item6.setValue(detail.getUop());
			detailList.add(item1);
			detailList.add(item2);
			detailList.add(item3);
			detailList.add(item4);
			detailList.add(item5);
			detailList.add(item6);
			showDetails(detailList);
		}
	};

	/**
	 * Same six-row panel for non-flight records: trade date, product, flight, class, points and a
	 * detail field.
	 */
	public AdapterView.OnItemClickListener tradeItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			List<ProtocolMileageDetailItem> detailList=new ArrayList<>();
			ProtocolHUMileageDetail.MileageDetail detail= mileageDetails.get(position);
			ProtocolMileageDetailItem item1=new ProtocolMileageDetailItem();
			item1.setKey(getResources().getString(R.string.hu_trade_date));
			item1.setValue(detail.getPartnerTxDate());
			ProtocolMileageDetailItem item2=new ProtocolMileageDetailItem();
			item2.setKey(getResources().getString(R.string.hu_type));
			item2.setValue(detail.getProductName());
			ProtocolMileageDetailItem item3=new ProtocolMileageDetailItem();
			item3.setKey(getResources().getString(R.string.hu_flight_no));
			item3.setValue(detail.getFltNo());
			ProtocolMileageDetailItem item4=new ProtocolMileageDetailItem();
			item4.setKey(getResources().getString(R.string.hu_service));
			item4.setValue(detail.getOrgClass());
			ProtocolMileageDetailItem item5=new ProtocolMileageDetailItem();
			item5.setKey(getResources().getString(R.string.hu_consumption_integral));
			item5.setValue(detail.getPoints());
			ProtocolMileageDetailItem item6=new ProtocolMileageDetailItem();
			item6.setKey(getResources().getString(R.string.hu_details));
			item6.setValue(detail.getUop());
			detailList.add(item1);
			detailList.add(item2);
			detailList.add(item3);
			detailList.add(item4);
			detailList.add(item5);
			detailList.add(item6);
			showDetails(detailList);
		}
	};

	/**
	 * One listener for the title buttons, date fields and query button, dispatched by view id.
	 */
	ClickThrottleListener clickListener=new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
				case R.id.btn_left_img:
					// Back closes the details panel first if it is showing, and leaves the screen
					// only when the panel is GONE. During the hide animation the panel is still
					// VISIBLE, so another tap starts hiding again instead of exiting.
					if(mileageDetailsLayout.getVisibility()==View.GONE){
						exit();
					}else{
						hideDetails();
					}
					break;
				case R.id.btn_right_text:
					// An open details panel is hidden before the popup toggles.
					if(mileageDetailsLayout.getVisibility()==View.VISIBLE){
						hideDetails();
					}
					// The popup and its listeners are created once and reused. A tab at index n
					// maps to the grid's showTypes[n] and titleResIds[n].
					if (classifyPopup == null) {
						classifyPopup = new TabPopupWindow(HUMileageDetailActivity.this, HUMileageDetailTabActivity.titleResIds,
								HUMileageDetailTabActivity.logoResIds);
						classifyPopup.setOnTabClickListener(new TabPopupWindow.OnTabClickListener() {
							@Override
							public void onTabSelected(int position) {
								// The old update time is hidden until a new reply supplies one;
								// INVISIBLE keeps its space in the layout.
								updateTimeLayout.setVisibility(View.INVISIBLE);
								mileageDetailTitle=HUMileageDetailTabActivity.titleResIds[position];
								showType=HUMileageDetailTabActivity.showTypes[position];
								// A new category starts from the same default range as onCreate,
								// whatever dates were typed before.
								startDate= DateUtils.getDateAfterMonths(-3);
								endDate=DateUtils.getTodayString();
								startDateEdit.setText(startDate);
								endDateEdit.setText(endDate);
								showLoading();
								loadMileageData();
							}
						});
						classifyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								rightButton.setText(getString(R.string.classify));
							}
						});
					}
					// The same button opens and closes the popup. A dismissal by any route
					// restores the classify label through the dismiss listener.
					if (classifyPopup.isShowing()) {
						classifyPopup.dismiss();
					} else {
						classifyPopup.setAnimationStyle(R.style.AnimationPreview);
						classifyPopup.showAsDropDown(titleLine);
						rightButton.setText(getString(R.string.confirm));
					}
					break;
				case R.id.start_date:
				case R.id.end_date:
					// Remembers which field opened the picker, so onDateSet writes the chosen date
					// into it.
					pickedDateEdit = (EditText) v;
					String date=pickedDateEdit.getText().toString();
					// For an empty field the picker opens on today, with the 0-based month that
					// DatePickerDialog expects.
					if (StringUtils.isEmpty(date)) {
						calendar = Calendar.getInstance();
						pickerYear = calendar.get(Calendar.YEAR);
						pickerMonth = calendar.get(Calendar.MONTH);
						pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
					} else {
						try {
							// A filled field is split as year-month-day, so a month part of 03
							// becomes 2 for the picker. With fewer than three parts the earlier
							// values stay. A non-number can leave them partly updated, because
							// parsing stops at the first failure.
							String[] sourceStrArray = date.split("-");
							if (sourceStrArray.length >= 3) {
								pickerYear = Integer.parseInt(sourceStrArray[0]);
								pickerMonth = Integer.parseInt(sourceStrArray[1]) - 1;
								pickerDay = Integer.parseInt(sourceStrArray[2]);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					new DatePickerDialog(HUMileageDetailActivity.this, dateSetListener, pickerYear,
							pickerMonth, pickerDay).show();
					break;
				case R.id.query:
					// One empty field is rejected with a prompt. Two empty fields pass both
					// checks, and the query is sent with empty dates.
					startDate = startDateEdit.getText().toString();
					endDate = endDateEdit.getText().toString();
					if (!StringUtils.isEmpty(endDate) && StringUtils.isEmpty(startDate)) {
						ToastUtil.showToast(HUMileageDetailActivity.this, R.string.select_start_date);
						return;
					} else if (!StringUtils.isEmpty(startDate) && StringUtils.isEmpty(endDate)) {
						ToastUtil.showToast(HUMileageDetailActivity.this, R.string.select_end_date);
						return;
					} else {
						LCGJApplication app = (LCGJApplication) getApplication();
						// Queries only while logged in; otherwise the tap does nothing.
						if (app != null && app.isLogin()) {
							showLoading();
							loadMileageData();
						}
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 描述：日期选择事件监听器
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// The picker gives a 0-based month, which is converted to 1-based before formatting.
			pickerYear = year;
			pickerMonth = monthOfYear + 1;
			pickerDay = dayOfMonth;
			pickedDateEdit.setText(DateUtils.formatDate(pickerYear,pickerMonth, pickerDay));
			String sd=startDateEdit.getText().toString();
			String ed=endDateEdit.getText().toString();
			// Checks run only when both fields have text. compareDates results 2 and 1 show the
			// interval and order prompts and make the query button unclickable. Any other result
			// makes it clickable again.
			if(!StringUtils.isEmpty(sd)&&!StringUtils.isEmpty(ed)){
				if(DateUtils.compareDates(sd,ed)==2){
					ToastUtil.showToast(HUMileageDetailActivity.this,getString(R.string.date_interval_prompt));
					queryButton.setClickable(false);
				}else if(DateUtils.compareDates(sd,ed)==1){
					ToastUtil.showToast(HUMileageDetailActivity.this,getString(R.string.start_date_cannot_be_greater_than_end_date));
					queryButton.setClickable(false);
				}else{
					queryButton.setClickable(true);
				}
			}
		}
	};

	/**
	 * 描述：下拉刷新
	 */
	class RefreshHandler implements PtrHandler {
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			LCGJApplication app= (LCGJApplication) getApplication();
			if(app!=null&&app.isLogin()){
				// A pull reloads with the current startDate and endDate fields, which are not
				// re-read from the edit fields here, so edits not yet queried are ignored.
				loadMileageData();
			}else{
				// When not logged in, the refresh animation ends at once, since no request
				// callback will end it.
				refreshLayout.refreshComplete();
			}
		}

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Checks listView rather than the content view passed in.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
		}
	}

	/**
	 * Shown for result codes 3 and 22. Confirming opens the password update screen with the
	 * account ids and the result code.
	 */
	private void showPrompt(final String resultCode, String resultMsg, String resultButMsg) {
		final PromptDialog prompt=new PromptDialog(this,getResources().getString(R.string.warm_prompt),resultMsg,resultButMsg);
		prompt.setTouchOutsideCancelable(true);
		prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
			@Override
			public void onConfirm() {
				prompt.dismiss();
				Bundle bundle=new Bundle();
                bundle.putString("airId",airId);
                bundle.putString("airNo",airNo);
                bundle.putString("cardNo",cardNo);
				bundle.putString("ResultCode",resultCode);
				showActivity(HUMileageDetailActivity.this, AciationPasswordUpdateActivity.class, bundle);
			}
		});
		prompt.show();
	}

	/**
	 * Posts the query as form fields. cookie and imgcode are empty on a first try and carry the
	 * dialog's values on a retry. The parameters are final so the retry callback can resend the
	 * same range and category.
	 */
	private void requestMileage(final String airId, final String airNo, final String beginDate, final String endDate,
                                final String showType, final String cookie, final String imgcode) {
		Map<String,String> params=new HashMap<>();
		params.put("airId",airId);
		params.put("airNo",airNo);
		params.put("beginDate",beginDate);
		params.put("endDate",endDate);
		params.put("showType",showType);
		params.put("cookie",cookie);
		params.put("imgcode",imgcode);
		((FormPost) requestManager.newFormPost().url("https://mile.api-host.example/mileInfo/002.lcgj"))
									.setParams(params)
									.tag(this)
									.enqueue2(new JsonResponseCallback<ProtocolHUMileageDetail>() {
				@Override
				public void onSuccess(int statusCode, ProtocolHUMileageDetail response) {
					// Each reply first ends the pull refresh and the loading indicator, whether a
					// pull, a query or a retry started the request.
					refreshLayout.refreshComplete();
					dismissLoading();
					if (response != null) {
						// Code "1" is the normal reply. Its message is always toasted, and a
						// non-empty resultImg means an image code is needed instead of data.
						if (response.getResultCode().equals("1")) {
							ToastUtil.showToast(HUMileageDetailActivity.this, response.getResultMsg());
							if(!StringUtils.isEmpty(response.getResultImg())){
								Bundle bundle = new Bundle();
								bundle.putString("airId",airId);
								bundle.putString("airNo",airNo);
								bundle.putString("vcode", response.getResultImg());
								bundle.putString("resultCookie", response.getResultCookie());
								VerificationCodeDialog2 vcd = new VerificationCodeDialog2(HUMileageDetailActivity.this,bundle);
								vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {
									@Override
									public void onVerificationCode(String verificationCode, String cookie) {
										showLoading();
										// Retries with the same arguments plus the entered code
										// and cookie; another challenge opens another dialog.
										requestMileage(airId,airNo,beginDate,endDate,showType,cookie,verificationCode);
									}
								});
								vcd.show();
							}else{
								mileageDetails.clear();
								mileageDetails.addAll(response.getList());
								adapter.notifyDataSetChanged();
								// Zero records makes size()<1 true and shows the no-data text; one
								// or more hides it.
								if(mileageDetails.size()<1){
									noDataText.setVisibility(View.VISIBLE);
								}else{
									noDataText.setVisibility(View.GONE);
								}
								// The update time is shown only for a non-empty udt. Otherwise its
								// layout stays hidden, since a category change made it INVISIBLE.
								showUpdateTime(response.getUdt());
							}
						} else if (response.getResultCode().equals("3")||response.getResultCode().equals("22")) {
							showPrompt(response.getResultCode(),response.getResultMsg(),response.getResultButMsg());
						} else {
							ToastUtil.showToast(HUMileageDetailActivity.this, response.getResultMsg());
						}
					}
				}

				@Override
				public void onFailure(int statusCode, String error_msg) {
					refreshLayout.refreshComplete();
					dismissLoading();
					// Maps the status and message to a key. Only the three keys checked below show
					// a toast; any other key is silent.
					String errormsg= ErrorMessages.getErrorMessage(statusCode,error_msg);
					if(errormsg.equals("generic_error")){
						ToastUtil.showToast(HUMileageDetailActivity.this, R.string.network_error);
					}
					if(errormsg.equals("no_internet")){
						ToastUtil.showToast(HUMileageDetailActivity.this, R.string.unnetwork_connection);
					}
					if(errormsg.equals("generic_server_down")){
						ToastUtil.showToast(HUMileageDetailActivity.this, R.string.network_slow);
					}
				}
			});
	}

	private void showUpdateTime(String time) {
		if (!StringUtils.isEmpty(time)) {
			String update_time = String.format(getResources().getString(R.string.update_time),time);
			updateTimeText.setText(update_time);
			updateTimeLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showDetails(List<ProtocolMileageDetailItem> detailList) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.in_to_top);
		// Rows from an earlier tap are removed before the new rows are added.
		mileageDetailsLayout.removeAllViews();
		for (int i = 0; i < detailList.size(); i++) {
				View view=getLayoutInflater().inflate(R.layout.caaccumulate_dialog_item,null);
				TextView title = (TextView) view.findViewById(R.id.mileage_detail_left);
				TextView content = (TextView) view.findViewById(R.id.mileage_detail_right);
				ProtocolMileageDetailItem item = detailList.get(i);
				title.setText(item.getKey());
				content.setText(item.getValue());
			mileageDetailsLayout.addView(view);
		}
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The panel becomes visible when the slide-in starts, so the animation can be
				// seen.
				mileageDetailsLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		mileageDetailsLayout.startAnimation(anim);
	}

	private void hideDetails() {
		Animation anim = AnimationUtils.loadAnimation(this,R.anim.out_to_buttom);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The panel is set GONE only after the slide-out ends, and GONE is the state the
				// back button tests for.
				mileageDetailsLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mileageDetailsLayout.startAnimation(anim);
	}
}
