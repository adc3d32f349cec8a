/*
 * Shows one month's mileage statement for the account held in airId, airNo and cardNo, defaulting
 * to the month before today. The chosen month is kept as an int year plus a zero-padded month
 * string, and these are joined into the date that requestBill sends from onCreate, the query
 * button and pull-to-refresh. A plain success is stored in billDetail and shown as at most one
 * list row, which opens the detail screen. Other results open a verification-code dialog that
 * re-sends the request, show a password prompt, or show a toast.
 */
package com.ralrolio.lcgj.view.ca;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolMileageBillDetail;
import com.ralrolio.lcgj.bean.ProtocolMileagesEasonal;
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
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AciationPasswordUpdateActivity;
import com.ralrolio.lcgj.view.adapter.MileageBillAdapter;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.ralrolio.lcgj.widget.VerificationCodeDialog2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the item-click listener of its own list, registered in initViews.
 */
public class MileageBillActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private EditText startDateEdit;

    private TextView queryButton;

    private TextView noDataText;

    private ListView listView;

    private PtrClassicFrameLayout refreshLayout;

    private MileageBillAdapter billAdapter;

    /**
     * Holds the selected year and month and seeds the picker dialog; onDateSet writes into it, so
     * reopening the dialog starts at the last choice.
     */
    private Calendar calendar;

    /**
     * Both assignment paths pad to two digits, so year + month gives a six-digit date string, e.g.
     * year 2024 and month "03" give "202403".
     */
    private String month;

    private int year;

    /**
     * Last statement response that carried no verification image; onItemClick hands it to the
     * detail screen.
     */
    private ProtocolMileageBillDetail billDetail;

    /**
     * Shared by reference with billAdapter, so requestBill clears and refills this same list
     * instead of replacing it.
     */
    private List<ProtocolMileagesEasonal> easonalList = new ArrayList<ProtocolMileagesEasonal>();

    private String cardNo;

    private String airNo;

    private String airId;

    private HttpClient httpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Values restored here are overwritten below whenever the launching intent carries extras,
        // because those are read afterwards.
        if (savedInstanceState != null) {
            airNo = savedInstanceState.getString("airNo");
            airId = savedInstanceState.getString("airId");
            cardNo = savedInstanceState.getString("cardNo");
        }
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            airNo = bundle.getString("airNo");
            airId = bundle.getString("airId");
            cardNo = bundle.getString("cardNo");
        }
        setContentView(R.layout.mileage_bill);
        httpClient = LCGJApplication.getInstance().getHttpClient();

        calendar = Calendar.getInstance();
        // Stepping back one month before reading the fields rolls the year too, so in January the
        // default becomes December of the previous year, month "12".
        calendar.add(Calendar.MONTH, -1);
        year = calendar.get(Calendar.YEAR);
        // Calendar months run from 0 to 11, hence the +1; month index 2 becomes "03".
        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            month = "0" + (calendar.get(Calendar.MONTH) + 1);
        } else {
            month = "" + (calendar.get(Calendar.MONTH) + 1);
        }
        initTitleBar();
        initViews();
        // Loads the default month at once, with the loading indicator shown.
        requestData();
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
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        LCGJApplication app;
        try {
            app = (LCGJApplication) getApplication();
            // The account identifiers are saved only while the user is logged in; otherwise
            // onCreate relies on the intent extras alone.
            if (app != null && app.isLogin()) {
                savedInstanceState.putString("airNo", airNo);
                savedInstanceState.putString("airId", airId);
                savedInstanceState.putString("cardNo", cardNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (httpClient != null) {
            // Cancels the requests enqueued in requestBill, which use this activity as their tag.
            httpClient.cancelByTag(this);
        }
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
        startDateEdit = (EditText) findViewById(R.id.start_date);
        queryButton = (TextView) findViewById(R.id.query);
        noDataText = (TextView) findViewById(R.id.no_data);
        listView = (ListView) findViewById(R.id.listview);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        MaterialHeader header = new MaterialHeader(this);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, DensityUtils.dp2px(this, 15), 0, DensityUtils.dp2px(this, 10));
        header.setPtrFrameLayout(refreshLayout);
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLoadingMinTime(500);
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                LCGJApplication app = (LCGJApplication) getApplication();
                // A pull re-requests the current year and month only while logged in, and without
                // showLoading, because the pull header shows the progress.
                if (app != null && app.isLogin()) {
                    requestBill(airId, airNo, year + month, "", "");
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Passes listView as the content to test, not the content view this method
                // receives.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // The label reads year, 年, month, 月, e.g. "2024年03月".
        startDateEdit.setText(year + "年" + month + "月");
        billAdapter = new MileageBillAdapter(this, easonalList);
        listView.setOnItemClickListener(this);
        listView.setAdapter(billAdapter);
        queryButton.setOnClickListener(clickListener);
        startDateEdit.setOnClickListener(clickListener);
    }

    /**
     * One throttled handler serves the back button, the query button and the date field; the date
     * field opens YearMonthDialog seeded from calendar.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        public void onThrottledClick(View v) {
            switch (v.getId()) {
            case R.id.btn_left_img:
                exit();
                break;
            case R.id.query:
                requestData();
                break;
            case R.id.start_date:
                new YearMonthDialog(MileageBillActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // Only the stored month and the label change here; no request is sent
                            // until the query button is pressed or the list is pulled.
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            MileageBillActivity.this.year = year;
                            // monthOfYear is 0-based, so choosing March (2) stores "03".
                            if (monthOfYear + 1 < 10) {
                                month = "0" + (monthOfYear + 1);
                            } else {
                                month = "" + (monthOfYear + 1);
                            }
                            startDateEdit.setText(MileageBillActivity.this.year + "年" + month + "月");
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                    .show();
                break;
            }
        }
    };

    /**
     * DatePickerDialog whose title shows the year and 1-based month, kept current by
     * onDateChanged.
     */
    public class YearMonthDialog extends DatePickerDialog {
        public YearMonthDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear,
                int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
            // The view path below assumes the platform picker's layout, with the day spinner at
            // index 2 of the first nested group; the day value still reaches onDateSet, where it
            // is ignored.
            setTitle(year + "年" + (monthOfYear + 1) + "月");
            // hide the day column so only year and month can be picked
            ((ViewGroup) ((ViewGroup) getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2)
                    .setVisibility(View.GONE);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            setTitle(year + "年" + (month + 1) + "月");
        }
    }

    /**
     * 点击列表事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row opens the same stored billDetail, since the list holds at most one row built
        // from it; position is not used.
        Bundle bundle = new Bundle();
        bundle.putSerializable("Statement", billDetail);
        showActivity(this, MileageBillDetailActivity.class, bundle);
    }

    private void requestData() {
        showLoading();
        // An empty cookie and empty image code make a plain request; only the verification path
        // fills them in.
        requestBill(airId, airNo, year + month, "", "");
    };

    /**
     * Posts the form tagged with this activity and acts on the result code. airId, airNo and date
     * are final so that the verification callback can re-send the same request.
     */
    private void requestBill(final String airId, final String airNo, final String date, String cookie, String imgcode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("airId", airId);
        params.put("airNo", airNo);
        params.put("date", date);
        params.put("cookie", cookie);
        params.put("imgcode", imgcode);
        ((FormPost) httpClient.newFormPost().url("https://api.example/mileInfo/001.lcgj"))
                .setParams(params)
                        .tag(this).enqueue2(new JsonResponseCallback<ProtocolMileageBillDetail>() {
                            @Override
                            public void onSuccess(int statusCode, final ProtocolMileageBillDetail response) {
                                // Both callbacks first end the pull-to-refresh and loading states,
                                // whichever of them started the request.
                                refreshLayout.refreshComplete();
                                dismissLoading();
                                if (response != null) {
                                    // Code "1" with a non-empty resultImg means a verification
                                    // image must be answered first; code "1" without one carries
                                    // the statement.
                                    if (response.getResultCode().equals("1")) {
                                        ToastUtil.showToast(MileageBillActivity.this, response.getResultMsg());
                                        if (!StringUtils.isEmpty(response.getResultImg())) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("airId", airId);
                                            bundle.putString("airNo", airNo);
                                            bundle.putString("vcode", response.getResultImg());
                                            bundle.putString("resultCookie", response.getResultCookie());
                                            VerificationCodeDialog2 verificationDialog = new VerificationCodeDialog2(
                                                    MileageBillActivity.this, bundle);
                                            verificationDialog.setVerificationCodeListener(
                                                    new VerificationCodeDialog2.VerificationCodeListener() {
                                                        @Override
                                                        public void onVerificationCode(final String verificationCode,
                                                                String cookie) {
                                                            showLoading();
                                                            // Re-sends with the cookie and code from the dialog;
                                                            // the reply comes back through this same callback,
                                                            // so another image starts another round.
                                                            MileageBillActivity.this.requestBill(airId, airNo, date,
                                                                    cookie, verificationCode);
                                                        }
                                                    });
                                            verificationDialog.show();
                                        } else {
                                            // The statement becomes one row holding its begin and
                                            // end dates; if either date is empty, the list stays
                                            // empty and the no-data text shows, yet billDetail is
                                            // still updated.
                                            easonalList.clear();
                                            if (!StringUtils.isEmpty(response.getBeginDate())
                                                    && !StringUtils.isEmpty(response.getEndDate())) {
                                                ProtocolMileagesEasonal easonal = new ProtocolMileagesEasonal();
                                                easonal.setStatementBegin(response.getBeginDate());
                                                easonal.setStatementEnd(response.getEndDate());
                                                easonalList.add(easonal);
                                            }
                                            if (easonalList.size() < 1) {
                                                MileageBillActivity.this.noDataText.setVisibility(View.VISIBLE);
                                            } else {
                                                MileageBillActivity.this.noDataText.setVisibility(View.GONE);
                                            }
                                            MileageBillActivity.this.billDetail = response;
                                            billAdapter.notifyDataSetChanged();
                                        }
                                    } else if (response.getResultCode().equals("3")
                                            || response.getResultCode().equals("22")) {
                                        final PromptDialog prompt = new PromptDialog(MileageBillActivity.this,
                                                getResources().getString(R.string.warm_prompt), response.getResultMsg(),
                                                response.getResultButMsg());
                                        prompt.setTouchOutsideCancelable(true);
                                        prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
                                            @Override
                                            public void onConfirm() {
                                                prompt.dismiss();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("airId", airId);
                                                bundle.putString("airNo", airNo);
                                                bundle.putString("cardNo", cardNo);
                                                bundle.putString("ResultCode", response.getResultCode());
                                                showActivity(MileageBillActivity.this,
                                                        AciationPasswordUpdateActivity.class, bundle);
                                            }
                                        });
                                        prompt.show();
                                    } else {
                                        // Any other code only shows its message and leaves the
                                        // list as it was.
                                        ToastUtil.showToast(MileageBillActivity.this, response.getResultMsg());
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, String error_msg) {
                                refreshLayout.refreshComplete();
                                dismissLoading();
                                // Only the three keys checked below show a toast; a null or any
                                // other key shows nothing.
                                String errorMessage = ErrorMessages.getErrorMessage(statusCode, error_msg);
                                if (errorMessage != null) {
                                    if (errorMessage.equals("generic_error")) {
                                        ToastUtil.showToast(MileageBillActivity.this, R.string.network_error);
                                    }
                                    if (errorMessage.equals("no_internet")) {
                                        ToastUtil.showToast(MileageBillActivity.this, R.string.unnetwork_connection);
                                    }
                                    if (errorMessage.equals("generic_server_down")) {
                                        ToastUtil.showToast(MileageBillActivity.this, R.string.network_slow);
                                    }
                                }
                            }
                        });
    }
}
