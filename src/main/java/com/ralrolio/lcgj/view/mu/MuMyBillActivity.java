/*
 * Shows one account's mileage bill records for a date range and category, with a slide-up detail
 * panel for each record. onCreate reads the account ids, category and title from saved state or
 * intent extras, sets the last three months as the default range and calls loadBills. loadBills
 * binds a new adapter to the shared bills list and calls requestBills, which posts the form and
 * refills that list. If the server returns a captcha image, requestBills instead opens a dialog
 * whose answer repeats the request with a cookie and code. The query button, pull-to-refresh and
 * the category popup all lead back to loadBills, and each changes the shared date, category or
 * title fields first.
 */
package com.ralrolio.lcgj.view.mu;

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
import com.ralrolio.lcgj.bean.ProtocolMileageDetailItem;
import com.ralrolio.lcgj.bean.ProtocolMuBill;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.PtrUtils;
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
import com.ralrolio.lcgj.view.adapter.MuBillAdapter;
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

public class MuMyBillActivity extends BaseActivity {

    private LinearLayout rootLayout;
    // 更新时间
    private LinearLayout updateTimeLayout;
    // 里程详情
    private LinearLayout mileageDetailsLayout;
    /**
     * Created on the first tap of the right title button, then kept and reused, so its listeners
     * are attached only once.
     */
    private TabPopupWindow dropDownPopup;
    // 开始时间、结束时间
    private EditText startDateEdit, endDateEdit, currentDateEdit;
    // 查询按钮
    private TextView queryButton;

    /**
     * Filled from saved state or intent extras; airId, airNo and showType are sent with every
     * request, and showType is replaced when a category tab is picked.
     */
    private String airNo, airId, cardNo, showType;
    /**
     * Always the same list instance: each new adapter wraps it and requestBills clears and refills
     * it in place, so reassigning it would leave the adapter showing an old list.
     */
    private List<ProtocolMuBill.BillDetails> bills = new ArrayList<>();
    /**
     * Both are sent as beginDate/endDate; onCreate, tab selection and the query button overwrite
     * them from the date fields.
     */
    private String startDate = "", endDate = "";

    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private MuBillAdapter adapter;
    private TextView noDataText;
    // title
    private TextView titleCenterText, rightButtonText, updateTimeText;
    private View titleLine;
    /**
     * calendar, year, month and day are shared by the date-field click branch and dateSetListener,
     * which hold the month 0-based and 1-based respectively.
     */
    private Calendar calendar;
    private HttpClient networkClient;
    /**
     * mileageDetailTitle holds a string resource id, so loadBills passes it to setText(int) rather
     * than showing the number.
     */
    private int year, month, day, mileageDetailTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These values are read before super.onCreate. If the intent carries extras, the block
        // below overwrites them, so saved state only counts when no extras are present.
        if (savedInstanceState != null) {
            airNo = savedInstanceState.getString("airNo");
            airId = savedInstanceState.getString("airId");
            cardNo = savedInstanceState.getString("cardNo");
            showType = savedInstanceState.getString("showType");
            mileageDetailTitle = savedInstanceState
                    .getInt("MileageDetailTitle");
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mu_my_bill);
        // 获取传递过来的参数
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            airNo = bundle.getString("airNo");
            airId = bundle.getString("airId");
            cardNo = bundle.getString("cardNo");
            showType = bundle.getString("showType");
            mileageDetailTitle = bundle.getInt("MileageDetailTitle");
        }
        // The shared client is kept so that onDestroy can cancel the requests tagged with this
        // activity in requestBills.
        networkClient = LCGJApplication.getInstance().getHttpClient();
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Stored 1-based here. The date click branch recomputes year, month and day before it
        // opens a picker.
        month = calendar.get(Calendar.MONTH) + 1;
        initTitleBar();
        initViews();
        // The tab listener sets the same default range again, so both entry points start from
        // three months back to today.
        startDate = DateUtils.getDateAfterMonths(-3);// 获取三个月之前的日期
        endDate = DateUtils.getTodayString();// 获取今天的日期
        startDateEdit.setText(startDate);// 开始日期
        endDateEdit.setText(endDate);// 结束日期
        // 页面初始的时候
        showLoading();
        loadBills();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session start; it is paired with the matching call in onPause.
        MobclickAgent.onResume(this) ;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this) ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (networkClient != null) {
            // Cancels the in-flight bill requests that requestBills tagged with this activity.
            networkClient.cancelByTag(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The ids are written only while the user is logged in. Any exception is printed and
        // swallowed, so saving state never throws.
        try {
            LCGJApplication application = (LCGJApplication) getApplication();
            if (application != null) {
                final boolean isLogin = application.isLogin();
                if (isLogin) {
                    savedInstanceState.putString("airNo", airNo);
                    savedInstanceState.putString("airId", airId);
                    savedInstanceState.putString("cardNo", cardNo);
                    savedInstanceState.putString("showType", showType);
                    savedInstanceState.putInt("MileageDetailTitle",
                            mileageDetailTitle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化顶部栏
     */
    private void initTitleBar() {
        // The left image works as back or closes the detail panel, and the right text opens the
        // category popup. Both go through the throttled viewClickListener.
        final ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        titleCenterText = (TextView) findViewById(R.id.title_center_text);
        rightButtonText = (TextView) findViewById(R.id.btn_right_text);
        titleLine = findViewById(R.id.title_line);
        // The line is kept INVISIBLE, not GONE, because the category popup uses it as its
        // drop-down anchor.
        titleLine.setVisibility(View.INVISIBLE);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        rightButtonText.setText(getString(R.string.classify));
        rightButtonText.setTextColor(ContextCompat.getColor(this,R.color.text_orange));
        mBtnLeft.setVisibility(View.VISIBLE);
        rightButtonText.setVisibility(View.VISIBLE);
        titleCenterText.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(viewClickListener);
        rightButtonText.setOnClickListener(viewClickListener);
    }

    /**
     * 初始化页面视图
     */
    private void initViews() {
        // rootLayout is looked up here and used nowhere else in this class.
        rootLayout = (LinearLayout) findViewById(R.id.layout);
        updateTimeLayout = (LinearLayout) findViewById(R.id.update_time_layout);
        mileageDetailsLayout = (LinearLayout) findViewById(R.id.mileage_details_layout);
        // 开始时间
        startDateEdit = (EditText) findViewById(R.id.start_date);
        // 结束时间
        endDateEdit = (EditText) findViewById(R.id.end_date);
        // 搜索按钮
        queryButton = (TextView) findViewById(R.id.query);
        // 更新时间
        updateTimeText = (TextView) findViewById(R.id.update_time);
        // 刷新头部
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // 无数据显示
        noDataText = (TextView) findViewById(R.id.no_data);
        // 数据列表
        listView = (ListView) findViewById(R.id.listview);
        // Must run after refreshLayout has been found above, because the header is attached to it.
        initRefreshHeader();

        startDateEdit.setOnClickListener(viewClickListener);
        endDateEdit.setOnClickListener(viewClickListener);
        queryButton.setOnClickListener(viewClickListener);

    }

    /**
     * 初始化刷新
     */
    private void initRefreshHeader() {
        // Header
        final MaterialHeader header = new MaterialHeader(this);
        // The header fills the width, and its height comes from its content plus the 15dp top and
        // 10dp bottom padding set next.
        final PtrFrameLayout.LayoutParams lp = new PtrFrameLayout.LayoutParams(
                PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT);
        header.setLayoutParams(lp);
        header.setPadding(0, DensityUtils.dp2px(this, 15), 0, DensityUtils.dp2px(this, 10));
        header.setPtrFrameLayout(refreshLayout);
        // Refreshes as soon as the pull passes the threshold, without waiting for the finger to
        // lift.
        refreshLayout.setPullToRefresh(true);// 下拉刷新
        // Keeps the header showing for at least 500 ms, even if the request returns sooner.
        refreshLayout.setLoadingMinTime(500);// 下拉刷新最少刷新时间
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        // RefreshHandler decides whether a pull may start and what it reloads.
        refreshLayout.setPtrHandler(new RefreshHandler());// 刷新事件
    }

    /**
     * 加载账单数据
     */
    private void loadBills() {
        // Set on every load because a tab selection changes mileageDetailTitle before calling
        // this.
        titleCenterText.setText(mileageDetailTitle);
        // 初始化适配器
        adapter = new MuBillAdapter(this, bills);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
        // The first request sends an empty cookie and image code. Only the captcha dialog path
        // supplies real values.
        requestBills(airId, airNo, startDate, endDate, showType, "",
                "");// 请求网络
    }

    /**
     * 查询结果提示弹框，确认后跳转到密码修改页面
     */
    private void showResultPrompt(String resultCode, String resultMsg,
                                  String resultButMsg) {
        // Title is a fixed resource, while the message and button text come from the server
        // response.
        final PromptDialog prompt = new PromptDialog(this, getResources()
                .getString(R.string.warm_prompt), resultMsg,
                resultButMsg);
        prompt.setTouchOutsideCancelable(true);
        prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
            @Override
            public void onConfirm() {
                // The confirm action forwards the account ids and the server result code to the
                // password update screen, which receives them through the bundle.
                prompt.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("airId", airId);
                bundle.putString("airNo", airNo);
                bundle.putString("cardNo", cardNo);
                bundle.putString("ResultCode", resultCode);
                showActivity(MuMyBillActivity.this,
                        AciationPasswordUpdateActivity.class, bundle);
            }
        });
        prompt.show();
    }

    // --------------------------------------------------------------------------------
    // 交互事件
    // --------------------------------------------------------------------------------
    /**
     * 列表项点击
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Builds four key/value rows from the clicked record in a fixed order: consumption
            // points, upgrade points, upgrade count, activity description.
            List<ProtocolMileageDetailItem> detailList = new ArrayList<>();// 详情记录集
            // position indexes straight into bills, which is the list the adapter displays, so
            // list rows and records line up.
            final ProtocolMuBill.BillDetails bd = bills.get(position);
            ProtocolMileageDetailItem item1 = new ProtocolMileageDetailItem();
            item1.setKey(getResources().getString(R.string.mu_bill_consumption_integral));// 消费积分
            item1.setValue(bd.getConsumptionPoint());// 消费积分
            ProtocolMileageDetailItem item2 = new ProtocolMileageDetailItem();
            item2.setKey(getResources().getString(R.string.mu_bill_upgrade_integral));// 升级所需积分
            item2.setValue(bd.getUpgradePoint());// 升级所需积分
            ProtocolMileageDetailItem item3 = new ProtocolMileageDetailItem();
            item3.setKey(getResources().getString(R.string.mu_bill_upgrade_number));// 升级享受次数
            item3.setValue(bd.getUpgradeNumber());// 升级享受次数
            ProtocolMileageDetailItem item4 = new ProtocolMileageDetailItem();
            item4.setKey(getResources().getString(R.string.mu_bill_content));// 活动描述
            item4.setValue(bd.getActivityDescription());// 活动描述

            detailList.add(item1);
            detailList.add(item2);
            detailList.add(item3);
            detailList.add(item4);
            // 显示详情
            showMileageDetails(detailList);
        }
    };

    /**
     * One throttled listener serves back, category, both date fields and query, and chooses the
     * branch by view id.
     */
    ClickThrottleListener viewClickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                // 返回按钮
                case R.id.btn_left_img:
                    // Back first closes an open detail panel, and only leaves the screen when the
                    // panel is already GONE.
                    if (mileageDetailsLayout.getVisibility() == View.GONE) {
                        exit();
                    } else {
                        hideMileageDetails();
                    }
                    break;
                // 右侧按钮
                case R.id.btn_right_text:
                    // Closes an open detail panel so it does not stay over the list while the
                    // category changes.
                    if (mileageDetailsLayout.getVisibility() == View.VISIBLE) {
                        hideMileageDetails();
                    }
                    // 创建弹出窗口
                    if (dropDownPopup == null) {
                        // Tab titles and icons come from MuMyBillTabActivity's arrays. The
                        // listener reuses titleResIds by the same index as the new page title.
                        dropDownPopup = new TabPopupWindow(MuMyBillActivity.this,
                                MuMyBillTabActivity.titleResIds, MuMyBillTabActivity.logoResIds);
                        dropDownPopup.setOnTabClickListener(new TabPopupWindow.OnTabClickListener() {
                            @Override
                            public void onTabSelected(int position) {
                                // Hidden until the next successful load calls showUpdateTime
                                // again, so an old time is not shown for the new category.
                                updateTimeLayout.setVisibility(View.INVISIBLE);
                                mileageDetailTitle = MuMyBillTabActivity.titleResIds[position];
                                // Int addition runs before string concatenation, so tab position 0
                                // gives showType "1" and position 2 gives "3".
                                showType = position + 1 + "";
                                startDate = DateUtils.getDateAfterMonths(-3);// 获取三个月之前的日期
                                endDate = DateUtils.getTodayString();// 获取今天的日期
                                startDateEdit.setText(startDate);// 开始日期
                                endDateEdit.setText(endDate);// 结束日期
                                // 开始查询数据
                                showLoading();
                                loadBills();
                            }
                        });
                        dropDownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // 恢复右侧按钮文字
                                rightButtonText.setText(getString(R.string.classify));
                            }
                        });
                    }
                    // Works as a toggle: the right text reads confirm while the popup is open, and
                    // the dismiss listener sets it back to classify.
                    if (dropDownPopup.isShowing()) {
                        dropDownPopup.dismiss();
                    } else {
                        dropDownPopup.setAnimationStyle(R.style.AnimationPreview);
                        dropDownPopup.showAsDropDown(titleLine);
                        rightButtonText.setText(getString(R.string.confirm));
                    }
                    break;
                // 开始日期
                case R.id.start_date:
                    // 结束日期
                case R.id.end_date:
                    // Both date fields share this branch. currentDateEdit records which field
                    // dateSetListener should write the picked date into.
                    currentDateEdit = (EditText) v;
                    // 获取当前日期
                    String date = currentDateEdit.getText().toString();
                    // An empty field opens the picker on today, with Calendar's 0-based month,
                    // which is what DatePickerDialog expects.
                    if (StringUtils.isEmpty(date)) {
                        calendar = Calendar.getInstance();
                        year = calendar.get(Calendar.YEAR);
                        month = calendar.get(Calendar.MONTH);
                        day = calendar.get(Calendar.DAY_OF_MONTH);
                    } else {
                        // 当非空时，将当前日期作为默认值
                        try {
                            // The text is split on "-" into year, month and day. A month part of
                            // "05" becomes 4 for the picker. With fewer than three parts, the
                            // previous values stay. If a part fails to parse, the fields parsed
                            // before it keep their new values and the rest keep their old ones.
                            String[] sourceStrArray = date.split("-");
                            if (sourceStrArray.length >= 3) {
                                year = Integer.parseInt(sourceStrArray[0]);
                                month = Integer.parseInt(sourceStrArray[1]) - 1;
                                day = Integer.parseInt(sourceStrArray[2]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 显示日期选择器
                    new DatePickerDialog(MuMyBillActivity.this, dateSetListener, year, month,
                            day).show();

                    break;
                // 搜索
                case R.id.query:
                    // Each date field must be filled when the other one is. When both are empty,
                    // the checks pass and the request is sent with empty dates.
                    startDate = startDateEdit.getText().toString();// 开始日期
                    endDate = endDateEdit.getText().toString();// 结束日期
                    if (!StringUtils.isEmpty(endDate) && StringUtils.isEmpty(startDate)) {// 开始日期不能为空
                        ToastUtil.showToast(MuMyBillActivity.this,
                                R.string.select_start_date);
                        return;
                    }
                    if (!StringUtils.isEmpty(startDate) && StringUtils.isEmpty(endDate)) {// 结束日期不能为空
                        ToastUtil.showToast(MuMyBillActivity.this,
                                R.string.select_end_date);
                        return;
                    }

                    // Reloads only for a logged-in user. Otherwise the tap does nothing and shows
                    // no message.
                    LCGJApplication application = (LCGJApplication) getApplication();
                    if (application != null) {
                        final boolean isLogin = application.isLogin();
                        if (isLogin) {
                            showLoading();
                            loadBills();// 加载更新积分明细
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Writes the picked date into the field that opened the picker, then enables or disables the
     * query button from the two dates.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int y, int monthOfYear,
                              int dayOfMonth) {
            // 将选择的日期显示到输入框上
            year = y;
            // The picker gives a 0-based month, so one is added before formatting. For example, 4
            // becomes 5.
            month = monthOfYear + 1;
            day = dayOfMonth;
            currentDateEdit.setText(DateUtils.formatDate(year, month, day));
            // Both texts are read after the write above, so the check covers the new value. If
            // either field is empty, the button's clickable state is left unchanged.
            String sd = startDateEdit.getText().toString();
            String ed = endDateEdit.getText().toString();
            if (!StringUtils.isEmpty(sd) && !StringUtils.isEmpty(ed)) {
                // compareDates is called again for each branch. A result of 2 or 1 makes the query
                // button unclickable, and any other result makes it clickable again.
                if (DateUtils.compareDates(sd, ed) == 2) {// 日期间隔不符合要求
                    ToastUtil.showToast(MuMyBillActivity.this,
                            getString(R.string.date_interval_prompt));
                    queryButton.setClickable(false);
                } else if (DateUtils.compareDates(sd, ed) == 1) {// 开始日期大于结束日期
                    ToastUtil.showToast(MuMyBillActivity.this,
                            getString(R.string.start_date_cannot_be_greater_than_end_date));
                    queryButton.setClickable(false);
                } else {// 日期有效，则为可点击
                    queryButton.setClickable(true);
                }
            }
        }
    };

    // --------------------------------------------------------------------------------
    // 刷新事件
    // --------------------------------------------------------------------------------
    class RefreshHandler implements PtrHandler {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // A logged-out user gets an immediate refreshComplete, so the pulled header closes
            // without a request.
            LCGJApplication application = (LCGJApplication) getApplication();
            if (application != null && application.isLogin()) {
                loadBills();// 加载更新积分明细
            } else {
                refreshLayout.refreshComplete();
            }
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                View header) {
            // Checks listView itself rather than the content view passed in, so the pull decision
            // follows the list's scroll position.
            return PtrUtils.checkContentCanBePulledDown(frame, listView, header);
        }

    }

    // --------------------------------------------------------------------------------
    // 数据加载和展示
    // --------------------------------------------------------------------------------
    /**
     * 请求网络数据，获取账单
     *
     * @param beginDate 开始日期
     * @param endDate 结束日期
     * @param cookie cookie
     * @param imgcode 验证码
     */
    private void requestBills(String airId, String airNo, String beginDate, String endDate,
                              String showType, String cookie, String imgcode) {
        // Every request sends all seven keys, including the empty cookie and code on a first
        // attempt.
        final Map<String, String> params = new HashMap<>();
        params.put("airId", airId);
        params.put("airNo", airNo);
        params.put("beginDate", beginDate);
        params.put("endDate", endDate);
        params.put("showType", showType);
        params.put("cookie", cookie);
        params.put("imgcode", imgcode);
        ((FormPost) networkClient.newFormPost().url("https://service.example/mileInfo/002.lcgj"))
                .setParams(params).tag(this)
                .enqueue2(new JsonResponseCallback<ProtocolMuBill>() {
                    @Override
                    public void onSuccess(int status, ProtocolMuBill response) {
                        // The refresh header and loader are cleared before the response is
                        // inspected, so each outcome, including a null response, stops both.
                        refreshLayout.refreshComplete();
                        dismissLoading();
                        if (response != null) {
                            // 成功
                            if (response.getResultCode().equals("1")) {
                                // Result "1" always shows the server message first. It then either
                                // asks for a captcha or shows the list.
                                ToastUtil.showToast(MuMyBillActivity.this,
                                        response.getResultMsg());
                                // 判断是否需要输入验证码
                                if (!StringUtils.isEmpty(response.getResultImg())) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("airId", airId);
                                    bundle.putString("airNo", airNo);
                                    bundle.putString("vcode", response.getResultImg());
                                    bundle.putString("resultCookie", response.getResultCookie());
                                    // 出现验证码对话框，供输入验证码
                                    VerificationCodeDialog2 vcd = new VerificationCodeDialog2(
                                            MuMyBillActivity.this, bundle);
                                    vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {
                                        @Override
                                        public void onVerificationCode(String code, String cookie) {
                                            // The loader shows again because this starts a new
                                            // request, whose callbacks dismiss it.
                                            showLoading();
                                            // 传入验证码
                                            requestBills(airId, airNo, beginDate,
                                                    endDate, showType, cookie, code);
                                        }
                                    });
                                    vcd.show();
                                } else {
                                    // 加载数据
                                    bills.clear();
                                    // Refills the adapter's own list in place, so
                                    // notifyDataSetChanged is enough to redraw it.
                                    bills.addAll(response.getList());
                                    adapter.notifyDataSetChanged();
                                    // The empty-text view is shown only when the refilled list has
                                    // no records.
                                    if (bills.size() < 1) {
                                        noDataText.setVisibility(View.VISIBLE);
                                    } else {
                                        noDataText.setVisibility(View.GONE);
                                    }
                                    // 更新时间
                                    showUpdateTime(response.getUdt());
                                }
                            } else if (response.getResultCode().equals("3")
                                    || response.getResultCode().equals("22")) {// 提示并跳转到密码修改页面
                                // Results "3" and "22" open the prompt that leads to the password
                                // update screen, and forward the code.
                                showResultPrompt(response.getResultCode(),
                                        response.getResultMsg(),
                                        response.getResultButMsg());
                            } else {
                                // Any other result code only shows the server message and leaves
                                // the list unchanged.
                                ToastUtil.showToast(MuMyBillActivity.this,
                                        response.getResultMsg());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        // Failure clears the same two indicators as success, so neither stays
                        // spinning after an error.
                        dismissLoading();
                        refreshLayout.refreshComplete();
                        // The status and message become a key. Only the three keys checked below
                        // show a toast, and any other key fails silently.
                        final String error_msg = ErrorMessages.getErrorMessage(status, message);
                        if (error_msg.equals("generic_error")) {
                            ToastUtil.showToast(MuMyBillActivity.this, R.string.network_error);
                        }
                        if (error_msg.equals("no_internet")) {
                            ToastUtil.showToast(MuMyBillActivity.this, R.string.unnetwork_connection);
                        }
                        if (error_msg.equals("generic_server_down")) {
                            ToastUtil.showToast(MuMyBillActivity.this, R.string.network_slow);
                        }
                    }
                });
    }

    /**
     * 更新时间显示
     *
     * @param time 更新时间
     */
    private void showUpdateTime(String time) {
        // An empty time leaves the layout as it was, which stays hidden after a tab switch.
        if (!StringUtils.isEmpty(time)) {
            final String update_time = String.format(
                    getResources().getString(R.string.update_time), time);
            updateTimeText.setText(update_time);
            updateTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示积分明细
     *
     * @param detailList 明细数据集
     */
    private void showMileageDetails(List<ProtocolMileageDetailItem> detailList) {
        // 显示动画
        final Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.in_to_top);
        // 从底部向顶部出现
        mileageDetailsLayout.removeAllViews();// 清空
        // 加载条目
        for (int i = 0; i < detailList.size(); i++) {
            // Each detail row is inflated with no parent and then added to the panel, which was
            // cleared first so rows from an earlier record do not pile up.
            final View view = getLayoutInflater().inflate(
                    R.layout.caaccumulate_dialog_item, null);
            final TextView title = (TextView) view
                    .findViewById(R.id.mileage_detail_left);
            final TextView content = (TextView) view
                    .findViewById(R.id.mileage_detail_right);
            final ProtocolMileageDetailItem item = detailList.get(i);
            title.setText(item.getKey());
            content.setText(item.getValue());
            // 添加视图
            mileageDetailsLayout.addView(view);
        }

        // 设置动画监听器
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The panel becomes visible when the slide-in starts, so the entry animation can
                // be seen.
                mileageDetailsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // 开始动画
        mileageDetailsLayout.startAnimation(anim);
    }

    /**
     * 隐藏积分明细
     */
    private void hideMileageDetails() {
        // 隐藏动画
        final Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.out_to_buttom);
        // 隐藏动画监听器
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 隐藏积分明细视图
                mileageDetailsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // 开始动画
        mileageDetailsLayout.startAnimation(anim);
    }
}
