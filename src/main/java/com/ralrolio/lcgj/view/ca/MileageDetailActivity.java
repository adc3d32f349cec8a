/*
 * Shows mileage records of one kind, chosen by showType. Types "1" to "8" request a list for a
 * date range from one form endpoint, and "9" requests the mileage due to expire in a chosen year
 * and month from another. onCreate, the query button, the tab popup and pull-to-refresh all end in
 * loadByShowType, which swaps in the matching adapter, item listener, refresh handler and layouts,
 * then sends the request. On result code "1" each callback either refills the list behind the
 * adapter or, when a verification image comes back, shows a code dialog that resends the same
 * request. Codes "3" and "22" prompt toward the password update screen.
 */
package com.ralrolio.lcgj.view.ca;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolAdjustMileage;
import com.ralrolio.lcgj.bean.ProtocolAwardMileage;
import com.ralrolio.lcgj.bean.ProtocolCAAccumulate;
import com.ralrolio.lcgj.bean.ProtocolCAExchange;
import com.ralrolio.lcgj.bean.ProtocolInvalid;
import com.ralrolio.lcgj.bean.ProtocolMileageDetailItem;
import com.ralrolio.lcgj.bean.ProtocolNoCAAcumulate;
import com.ralrolio.lcgj.bean.ProtocolNoCAExchange;
import com.ralrolio.lcgj.bean.ProtocolUpgrade;
import com.ralrolio.lcgj.bean.ProtocolWillBeOverdueMileage;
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
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AciationPasswordUpdateActivity;
import com.ralrolio.lcgj.view.adapter.detail.AdjustMileageAdapter;
import com.ralrolio.lcgj.view.adapter.detail.AwardMileageAdapter;
import com.ralrolio.lcgj.view.adapter.detail.CAAccumulateAdapter;
import com.ralrolio.lcgj.view.adapter.detail.CAExchangeAdapter;
import com.ralrolio.lcgj.view.adapter.detail.InvalidAdapter;
import com.ralrolio.lcgj.view.adapter.detail.NoCAAccumulateAdapter;
import com.ralrolio.lcgj.view.adapter.detail.NoCAExchangeAdapter;
import com.ralrolio.lcgj.view.adapter.detail.UpgradeAdapter;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.MileageDetailDialog;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.ralrolio.lcgj.widget.TabPopupWindow;
import com.ralrolio.lcgj.widget.VerificationCodeDialog2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of one screen: the ids sent with every request, the current showType and title,
 * the chosen date range and overdue month, and one backing list plus adapter per record kind. Only
 * the adapter for the current showType is attached to the list view at any time, and the lists for
 * other kinds keep their last loaded rows until their type is loaded again.
 */
public class MileageDetailActivity extends BaseActivity {

	/**
	 * Taken from the application in onCreate and used for every request; onDestroy cancels the
	 * requests tagged with this activity through it.
	 */
	private HttpClient httpClient;
	private LinearLayout rootLayout;
	private LinearLayout updateTimeLayout; // 最后更新时间Layout
	private LinearLayout mileageDateLayout; // 起止日期Layout
	private LinearLayout overdueLayout; // 过期里程
	private RelativeLayout overdueDateLayout; // 过期的日期Layout
	private RelativeLayout mileageLayout; // 里程列表Layout
	/**
	 * Pull-to-refresh container around the content; every request callback, on success and failure
	 * alike, calls refreshComplete on it, so the pull header closes whether or not the load came
	 * from a pull.
	 */
	private PtrClassicFrameLayout ptrFrame;
	private EditText overdueDateEdit; // 过期的年份和月份
	private EditText startDateEdit; // 开始时间
	private EditText endDateEdit; // 结束时间
	/**
	 * Set to whichever of the start or end field was tapped, so the shared dateSetListener writes
	 * the picked date back into that same field.
	 */
	private EditText currentDateEdit; // 设置显示时间
	private TextView updateTimeText; // 最后更新时间
	private TextView failureDateText; // 失效日期
	private TextView mileageReduceText; // 过期里程
	private TextView queryText; // 查询
	private ListView listView; // 列表
	private TextView noDataText; // 没有数据

	private View titleLine; // 标题下面的分割线
	private TextView titleText; // 标题

	private CAAccumulateAdapter caAccumulateAdapter; // CA累积里程适配器
	private NoCAAccumulateAdapter noCaAccumulateAdapter; // 非CA累积里程适配器
	private AwardMileageAdapter awardMileageAdapter; // 奖励里程适配器
	private CAExchangeAdapter caExchangeAdapter; // CA兑换里程适配器
	private UpgradeAdapter upgradeAdapter; // 升舱里程适配器
	private NoCAExchangeAdapter noCaExchangeAdapter; // 非CA兑换里程适配器
	private AdjustMileageAdapter adjustMileageAdapter; // 里程调整适配器
	private InvalidAdapter invalidAdapter; // 失效里程适配器
	private TabPopupWindow tabPopupWindow; // 过期里程和详细分类的切换popupwindow
	/**
	 * Created in onCreate and replaced with a fresh instance when an empty start or end field is
	 * tapped; the overdue month picker opens on this calendar's date, not on the month already
	 * chosen.
	 */
	private Calendar calendar;
	/**
	 * Scratch values shared by the start and end pickers and resetDateRange; when a tapped field's
	 * text cannot be split into three numbers, the picker opens on whatever these last held.
	 */
	private int pickYear; // 日期选择的年
	private int pickMonth; // 日期选择的月
	private int pickDay; // 日期选择的日
	/**
	 * Month here is 1-based, January being 1, both from the onCreate default and from
	 * overdueDateSetListener; loadByShowType pads it to two digits before sending it with type
	 * "9".
	 */
	private int overdueYear; // 过期里程查询年
	private int overdueMonth; // 过期里程查询月
	/**
	 * airNo, airId and cardNo come from the intent extras or the saved state; the first two are
	 * sent with every request and handed to the verification and password screens, while cardNo
	 * goes only to the password screen.
	 */
	private String airNo;
	private String airId;
	private String cardNo; // 会员卡号
	/**
	 * Selects the branch in loadByShowType, "1" through "9"; any other value leaves only the title
	 * update and the cleared item listener. The tab popup sets it to the tab position plus one.
	 */
	private String showType; // 详细查询项的id
	/**
	 * String resource id of the title, applied again on every loadByShowType call.
	 */
	private int titleResId; // 标题

	/**
	 * beginDate and endDate are copied from the edit fields only by the query button and
	 * resetDateRange, so a pull-to-refresh after editing the fields without pressing query still
	 * uses the last copied range. When both fields are left empty, empty strings are sent as they
	 * are.
	 */
	private String beginDate = ""; // 开始时间
	private String endDate = ""; // 结束时间

	/**
	 * Each list is created once and handed to a new adapter every time its type is loaded, so the
	 * callbacks clear and refill this same instance and then notify the adapter; the item
	 * listeners index into these lists by the clicked position.
	 */
	private List<ProtocolCAAccumulate.CAAccumulate> caAccumulateList = new ArrayList<ProtocolCAAccumulate.CAAccumulate>();

	private List<ProtocolNoCAAcumulate.NoCAAcumulate> noCaAccumulateList = new ArrayList<ProtocolNoCAAcumulate.NoCAAcumulate>();

	private List<ProtocolAwardMileage.BonusList> bonusList = new ArrayList<ProtocolAwardMileage.BonusList>();

	private List<ProtocolCAExchange.CAExchange> caExchangeList = new ArrayList<ProtocolCAExchange.CAExchange>();

	private List<ProtocolUpgrade.Upgrade> upgradeList = new ArrayList<ProtocolUpgrade.Upgrade>();

	private List<ProtocolNoCAExchange.NoCAExchange> noCaExchangeList = new ArrayList<ProtocolNoCAExchange.NoCAExchange>();

	private List<ProtocolAdjustMileage.AdjustMileage> adjustMileageList = new ArrayList<ProtocolAdjustMileage.AdjustMileage>();

	private List<ProtocolInvalid.Invalid> invalidList = new ArrayList<ProtocolInvalid.Invalid>();

	/***
	 * CA累积里程的listview展开事件
	 ***/
	public OnItemClickListener caAccumulateItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Builds four label and value rows from the tapped accumulation record and shows them
			// in a MileageDetailDialog, which also gets the root layout height read at click time.
			// The position indexes caAccumulateList directly, which lines up because the attached
			// adapter was built over this very list and no header rows are added to the list view.
			List<ProtocolMileageDetailItem> detailList = new ArrayList<ProtocolMileageDetailItem>();

			ProtocolCAAccumulate.CAAccumulate accumulate = caAccumulateList.get(position);
			ProtocolMileageDetailItem item1 = new ProtocolMileageDetailItem();
			item1.setKey(getResources()
					.getString(R.string.carrier_flight));
			item1.setValue(accumulate.getAirline());

			ProtocolMileageDetailItem item2 = new ProtocolMileageDetailItem();
			item2.setKey(getResources().getString(
					R.string.share_flight));
			// Operating carrier code and flight number are joined by a hyphen, so code XY with
			// number 123 shows as XY-123.
			item2.setValue(accumulate.getOperatingAirLineCode() + "-"
					+ accumulate.getOperatingFlightNumber());

			ProtocolMileageDetailItem item4 = new ProtocolMileageDetailItem();
			item4.setKey(getResources().getString(
					R.string.promotion_mileage));
			item4.setValue(accumulate.getPromotionMiles());

			ProtocolMileageDetailItem item5 = new ProtocolMileageDetailItem();
			item5.setKey(getResources().getString(
					R.string.clib_mileage));
			item5.setValue(accumulate.getClubMiles());

			detailList.add(item1);
			detailList.add(item2);
			detailList.add(item4);
			detailList.add(item5);

			MileageDetailDialog dialog = new MileageDetailDialog(
					MileageDetailActivity.this, detailList, rootLayout.getHeight());
			dialog.show();
		}
	};

	/***
	 * 非CA累积里程的listview展开事件
	 ***/
	public OnItemClickListener noCaAccumulateItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	/***
	 * 奖励里程的listview展开事件
	 ***/
	public OnItemClickListener awardItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	/***
	 * CA兑换里程的listview展开事件
	 ***/
	public OnItemClickListener caExchangeItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Six rows for a tapped CA exchange record in a fixed order: flight, service class,
			// passenger name, miles used, date used and refund flag, each value shown as the
			// server sent it.
			List<ProtocolMileageDetailItem> detailList = new ArrayList<ProtocolMileageDetailItem>();

			ProtocolCAExchange.CAExchange caexchange = caExchangeList.get(position);
			ProtocolMileageDetailItem item1 = new ProtocolMileageDetailItem();
			item1.setKey(getResources().getString(
					R.string.text_carrier_flight));
			// Airline and flight number joined by a hyphen, the same pattern as the accumulation
			// dialog.
			item1.setValue(caexchange.getAirline() + "-"
					+ caexchange.getFlightNumber());

			ProtocolMileageDetailItem item2 = new ProtocolMileageDetailItem();
			item2.setKey(getResources().getString(
					R.string.text_service1));
			item2.setValue(caexchange.getServiceClass());

			ProtocolMileageDetailItem item3 = new ProtocolMileageDetailItem();
			item3.setKey(getResources().getString(
					R.string.text_up_passengers));
			item3.setValue(caexchange.getName());

			ProtocolMileageDetailItem item4 = new ProtocolMileageDetailItem();
			item4.setKey(getResources().getString(
					R.string.text_consumption_mileage));
			item4.setValue(caexchange.getConsumptionMiles());

			ProtocolMileageDetailItem item5 = new ProtocolMileageDetailItem();
			item5.setKey(getResources().getString(
					R.string.text_consumption_date));
			item5.setValue(caexchange.getConsumptionDate());

			ProtocolMileageDetailItem item6 = new ProtocolMileageDetailItem();
			item6.setKey(getResources().getString(
					R.string.text_refund_logo));
			item6.setValue(caexchange.getIsReturn());

			detailList.add(item1);
			detailList.add(item2);
			detailList.add(item3);
			detailList.add(item4);
			detailList.add(item5);
			detailList.add(item6);

			MileageDetailDialog dialog = new MileageDetailDialog(
					MileageDetailActivity.this, detailList, rootLayout.getHeight());
			dialog.show();
		}
	};

	/***
	 * 升舱里程的listview展开事件
	 ***/
	public OnItemClickListener upgradeItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Four rows for a tapped upgrade record; the service class value is labeled with the
			// after-upgrade text resource, and the position indexes upgradeList just as the other
			// dialogs do.
			List<ProtocolMileageDetailItem> detailList = new ArrayList<ProtocolMileageDetailItem>();

			ProtocolUpgrade.Upgrade pu = upgradeList.get(position);
			ProtocolMileageDetailItem item1 = new ProtocolMileageDetailItem();
			item1.setKey(getResources().getString(
					R.string.text_carrier_flight));
			item1.setValue(pu.getAirline() + "-" + pu.getFlightNumber());

			ProtocolMileageDetailItem item2 = new ProtocolMileageDetailItem();
			item2.setKey(getResources().getString(
					R.string.text_mileageInfo_upgrade_after));
			item2.setValue(pu.getServiceClass());

			ProtocolMileageDetailItem item3 = new ProtocolMileageDetailItem();
			item3.setKey(getResources().getString(
					R.string.text_consumption_mileage));
			item3.setValue(pu.getConsumptionMiles());

			ProtocolMileageDetailItem item4 = new ProtocolMileageDetailItem();
			item4.setKey(getResources().getString(
					R.string.text_consumption_date));
			item4.setValue(pu.getConsumptionDate());

			detailList.add(item1);
			detailList.add(item2);
			detailList.add(item3);
			detailList.add(item4);

			MileageDetailDialog dialog = new MileageDetailDialog(
					MileageDetailActivity.this, detailList, rootLayout.getHeight());
			dialog.show();
		}
	};

	/***
	 * 非CA兑换里程的listview展开事件
	 ***/
	public OnItemClickListener noCaExchangeItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	/***
	 * 里程调整的listview展开事件
	 ***/
	public OnItemClickListener adjustItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	/**
	 * 监听事件
	 **/
	ClickThrottleListener titleClickListener = new ClickThrottleListener() {

		@Override
		public void onThrottledClick(View v) {
			// Every clickable view in the title bar and the form routes here, so a new control
			// must be registered with this listener and given a case by its view id.
			switch (v.getId()) {
			case R.id.btn_left_img:
				MileageDetailActivity.this.exit();
				break;
			case R.id.start_date:
			case R.id.end_date:
				// Remember the tapped field before the dialog opens; the shared dateSetListener
				// has no other way to tell start from end.
				currentDateEdit = (EditText) v;
				String date = currentDateEdit.getText().toString();

				// An empty field opens the picker on today; the calendar field is also refreshed
				// here, which moves the overdue picker's starting date as a side effect.
				if (StringUtils.isEmpty(date)) {
					calendar = Calendar.getInstance();
					pickYear = calendar.get(Calendar.YEAR);
					pickMonth = calendar.get(Calendar.MONTH);
					pickDay = calendar.get(Calendar.DAY_OF_MONTH);
				} else {
					try {
						// Splits the field text on hyphens and reads year, month and day from the
						// first three parts; a month part of 3 gives pickMonth 2 because
						// DatePickerDialog counts months from 0. Fewer than three parts, or a part
						// that is not a number and throws, leaves the previous pick values in
						// place.
						String[] sourceStrArray = date.split("-");
						if (sourceStrArray.length >= 3) {
							pickYear = Integer.parseInt(sourceStrArray[0]);
							pickMonth = (Integer.parseInt(sourceStrArray[1])) - 1;
							pickDay = Integer.parseInt(sourceStrArray[2]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// The picker only fills the field; nothing is loaded until the query button is
				// pressed.
				new DatePickerDialog(MileageDetailActivity.this, dateSetListener,
						pickYear, pickMonth, pickDay).show();
				break;
			case R.id.overdue_date:
				// Opens on the calendar field's date; overdueDateSetListener keeps only the year
				// and month of the pick.
				new DatePickerDialog(MileageDetailActivity.this, overdueDateSetListener,
						calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
								.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.query:
				// Both fields empty passes both checks and loads with empty strings; exactly one
				// empty field is rejected with a toast before anything is sent.
				beginDate = startDateEdit.getText().toString();
				endDate = endDateEdit.getText().toString();
				if (!StringUtils.isEmpty(endDate) && StringUtils.isEmpty(beginDate)) {
					ToastUtil.showToast(MileageDetailActivity.this,
							R.string.select_start_date);
					return;
				}
				if (!StringUtils.isEmpty(beginDate) && StringUtils.isEmpty(endDate)) {
					ToastUtil.showToast(MileageDetailActivity.this,
							R.string.select_end_date);
					return;
				}

				// Without an available network the query is skipped silently: no loading indicator
				// and no toast.
				LCGJApplication ac = (LCGJApplication) MileageDetailActivity.this
						.getApplication();
				if (ac != null) {
					if (NetworkUtils.isNetworkAvailable(ac)) {
						showLoading();
						loadByShowType();
					}
				}
				break;
			case R.id.btn_right_text:
				// The popup is built on the first tap and reused afterwards; its tab listener
				// resets the range to the default, hides the update time until a new response
				// arrives, and reloads the chosen type.
				if (tabPopupWindow == null) {
					tabPopupWindow = new TabPopupWindow(MileageDetailActivity.this,
							MileageDetailTabActivity.TAB_TITLES,
							MileageDetailTabActivity.TAB_LOGOS);
					tabPopupWindow.setOnTabClickListener(new TabPopupWindow.OnTabClickListener() {

						@Override
						public void onTabSelected(int position) {
							// The reset runs before loadByShowType so the newly chosen type is
							// queried with the default range rather than the previous type's
							// dates.
							resetDateRange();
							// INVISIBLE rather than GONE keeps the row's space; showUpdateTime
							// makes it visible again only when a response carries a non-empty
							// time.
							updateTimeLayout.setVisibility(View.INVISIBLE);
							titleResId = MileageDetailTabActivity.TAB_TITLES[position];
							// Tab positions start at 0 and showType ids start at "1", so tab 0
							// loads type "1". TAB_TITLES must follow the same order.
							showType = (position + 1) + "";
							showLoading();
							loadByShowType();
						}
					});
				}
				// The same button toggles the popup, so a second tap while it is showing dismisses
				// it.
				if (tabPopupWindow.isShowing()) {
					tabPopupWindow.dismiss();
				} else {
					tabPopupWindow.setAnimationStyle(R.style.AnimationPreview);
					// Anchored below titleLine, which stays INVISIBLE but still occupies its place
					// in the layout.
					tabPopupWindow.showAsDropDown(titleLine);
				}
				break;
			}

		}
	};

	/**
	 * Writes the picked date into whichever field was tapped; it does not start a load and does
	 * not update beginDate or endDate.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePickerDialog reports months from 0, so one is added before formatting; picking
			// March stores 3.
			pickYear = year;
			pickMonth = monthOfYear + 1;
			pickDay = dayOfMonth;
			currentDateEdit.setText(DateUtils.formatDate(pickYear, pickMonth, pickDay));
		}
	};

	/**
	 * Keeps only the year and month of the pick and ignores the day. The new month shows in the
	 * field but is loaded only on the next loadByShowType call, from query, refresh or the tab
	 * popup.
	 */
	private DatePickerDialog.OnDateSetListener overdueDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			overdueYear = year;
			overdueMonth = monthOfYear + 1;
			setOverdueDateText(overdueYear, overdueMonth);
		}
	};

	/**
	 * Saved state is read before super.onCreate, then intent extras, when present, overwrite all
	 * five values, even with null or 0 for keys the extras lack. If neither source exists, the ids
	 * stay null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			airNo = savedInstanceState.getString("airNo");
			airId = savedInstanceState.getString("airId");
			cardNo = savedInstanceState.getString("cardNo");
			showType = savedInstanceState.getString("showType");
			titleResId = savedInstanceState.getInt("MileageDetailTitle");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mileage_detail);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			airNo = bundle.getString("airNo");
			airId = bundle.getString("airId");
			cardNo = bundle.getString("cardNo");
			showType = bundle.getString("showType");
			titleResId = bundle.getInt("MileageDetailTitle");
		}

		// All requests go through the application's shared client.
		httpClient = LCGJApplication.getInstance().getHttpClient();

		// The overdue query defaults to the current month: Calendar's month index 0 becomes
		// overdueMonth 1.
		calendar = Calendar.getInstance();
		overdueYear = calendar.get(Calendar.YEAR);
		overdueMonth = calendar.get(Calendar.MONTH) + 1;

		// Views must be looked up before setOverdueDateText, resetDateRange and loadByShowType,
		// which all write into them.
		initTitleBar();
		initViews();
		// Shown here, on query and on tab reloads; pull-to-refresh shows only its own header, and
		// every callback dismisses this indicator.
		showLoading();

		setOverdueDateText(overdueYear, overdueMonth);
		// Fills the fields and beginDate and endDate so the first request already carries the
		// default range.
		resetDateRange(); // 初始化默认时间

		loadByShowType();
	}

	/**
	 * 重置时间范围为默认的6个月内
	 */
	private void resetDateRange() {
		// Start is today moved back five months with the same day, so day 20 of month 8 gives day
		// 20 of month 3, six calendar months counting both ends. Calendar.add pins the day to the
		// target month's length, so day 31 of month 7 becomes the last day of month 2.
		Calendar sd = Calendar.getInstance();
		sd.add(Calendar.MONTH, -5);
		pickYear = sd.get(Calendar.YEAR);
		pickMonth = sd.get(Calendar.MONTH) + 1;
		pickDay = sd.get(Calendar.DATE);
		startDateEdit.setText(DateUtils.formatDate(pickYear, pickMonth, pickDay));

		// End is today; after this method the pick values hold today's date with a 1-based month.
		Calendar ed = Calendar.getInstance();
		pickYear = ed.get(Calendar.YEAR);
		pickMonth = ed.get(Calendar.MONTH) + 1;
		pickDay = ed.get(Calendar.DAY_OF_MONTH);
		endDateEdit.setText(DateUtils.formatDate(pickYear, pickMonth, pickDay));

		// Copied into the values the requests use, so the reset range takes effect without
		// pressing query.
		beginDate = startDateEdit.getText().toString();
		endDate = endDateEdit.getText().toString();
	}

	/**
	 * Pads single-digit months, so 3 becomes 03 and 11 stays 11, and shows the year followed by 年,
	 * then the month followed by 月. The field is display only; the values sent live in overdueYear
	 * and overdueMonth.
	 */
	private void setOverdueDateText(int year, int month) {
		String m = "";
		if (month < 10) {
			m = "0" + month;
		} else {
			m = month + "";
		}
		overdueDateEdit.setText(year + "年" + m + "月");
	}

	@Override
	protected void onResume() {
		// Paired with the call in onPause so the analytics agent sees when this screen is in the
		// foreground.
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The values are saved only when the network is available; otherwise nothing is stored and
		// a recreated activity depends on its intent extras. Any exception is printed and
		// swallowed.
		try {
			LCGJApplication ac = (LCGJApplication) getApplication();
			if (ac != null) {
				if (NetworkUtils.isNetworkAvailable(ac)) {
					savedInstanceState.putString("airNo", airNo);
					savedInstanceState.putString("airId", airId);
					savedInstanceState.putString("cardNo", cardNo);
					savedInstanceState.putString("showType", showType);
					savedInstanceState.putInt("MileageDetailTitle", titleResId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every request method tags its post with this activity, so this one call covers all
		// pending loads, verification retries included.
		if (httpClient != null) {
			httpClient.cancelByTag(this);
		}
	}

	/**
	 * Sets up the back button and the classify text button, both wired to titleClickListener; the
	 * center title is filled later by loadByShowType.
	 */
	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		titleText = (TextView) findViewById(R.id.title_center_text);
		TextView mTextRight = (TextView) findViewById(R.id.btn_right_text);

		// Kept as the popup anchor even though it is hidden on the next line.
		titleLine = findViewById(R.id.title_line);
		findViewById(R.id.title_line).setVisibility(View.INVISIBLE);

		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mTextRight.setText(getString(R.string.classify));

		mTextRight.setTextColor(ContextCompat.getColor(
				MileageDetailActivity.this, R.color.text_orange));

		mBtnLeft.setVisibility(View.VISIBLE);
		mTextRight.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);

		mBtnLeft.setOnClickListener(titleClickListener);
		mTextRight.setOnClickListener(titleClickListener);
	}

	/**
	 * Looks up every view the screen uses; initRefreshHeader must run after ptrFrame is found, and
	 * the click listeners are attached last.
	 */
	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.layout);
		updateTimeLayout = (LinearLayout) findViewById(R.id.update_time_layout);
		mileageDateLayout = (LinearLayout) findViewById(R.id.mileage_date_layout);
		mileageLayout = (RelativeLayout) findViewById(R.id.mileage_layout);
		overdueDateLayout = (RelativeLayout) findViewById(R.id.overdue_date_layout);
		overdueLayout = (LinearLayout) findViewById(R.id.overdue_layout);

		overdueDateEdit = (EditText) findViewById(R.id.overdue_date);
		failureDateText = (TextView) findViewById(R.id.failure_date);
		mileageReduceText = (TextView) findViewById(R.id.mileage_reduce);

		startDateEdit = (EditText) findViewById(R.id.start_date);
		endDateEdit = (EditText) findViewById(R.id.end_date);
		queryText = (TextView) findViewById(R.id.query);
		updateTimeText = (TextView) findViewById(R.id.update_time);

		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);

		noDataText = (TextView) findViewById(R.id.no_data);
		listView = (ListView) findViewById(R.id.listview);

		initRefreshHeader();

		overdueDateEdit.setOnClickListener(titleClickListener);
		startDateEdit.setOnClickListener(titleClickListener);
		endDateEdit.setOnClickListener(titleClickListener);
		queryText.setOnClickListener(titleClickListener);
	}

	private void initRefreshHeader() {
		// A MaterialHeader is set both as the header view and as a UI handler of ptrFrame, so it
		// fills the header slot and also receives the frame's UI state changes; its padding is 15
		// dp above and 10 dp below.
		MaterialHeader header = new MaterialHeader(this);
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		header.setPadding(0, DensityUtils.dp2px(this, 15), 0,
				DensityUtils.dp2px(this, 10));
		header.setPtrFrameLayout(ptrFrame);

		// Horizontal drags do not start a pull; a refresh keeps the header for at least 500 ms,
		// and the header takes 500 ms to close.
		ptrFrame.disableWhenHorizontalMove(true);
		ptrFrame.setLoadingMinTime(500);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setHeaderView(header);
		ptrFrame.addPtrUIHandler(header);

	}

	/**
	 * 根据选择的不同的累积里程类型来展示不同的列表
	 */
	private void loadByShowType() {

		// Runs for the first load, query, tab change and pull-to-refresh. Each call rebuilds the
		// adapter over the existing list, which keeps showing the old rows until the response
		// replaces them.
		titleText.setText(titleResId);
		// Only types 1, 4 and 5 have a detail dialog; the others drop the last type's listener.
		listView.setOnItemClickListener(null);

		/*****************************
		 * 查询累积里程
		 **************************/
		if (showType.equals("1")) {
			// The callback notifies whichever adapter this field holds when the response arrives,
			// so rebuilding it here keeps field and attached adapter in step.
			caAccumulateAdapter = new CAAccumulateAdapter(this, caAccumulateList);
			listView.setOnItemClickListener(caAccumulateItemClickListener);
			listView.setAdapter(caAccumulateAdapter);

			// A new handler is installed on every load; built over listView, its checkCanDoRefresh
			// tests the list rather than the overdue layout.
			ptrFrame.setPtrHandler(new RefreshHandler(listView));

			// Hides the overdue picker and result and shows the date range row and the list; the
			// order of the arguments decides which pair is hidden.
			switchLayoutVisibility(overdueDateLayout, overdueLayout, mileageDateLayout, mileageLayout);
			// Cookie and image code are empty on the first attempt; only the verification retry
			// fills them.
			requestCaAccumulate(airId, airNo, beginDate, endDate, showType, "", "");

			/*****************************
			 * 查询非CA累积里程
			 **************************/
		} else if (showType.equals("2")) {
			noCaAccumulateAdapter = new NoCAAccumulateAdapter(this, noCaAccumulateList);
			listView.setAdapter(noCaAccumulateAdapter);

			ptrFrame.setPtrHandler(new RefreshHandler(listView));

			switchLayoutVisibility(overdueDateLayout, overdueLayout, mileageDateLayout, mileageLayout);
			// Same steps as type "1" with the non-CA accumulation list and request, but without an
			// item listener.
			requestNoCaAccumulate(airId, airNo, beginDate, endDate, showType, "", "");

			/*****************************
			 * 查询奖励里程
			 **************************/
		} else if (showType.equals("3")) {
			awardMileageAdapter = new AwardMileageAdapter(this, bonusList);
			listView.setAdapter(awardMileageAdapter);

			ptrFrame.setPtrHandler(new RefreshHandler(listView));

			switchLayoutVisibility(overdueDateLayout, overdueLayout, mileageDateLayout, mileageLayout);
			// Award records follow the same steps, backed by bonusList.
			requestAward(airId, airNo, beginDate, endDate, showType, "", "");

			/*****************************
			 * 查询CA兑换里程
			 **************************/
		} else if (showType.equals("4")) {
			caExchangeAdapter = new CAExchangeAdapter(this, caExchangeList);
			listView.setOnItemClickListener(caExchangeItemClickListener);
			listView.setAdapter(caExchangeAdapter);

			ptrFrame.setPtrHandler(new RefreshHandler(listView));

			switchLayoutVisibility(overdueDateLayout, overdueLayout, mileageDateLayout, mileageLayout);
			// CA exchange records attach caExchangeItemClickListener, which reads caExchangeList
			// by the tapped position.
			requestCaExchange(airId, airNo, beginDate, endDate, showType, "", "");

			/*****************************
			 * 查询升舱里程
			 **************************/
		} else if (showType.equals("5")) {
			upgradeAdapter = new UpgradeAdapter(this, upgradeList);
			listView.setOnItemClickListener(upgradeItemClickListener);
			listView.setAdapter(upgradeAdapter);

			ptrFrame.setPtrHandler(new RefreshHandler(listView));

			switchLayoutVisibility(overdueDateLayout, overdueLayout, mileageDateLayout, mileageLayout);
			// Upgrade records attach upgradeItemClickListener over upgradeList.
			requestUpgrade(airId, airNo, beginDate, endDate, showType, "", "");

			/*****************************
			 * 查询非CA兑换里程
			 **************************/
		} else if (showType.equals("6")) {
			noCaExchangeAdapter = new NoCAExchangeAdapter(this, noCaExchangeList);
			listView.setAdapter(noCaExchangeAdapter);

			ptrFrame.setPtrHandler(new RefreshHandler(listView));

			switchLayoutVisibility(overdueDateLayout, overdueLayout, mileageDateLayout, mileageLayout);
			// Non-CA exchange records follow the list pattern without an item listener.
			requestNoCaExchange(airId, airNo, beginDate, endDate, showType, "", "");

			/*****************************
			 * 查询里程调整
			 **************************/
		} else if (showType.equals("7")) {
			adjustMileageAdapter = new AdjustMileageAdapter(this, adjustMileageList);
			listView.setAdapter(adjustMileageAdapter);

			ptrFrame.setPtrHandler(new RefreshHandler(listView));

			switchLayoutVisibility(overdueDateLayout, overdueLayout, mileageDateLayout, mileageLayout);
			// Adjustment records follow the list pattern without an item listener.
			requestAdjust(airId, airNo, beginDate, endDate, showType, "", "");

			/*****************************
			 * 查询失效里程
			 **************************/
		} else if (showType.equals("8")) {
			invalidAdapter = new InvalidAdapter(this, invalidList);
			listView.setAdapter(invalidAdapter);

			ptrFrame.setPtrHandler(new RefreshHandler(listView));

			switchLayoutVisibility(overdueDateLayout, overdueLayout, mileageDateLayout, mileageLayout);

			// Types "1" to "8" all share the endpoint and differ only in showType and the response
			// class they parse.
			requestInvalid(airId, airNo, beginDate, endDate, showType, "", "");

			/*****************************
			 * 查询过期里程
			 **************************/
		} else if (showType.equals("9")) {
			// Type "9" reverses the swap: the date range and list are hidden and the overdue
			// picker and result shown, and the pull check runs against the overdue layout because
			// the list is gone.
			switchLayoutVisibility(mileageDateLayout, mileageLayout, overdueDateLayout, overdueLayout);
			ptrFrame.setPtrHandler(new RefreshHandler(overdueLayout));

			// Pads to two digits the same way as setOverdueDateText, so month 4 is sent as 04,
			// while the year goes out as a plain number.
			String m = "";
			if (overdueMonth < 10) {
				m = "0" + overdueMonth;
			} else {
				m = overdueMonth + "";
			}
			requestOverdueMileage(airId, airNo, overdueYear, m, "", "");
		}
	}

	private void switchLayoutVisibility(View view1, View view2, View view3,
			View view4) {
		// Hides the first two views and shows the last two; callers swap the pairs to move between
		// the list layouts and the overdue layouts.
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.GONE);
		view3.setVisibility(View.VISIBLE);
		view4.setVisibility(View.VISIBLE);
	}

	private void showUpdateTime(String time) {
		// A null or empty time changes nothing, so after a tab switch the row stays invisible;
		// otherwise the time is put into the update_time format string and the row is shown.
		if (!StringUtils.isEmpty(time)) {
			String update_time = String.format(
					getResources().getString(R.string.update_time), time);
			updateTimeText.setText(update_time);
			updateTimeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads accumulation records for the given range. The same shape repeats in every request
	 * method below: build the form, post it tagged with the activity, then in the callback stop
	 * the indicators and act on the result code.
	 */
	private void requestCaAccumulate(final String airId, final String airNo,
			final String beginDate, final String endDate,
			final String showType, String cookie, String imgcode) {
		// Form fields for the list types. The final parameters, not the current fields, are
		// captured by the retry closure, so a retry uses the range and type of the original call
		// even if the user has changed them since.
		Map<String, String> params = new HashMap<String, String>();
		params.put("airId", airId);
		params.put("airNo", airNo);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		params.put("showType", showType);
		params.put("cookie", cookie);
		params.put("imgcode", imgcode);

		// Types 1 to 8 post to this same URL and are told apart only by showType; type 9 uses a
		// different one.
		FormPost post = (FormPost) httpClient.newFormPost().url(
				"https://api.example/mileInfo/002.lcgj");

		// Tagged with the activity so onDestroy can cancel it.
		post.setParams(params).tag(this)
				.enqueue2(new JsonResponseCallback<ProtocolCAAccumulate>() {

					@Override
					public void onSuccess(int statusCode,
							ProtocolCAAccumulate response) {
						// Both indicators stop first, on success and failure alike, so neither the
						// pull header nor the loading view stays up whatever the result.
						ptrFrame.refreshComplete();
						dismissLoading();
						if (response != null) {
							// Result "1" means the call went through; its message is toasted even
							// then, before choosing between data and a verification request.
							if (response.getResultCode().equals("1")) {
								ToastUtil.showToast(MileageDetailActivity.this,
										response.getResultMsg());
								// An empty result image means the list is present; a non-empty one
								// means the server wants a verification code first, and no list is
								// read.
								if (StringUtils.isEmpty(response.getResultImg())) {
									// Replaces rather than appends, so a refresh with fewer rows
									// drops the old ones; the empty-state text follows the new
									// size and shows at zero rows.
									caAccumulateList.clear();
									caAccumulateList.addAll(response.getList());
									caAccumulateAdapter.notifyDataSetChanged();
									if (caAccumulateList.size() < 1) {
										noDataText.setVisibility(View.VISIBLE);
									} else {
										noDataText.setVisibility(View.GONE);
									}
									showUpdateTime(response.getUdt());
								} else {
									// The dialog gets the image and cookie from the response plus
									// the ids; on submit it hands back the typed code and a
									// cookie, and this same request is sent again with them. If
									// the server asks again, the cycle repeats.
									Bundle bundle = new Bundle();
									bundle.putString("airId", airId);
									bundle.putString("airNo", airNo);
									bundle.putString("vcode",
											response.getResultImg());
									bundle.putString("resultCookie",
											response.getResultCookie());
									VerificationCodeDialog2 vcd = new VerificationCodeDialog2(
											MileageDetailActivity.this, bundle);
									vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {

										@Override
										public void onVerificationCode(
												String verificationCode,
												String cookie) {
											showLoading();
											requestCaAccumulate(airId, airNo,
													beginDate, endDate,
													showType, cookie,
													verificationCode);
										}
									});
									vcd.show();
								}

							} else if (response.getResultCode().equals("3")
									|| response.getResultCode().equals("22")) { // 返回码为3或者22的话跳转到修改密码页面
								// Only the confirm button of this prompt leads on to the password
								// update screen; touching outside cancels it.
								showResultPrompt(response.getResultCode(),
										response.getResultMsg(),
										response.getResultButMsg());
							} else {
								// Any other code just toasts the server message and leaves the
								// list as it was; a null response shows nothing beyond the stopped
								// indicators.
								ToastUtil.showToast(MileageDetailActivity.this,
										response.getResultMsg());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						ptrFrame.refreshComplete();
						dismissLoading();
						// The error is mapped to a key; the three checks are independent, and a
						// key matching none of them shows no toast.
						String errormsg = ErrorMessages.getErrorMessage(
								statusCode, error_msg);
						if (errormsg.equals("generic_error")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.network_slow);
						}
					}
				});

	}

	private void requestNoCaAccumulate(final String airId, final String airNo,
			final String beginDate, final String endDate,
			final String showType, String cookie, String imgcode) {
		// Same request and reply handling as requestCaAccumulate, for the non-CA accumulation list
		// and its own response class.
		Map<String, String> params = new HashMap<String, String>();
		params.put("airId", airId);
		params.put("airNo", airNo);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		params.put("showType", showType);
		params.put("cookie", cookie);
		params.put("imgcode", imgcode);

		FormPost post = (FormPost) httpClient.newFormPost().url(
				"https://api.example/mileInfo/002.lcgj");

		post.setParams(params)
				.tag(this)
				.enqueue2(
						new JsonResponseCallback<ProtocolNoCAAcumulate>() {

							@Override
							public void onSuccess(int statusCode,
									ProtocolNoCAAcumulate response) {
								ptrFrame.refreshComplete();
								dismissLoading();
								if (response != null) {
									if (response.getResultCode().equals("1")) {
										ToastUtil
												.showToast(
														MileageDetailActivity.this,
														response.getResultMsg());
										if (StringUtils.isEmpty(response
												.getResultImg())) {
											// Refills noCaAccumulateList in place for the adapter
											// built over it in loadByShowType.
											noCaAccumulateList.clear();
											noCaAccumulateList.addAll(response.getList());
											noCaAccumulateAdapter.notifyDataSetChanged();
											if (noCaAccumulateList.size() < 1) {
												noDataText.setVisibility(View.VISIBLE);
											} else {
												noDataText.setVisibility(View.GONE);
											}
											showUpdateTime(response.getUdt());
										} else {
											Bundle bundle = new Bundle();
											bundle.putString("airId", airId);
											bundle.putString("airNo", airNo);
											bundle.putString("vcode",
													response.getResultImg());
											bundle.putString("resultCookie",
													response.getResultCookie());
											VerificationCodeDialog2 vcd = new VerificationCodeDialog2(
													MileageDetailActivity.this,
													bundle);
											vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {

												@Override
												public void onVerificationCode(
														String verificationCode,
														String cookie) {
													// The retry calls this method again with the
													// captured range and type, so it stays on the non-CA
													// accumulation list.
													showLoading();
													requestNoCaAccumulate(
															airId, airNo,
															beginDate, endDate,
															showType, cookie,
															verificationCode);
												}
											});
											vcd.show();
										}

									} else if (response.getResultCode().equals(
											"3")
											|| response.getResultCode().equals(
													"22")) { // 返回码为3或者22的话跳转到修改密码页面
										showResultPrompt(
												response.getResultCode(),
												response.getResultMsg(),
												response.getResultButMsg());
									} else {
										ToastUtil
												.showToast(
														MileageDetailActivity.this,
														response.getResultMsg());
									}
								}
							}

							@Override
							public void onFailure(int statusCode,
									String error_msg) {
								ptrFrame.refreshComplete();
								dismissLoading();
								String errormsg = ErrorMessages
										.getErrorMessage(statusCode, error_msg);
								if (errormsg.equals("generic_error")) {
									ToastUtil
											.showToast(
													MileageDetailActivity.this,
													R.string.network_error);
								}
								if (errormsg.equals("no_internet")) {
									ToastUtil
											.showToast(
													MileageDetailActivity.this,
													R.string.unnetwork_connection);
								}
								if (errormsg.equals("generic_server_down")) {
									ToastUtil
											.showToast(
													MileageDetailActivity.this,
													R.string.network_slow);
								}
							}
						});
	}

	private void requestAward(final String airId, final String airNo,
			final String beginDate, final String endDate,
			final String showType, String cookie, String imgcode) {
		// Same flow as requestCaAccumulate for award records.
		Map<String, String> params = new HashMap<String, String>();
		params.put("airId", airId);
		params.put("airNo", airNo);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		params.put("showType", showType);
		params.put("cookie", cookie);
		params.put("imgcode", imgcode);

		FormPost post = (FormPost) httpClient.newFormPost().url(
				"https://api.example/mileInfo/002.lcgj");

		post.setParams(params).tag(this)
				.enqueue2(new JsonResponseCallback<ProtocolAwardMileage>() {

					@Override
					public void onSuccess(int statusCode,
							ProtocolAwardMileage response) {
						ptrFrame.refreshComplete();
						dismissLoading();
						if (response != null) {
							if (response.getResultCode().equals("1")) {
								ToastUtil.showToast(MileageDetailActivity.this,
										response.getResultMsg());
								if (StringUtils.isEmpty(response.getResultImg())) {
									// Award rows land in bonusList, the list awardMileageAdapter
									// was built over.
									bonusList.clear();
									bonusList.addAll(response.getList());
									awardMileageAdapter.notifyDataSetChanged();
									if (bonusList.size() < 1) {
										noDataText.setVisibility(View.VISIBLE);
									} else {
										noDataText.setVisibility(View.GONE);
									}
									showUpdateTime(response.getUdt());
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("airId", airId);
									bundle.putString("airNo", airNo);
									bundle.putString("vcode",
											response.getResultImg());
									bundle.putString("resultCookie",
											response.getResultCookie());
									VerificationCodeDialog2 vcd = new VerificationCodeDialog2(
											MileageDetailActivity.this, bundle);
									vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {

										@Override
										public void onVerificationCode(
												String verificationCode,
												String cookie) {
											showLoading();
											requestAward(airId, airNo,
													beginDate, endDate,
													showType, cookie,
													verificationCode);
										}
									});
									vcd.show();
								}

							} else if (response.getResultCode().equals("3")
									|| response.getResultCode().equals("22")) { // 返回码为3或者22的话跳转到修改密码页面
								showResultPrompt(response.getResultCode(),
										response.getResultMsg(),
										response.getResultButMsg());
							} else {
								ToastUtil.showToast(MileageDetailActivity.this,
										response.getResultMsg());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						ptrFrame.refreshComplete();
						dismissLoading();
						String errormsg = ErrorMessages.getErrorMessage(
								statusCode, error_msg);
						if (errormsg.equals("generic_error")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.network_slow);
						}
					}
				});
	}

	private void requestCaExchange(final String airId, final String airNo,
			final String beginDate, final String endDate,
			final String showType, String cookie, String imgcode) {
		// Same flow for CA exchange records.
		Map<String, String> params = new HashMap<String, String>();
		params.put("airId", airId);
		params.put("airNo", airNo);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		params.put("showType", showType);
		params.put("cookie", cookie);
		params.put("imgcode", imgcode);

		FormPost post = (FormPost) httpClient.newFormPost().url(
				"https://api.example/mileInfo/002.lcgj");

		post.setParams(params).tag(this)
				.enqueue2(new JsonResponseCallback<ProtocolCAExchange>() {

					@Override
					public void onSuccess(int statusCode,
							ProtocolCAExchange response) {
						ptrFrame.refreshComplete();
						dismissLoading();
						if (response != null) {
							if (response.getResultCode().equals("1")) {
								ToastUtil.showToast(MileageDetailActivity.this,
										response.getResultMsg());
								if (StringUtils.isEmpty(response.getResultImg())) {
									caExchangeList.clear();
									// After this refill, caExchangeItemClickListener reads the new
									// rows by position.
									caExchangeList.addAll(response.getList());
									caExchangeAdapter.notifyDataSetChanged();
									if (caExchangeList.size() < 1) {
										noDataText.setVisibility(View.VISIBLE);
									} else {
										noDataText.setVisibility(View.GONE);
									}
									showUpdateTime(response.getUdt());
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("airId", airId);
									bundle.putString("airNo", airNo);
									bundle.putString("vcode",
											response.getResultImg());
									bundle.putString("resultCookie",
											response.getResultCookie());
									VerificationCodeDialog2 vcd = new VerificationCodeDialog2(
											MileageDetailActivity.this, bundle);
									vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {

										@Override
										public void onVerificationCode(
												String verificationCode,
												String cookie) {
											showLoading();
											requestCaExchange(airId, airNo,
													beginDate, endDate,
													showType, cookie,
													verificationCode);
										}
									});
									vcd.show();
								}

							} else if (response.getResultCode().equals("3")
									|| response.getResultCode().equals("22")) { // 返回码为3或者22的话跳转到修改密码页面
								showResultPrompt(response.getResultCode(),
										response.getResultMsg(),
										response.getResultButMsg());
							} else {
								ToastUtil.showToast(MileageDetailActivity.this,
										response.getResultMsg());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						ptrFrame.refreshComplete();
						dismissLoading();
						String errormsg = ErrorMessages.getErrorMessage(
								statusCode, error_msg);
						if (errormsg.equals("generic_error")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.network_slow);
						}
					}
				});
	}

	private void requestUpgrade(final String airId, final String airNo,
			final String beginDate, final String endDate,
			final String showType, String cookie, String imgcode) {
		// Same flow for upgrade records.
		Map<String, String> params = new HashMap<String, String>();
		params.put("airId", airId);
		params.put("airNo", airNo);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		params.put("showType", showType);
		params.put("cookie", cookie);
		params.put("imgcode", imgcode);

		FormPost post = (FormPost) httpClient.newFormPost().url(
				"https://api.example/mileInfo/002.lcgj");

		post.setParams(params).tag(this)
				.enqueue2(new JsonResponseCallback<ProtocolUpgrade>() {

					@Override
					public void onSuccess(int statusCode,
							ProtocolUpgrade response) {
						ptrFrame.refreshComplete();
						dismissLoading();
						if (response != null) {
							if (response.getResultCode().equals("1")) {
								ToastUtil.showToast(MileageDetailActivity.this,
										response.getResultMsg());
								if (StringUtils.isEmpty(response.getResultImg())) {
									// After this refill, upgradeItemClickListener reads the new
									// rows by position.
									upgradeList.clear();
									upgradeList.addAll(response.getList());
									upgradeAdapter.notifyDataSetChanged();
									if (upgradeList.size() < 1) {
										noDataText.setVisibility(View.VISIBLE);
									} else {
										noDataText.setVisibility(View.GONE);
									}
									showUpdateTime(response.getUdt());
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("airId", airId);
									bundle.putString("airNo", airNo);
									bundle.putString("vcode",
											response.getResultImg());
									bundle.putString("resultCookie",
											response.getResultCookie());
									VerificationCodeDialog2 vcd = new VerificationCodeDialog2(
											MileageDetailActivity.this, bundle);
									vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {

										@Override
										public void onVerificationCode(
												String verificationCode,
												String cookie) {
											showLoading();
											requestUpgrade(airId, airNo,
													beginDate, endDate,
													showType, cookie,
													verificationCode);
										}
									});
									vcd.show();
								}

							} else if (response.getResultCode().equals("3")
									|| response.getResultCode().equals("22")) { // 返回码为3或者22的话跳转到修改密码页面
								showResultPrompt(response.getResultCode(),
										response.getResultMsg(),
										response.getResultButMsg());
							} else {
								ToastUtil.showToast(MileageDetailActivity.this,
										response.getResultMsg());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						ptrFrame.refreshComplete();
						dismissLoading();
						String errormsg = ErrorMessages.getErrorMessage(
								statusCode, error_msg);
						if (errormsg.equals("generic_error")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.network_slow);
						}
					}
				});
	}

	private void requestNoCaExchange(final String airId, final String airNo,
			final String beginDate, final String endDate,
			final String showType, String cookie, String imgcode) {
		// Same flow for non-CA exchange records.
		Map<String, String> params = new HashMap<String, String>();
		params.put("airId", airId);
		params.put("airNo", airNo);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		params.put("showType", showType);
		params.put("cookie", cookie);
		params.put("imgcode", imgcode);

		FormPost post = (FormPost) httpClient.newFormPost().url(
				"https://api.example/mileInfo/002.lcgj");

		post.setParams(params).tag(this)
				.enqueue2(new JsonResponseCallback<ProtocolNoCAExchange>() {

					@Override
					public void onSuccess(int statusCode,
							ProtocolNoCAExchange response) {
						ptrFrame.refreshComplete();
						dismissLoading();
						if (response != null) {
							if (response.getResultCode().equals("1")) {
								ToastUtil.showToast(MileageDetailActivity.this,
										response.getResultMsg());
								if (StringUtils.isEmpty(response.getResultImg())) {
									// Refilled in place for noCaExchangeAdapter.
									noCaExchangeList.clear();
									noCaExchangeList.addAll(response.getList());
									noCaExchangeAdapter.notifyDataSetChanged();
									if (noCaExchangeList.size() < 1) {
										noDataText.setVisibility(View.VISIBLE);
									} else {
										noDataText.setVisibility(View.GONE);
									}
									showUpdateTime(response.getUdt());
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("airId", airId);
									bundle.putString("airNo", airNo);
									bundle.putString("vcode",
											response.getResultImg());
									bundle.putString("resultCookie",
											response.getResultCookie());
									VerificationCodeDialog2 vcd = new VerificationCodeDialog2(
											MileageDetailActivity.this, bundle);
									vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {

										@Override
										public void onVerificationCode(
												String verificationCode,
												String cookie) {
											showLoading();
											requestNoCaExchange(airId, airNo,
													beginDate, endDate,
													showType, cookie,
													verificationCode);
										}
									});
									vcd.show();
								}

							} else if (response.getResultCode().equals("3")
									|| response.getResultCode().equals("22")) { // 返回码为3或者22的话跳转到修改密码页面
								showResultPrompt(response.getResultCode(),
										response.getResultMsg(),
										response.getResultButMsg());
							} else {
								ToastUtil.showToast(MileageDetailActivity.this,
										response.getResultMsg());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						ptrFrame.refreshComplete();
						dismissLoading();
						String errormsg = ErrorMessages.getErrorMessage(
								statusCode, error_msg);
						if (errormsg.equals("generic_error")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.showToast(MileageDetailActivity.this,
									R.string.network_slow);
						}
					}
				});
	}

	private void requestAdjust(final String airId, final String airNo,
			final String beginDate, final String endDate,
			final String showType, String cookie, String imgcode) {
		// Same flow for adjustment records.
		Map<String, String> params = new HashMap<String, String>();
		params.put("airId", airId);
		params.put("airNo", airNo);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		params.put("showType", showType);
		params.put("cookie", cookie);
		params.put("imgcode", imgcode);

		FormPost post = (FormPost) httpClient.newFormPost().url(
				"https://api.example/mileInfo/002.lcgj");

		post.setParams(params)
				.tag(this)
				.enqueue2(
						new JsonResponseCallback<ProtocolAdjustMileage>() {

							@Override
							public void onSuccess(int statusCode,
									ProtocolAdjustMileage response) {
								ptrFrame.refreshComplete();
								dismissLoading();
								if (response != null) {
									if (response.getResultCode().equals("1")) {
										ToastUtil
												.showToast(
														MileageDetailActivity.this,
														response.getResultMsg());
										if (StringUtils.isEmpty(response
												.getResultImg())) {
											// Refilled in place for adjustMileageAdapter.
											adjustMileageList.clear();
											adjustMileageList.addAll(response.getList());
											adjustMileageAdapter.notifyDataSetChanged();
											if (adjustMileageList.size() < 1) {
												noDataText.setVisibility(View.VISIBLE);
											} else {
												noDataText.setVisibility(View.GONE);
											}
											showUpdateTime(response.getUdt());
										} else {
											Bundle bundle = new Bundle();
											bundle.putString("airId", airId);
											bundle.putString("airNo", airNo);
											bundle.putString("vcode",
													response.getResultImg());
											bundle.putString("resultCookie",
													response.getResultCookie());
											VerificationCodeDialog2 vcd = new VerificationCodeDialog2(
													MileageDetailActivity.this,
													bundle);
											vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {

												@Override
												public void onVerificationCode(
														String verificationCode,
														String cookie) {
													showLoading();
													requestAdjust(airId, airNo,
															beginDate, endDate,
															showType, cookie,
															verificationCode);
												}
											});
											vcd.show();
										}

									} else if (response.getResultCode().equals(
											"3")
											|| response.getResultCode().equals(
													"22")) { // 返回码为3或者22的话跳转到修改密码页面
										showResultPrompt(
												response.getResultCode(),
												response.getResultMsg(),
												response.getResultButMsg());
									} else {
										ToastUtil
												.showToast(
														MileageDetailActivity.this,
														response.getResultMsg());
									}
								}
							}

							@Override
							public void onFailure(int statusCode,
									String error_msg) {
								ptrFrame.refreshComplete();
								dismissLoading();
								String errormsg = ErrorMessages
										.getErrorMessage(statusCode, error_msg);
								// Here a null key is checked first and simply shows no toast.
								if (errormsg != null) {
									if (errormsg.equals("generic_error")) {
										ToastUtil
												.showToast(
														MileageDetailActivity.this,
														R.string.network_error);
									}
									if (errormsg.equals("no_internet")) {
										ToastUtil
												.showToast(
														MileageDetailActivity.this,
														R.string.unnetwork_connection);
									}
									if (errormsg
											.equals("generic_server_down")) {
										ToastUtil
												.showToast(
														MileageDetailActivity.this,
														R.string.network_slow);
									}
								}

							}
						});
	}

	private void requestInvalid(final String airId, final String airNo,
			final String beginDate, final String endDate,
			final String showType, String cookie, String imgcode) {
		// Same flow for invalid records, the last of the list types.
		Map<String, String> params = new HashMap<String, String>();
		params.put("airId", airId);
		params.put("airNo", airNo);
		params.put("beginDate", beginDate);
		params.put("endDate", endDate);
		params.put("showType", showType);
		params.put("cookie", cookie);
		params.put("imgcode", imgcode);

		FormPost post = (FormPost) httpClient.newFormPost().url(
				"https://api.example/mileInfo/002.lcgj");

		post.setParams(params).tag(this)
				.enqueue2(new JsonResponseCallback<ProtocolInvalid>() {

					@Override
					public void onSuccess(int statusCode,
							ProtocolInvalid response) {
						ptrFrame.refreshComplete();
						dismissLoading();
						if (response != null) {
							if (response.getResultCode().equals("1")) {
								ToastUtil.showToast(MileageDetailActivity.this,
										response.getResultMsg());
								if (StringUtils.isEmpty(response.getResultImg())) {
									// Refilled in place for invalidAdapter.
									invalidList.clear();
									invalidList.addAll(response.getList());
									invalidAdapter.notifyDataSetChanged();
									if (invalidList.size() < 1) {
										noDataText.setVisibility(View.VISIBLE);
									} else {
										noDataText.setVisibility(View.GONE);
									}
									showUpdateTime(response.getUdt());
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("airId", airId);
									bundle.putString("airNo", airNo);
									bundle.putString("vcode",
											response.getResultImg());
									bundle.putString("resultCookie",
											response.getResultCookie());
									VerificationCodeDialog2 vcd = new VerificationCodeDialog2(
											MileageDetailActivity.this, bundle);
									vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {

										@Override
										public void onVerificationCode(
												String verificationCode,
												String cookie) {
											showLoading();
											requestInvalid(airId, airNo,
													beginDate, endDate,
													showType, cookie,
													verificationCode);
										}
									});
									vcd.show();
								}

							} else if (response.getResultCode().equals("3")
									|| response.getResultCode().equals("22")) { // 返回码为3或者22的话跳转到修改密码页面
								showResultPrompt(response.getResultCode(),
										response.getResultMsg(),
										response.getResultButMsg());
							} else {
								ToastUtil.showToast(MileageDetailActivity.this,
										response.getResultMsg());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						ptrFrame.refreshComplete();
						dismissLoading();
						String errormsg = ErrorMessages.getErrorMessage(
								statusCode, error_msg);
						// As in requestAdjust, a null key shows no toast.
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(MileageDetailActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(MileageDetailActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg.equals("generic_server_down")) {
								ToastUtil.showToast(MileageDetailActivity.this,
										R.string.network_slow);
							}
						}

					}
				});
	}

	/**
	 * Type "9" request: year and a two-digit month replace the date range, and no showType is
	 * sent; the month arrives already padded by loadByShowType.
	 */
	private void requestOverdueMileage(final String airId, final String airNo,
			final int year, final String month, String cookie, String imgcode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("airId", airId);
		params.put("airNo", airNo);
		params.put("year", String.valueOf(year));
		params.put("month", month);
		params.put("cookie", cookie);
		params.put("imgcode", imgcode);

		// A separate URL from the list types.
		FormPost post = (FormPost) httpClient.newFormPost().url(
				"https://api.example/mileInfo/003.lcgj");

		post.setParams(params).tag(this)
				.enqueue2(
						new JsonResponseCallback<ProtocolWillBeOverdueMileage>() {

							@Override
							public void onSuccess(int statusCode,
									ProtocolWillBeOverdueMileage response) {
								ptrFrame.refreshComplete();
								dismissLoading();
								if (response != null) {
									if (response.getResultCode().equals("1")) {
										ToastUtil
												.showToast(
														MileageDetailActivity.this,
														response.getResultMsg());

										// No list here: a successful reply fills the expiry date
										// and expiring miles text views and leaves noDataText
										// untouched.
										if (StringUtils.isEmpty(response
												.getResultImg())) {
											failureDateText.setText(response
													.getResultExpireDate());
											mileageReduceText.setText(response
													.getResultExpireMile());
											showUpdateTime(response.getUdt());
										} else {
											Bundle bundle = new Bundle();
											bundle.putString("airId", airId);
											bundle.putString("airNo", airNo);
											bundle.putString("vcode",
													response.getResultImg());
											bundle.putString("resultCookie",
													response.getResultCookie());
											VerificationCodeDialog2 vcd = new VerificationCodeDialog2(
													MileageDetailActivity.this,
													bundle);
											vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {

												@Override
												public void onVerificationCode(
														String verificationCode,
														String cookie) {
													showLoading();
													// The retry resends the same year and month, not
													// whatever the overdue fields hold by then.
													requestOverdueMileage(
															airId, airNo, year,
															month, cookie,
															verificationCode);
												}
											});
											vcd.show();
										}

									} else if (response.getResultCode().equals(
											"3")
											|| response.getResultCode().equals(
													"22")) { // 返回码为3或者22的话跳转到修改密码页面
										showResultPrompt(
												response.getResultCode(),
												response.getResultMsg(),
												response.getResultButMsg());
									} else {
										ToastUtil
												.showToast(
														MileageDetailActivity.this,
														response.getResultMsg());
									}
								}
							}

							@Override
							public void onFailure(int statusCode,
									String error_msg) {
								ptrFrame.refreshComplete();
								dismissLoading();
								String errormsg = ErrorMessages
										.getErrorMessage(statusCode, error_msg);
								if (errormsg != null) {
									if (errormsg.equals("generic_error")) {
										ToastUtil
												.showToast(
														MileageDetailActivity.this,
														R.string.network_error);
									}
									if (errormsg.equals("no_internet")) {
										ToastUtil
												.showToast(
														MileageDetailActivity.this,
														R.string.unnetwork_connection);
									}
									if (errormsg
											.equals("generic_server_down")) {
										ToastUtil
												.showToast(
														MileageDetailActivity.this,
														R.string.network_slow);
									}
								}

							}
						});
	}

	/**
	 * 显示返回码提示窗
	 */
	private void showResultPrompt(final String resultCode,
			final String resultMsg, String resultButMsg) {
		// Shows the server's message and button text under a fixed title. Confirming dismisses it
		// and opens AciationPasswordUpdateActivity with airId, airNo, cardNo and the result code,
		// so that screen receives which of "3" or "22" led there.
		final PromptDialog prompt = new PromptDialog(
				MileageDetailActivity.this, getResources().getString(
						R.string.warm_prompt), resultMsg, resultButMsg);
		prompt.setTouchOutsideCancelable(true);
		prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {

			@Override
			public void onConfirm() {
				prompt.dismiss();
				Bundle bundle = new Bundle();
				bundle.putString("airId", airId);
				bundle.putString("airNo", airNo);
				bundle.putString("cardNo", cardNo);
				bundle.putString("ResultCode", resultCode);
				BaseActivity.showActivity(MileageDetailActivity.this,
						AciationPasswordUpdateActivity.class, bundle);
			}
		});
		prompt.show();

	}

	/**
	 * Pull-to-refresh handler bound to the view whose state decides whether a pull may start;
	 * loadByShowType builds a new one for each load.
	 */
	class RefreshHandler implements PtrHandler {
		private View contentView;

		public RefreshHandler(View contentView) {
			this.contentView = contentView;
		}

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// A pull reloads the current type with the last copied range; without a network or
			// application, the header is closed at once because no request callback will close it.
			LCGJApplication ac = (LCGJApplication) getApplication();
			if (ac != null) {
				if (NetworkUtils.isNetworkAvailable(ac)) {
					loadByShowType();
				} else {
					ptrFrame.refreshComplete();
				}
			} else {
				ptrFrame.refreshComplete();
			}
		}

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
				View header) {
			// Passes this handler's own view instead of the frame's content argument, so type "9"
			// checks the overdue layout and the list types check the list.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, contentView,
					header);
		}
	}

}
