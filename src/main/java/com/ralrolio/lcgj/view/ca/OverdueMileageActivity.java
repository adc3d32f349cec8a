/*
 * Shows how much of a member's mileage will expire in a chosen year and month, fetched by a form
 * post keyed by airId and airNo. onCreate restores or reads the account identifiers and sets the
 * stored year and 1-based month to the current month. loadData then writes that month into the
 * date field and sends the first request. The date picker only changes the stored year and month;
 * the query button, pull-to-refresh and the verification-code dialog each send the request again.
 * The reply's result code decides whether the screen fills its two text fields, asks for a
 * verification code, or offers AciationPasswordUpdateActivity.
 */
package com.ralrolio.lcgj.view.ca;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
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
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AciationPasswordUpdateActivity;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.ralrolio.lcgj.widget.TabPopupWindow;
import com.ralrolio.lcgj.widget.VerificationCodeDialog2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 即将过期
 */
public class OverdueMileageActivity extends BaseActivity{

    /**
     * Shared application client; every request is tagged with this activity so onDestroy can
     * cancel them by tag.
     */
    private HttpClient request;
    private LinearLayout contentLayout;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Category menu opened from the title bar, created on the first tap and reused after that.
     */
    private TabPopupWindow mileageMenu;
    private Calendar calendar;

    /**
     * Account identifiers read from saved state or the launching intent; they are sent with each
     * request and forwarded to every screen this one opens.
     */
    private String airId;
    private String airNo;
    private String cardNo;
    /**
     * Queried year and month, where month is 1-based: Calendar.MONTH 0 is stored as 1, and that
     * stored value is what the request sends as month.
     */
    private int year,month,day;

    private EditText startDateEdit;
    private TextView queryButton, expireDateText,reduceMileageText;
    private View titleLine;

    @SuppressWarnings("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved values are read before super.onCreate; when the intent has extras they are read
        // again below, and those values replace the saved ones.
        if (savedInstanceState != null) {
            airNo = savedInstanceState.getString("airNo");
            airId = savedInstanceState.getString("airId");
            cardNo = savedInstanceState.getString("cardNo");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.overdue_mileage);
        request = LCGJApplication.getInstance().getHttpClient();
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            airNo = bundle.getString("airNo");
            airId = bundle.getString("airId");
            cardNo = bundle.getString("cardNo");
        }
        calendar = Calendar.getInstance();
        year=calendar.get(Calendar.YEAR);
        // Only year and month are set here; loadData turns them into the field text and the first
        // request.
        month=calendar.get(Calendar.MONTH)+1;

        initTitleBar();// 标题初始化
        initViews();
        // The loading indicator shown here is dismissed in both the success and the failure
        // callback of requestOverdueMileage.
        showLoading();
        loadData();

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            LCGJApplication application = (LCGJApplication) getApplication();
            // The identifiers are saved only while the application reports a logged-in user;
            // otherwise recreation has only the intent extras to read.
            if (application != null && application.isLogin()) {
                savedInstanceState.putString("airId", airId);
                savedInstanceState.putString("airNo", airNo);
                savedInstanceState.putString("cardNo", cardNo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        TextView mTextRight=(TextView)findViewById(R.id.btn_right_text);
        // The title line is kept as a field because the category menu drops down below it.
        titleLine=findViewById(R.id.title_line);
        findViewById(R.id.title_line).setVisibility(View.INVISIBLE);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTextRight.setText(getString(R.string.classify));
        mTextRight.setTextColor(ContextCompat.getColor(this, R.color.text_orange));
        mTitleCenter.setText(getResources().getString(R.string.text_overdue_mileage));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mTextRight.setVisibility(View.VISIBLE);

        mBtnLeft.setOnClickListener(clickListener);
        mTextRight.setOnClickListener(clickListener);
    }

    private void initViews() {
        startDateEdit = (EditText)findViewById(R.id.start_date);
        contentLayout = (LinearLayout) findViewById(R.id.layout);
        expireDateText = (TextView) findViewById(R.id.failure_date);
        reduceMileageText = (TextView) findViewById(R.id.mileage_reduce);
        queryButton= (TextView) findViewById(R.id.query);
        refreshLayout=(PtrClassicFrameLayout)findViewById(R.id.rotate_header_list_view_frame);
        MaterialHeader header = new MaterialHeader(this);
        // -1 and -2 are the platform's MATCH_PARENT and WRAP_CONTENT, so the refresh header spans
        // the full width and takes its own height.
        PtrFrameLayout.LayoutParams params = new PtrFrameLayout.LayoutParams(-1, -2);
        header.setLayoutParams(params);
        header.setPadding(0, DensityUtils.dp2px(this, 15), 0, DensityUtils.dp2px(this, 10));
        header.setPtrFrameLayout(refreshLayout);
        refreshLayout.disableWhenHorizontalMove(true);
        // The refresh state lasts at least 500 ms and the header takes 500 ms to close, even when
        // the reply arrives sooner.
        refreshLayout.setLoadingMinTime(500);
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        // Pull-to-refresh goes through RefreshHandler, which reloads only for a logged-in user.
        refreshLayout.setPtrHandler(new RefreshHandler());

        startDateEdit.setOnClickListener(clickListener);
        queryButton.setOnClickListener(clickListener);
    }

    private void loadData() {
        // The field text follows the stored ints, so month 3 shows as the year followed by "年3月";
        // the request uses the ints, not this text.
        startDateEdit.setText(year+"年"+month+"月");
        // An empty cookie and image code make a plain query with no verification attached.
        requestOverdueMileage(airId,airNo,year,month,"","");
    }

    /**
     * Sends one query and handles its reply. cookie and imgcode are empty on a first attempt and
     * carry the dialog's cookie and the typed code on a retry. The parameters are final so the
     * callbacks can reuse them for that retry.
     */
    private void requestOverdueMileage(final String airId, final String airNo, final int year, final int month, final String cookie, final String imgcode){
        Map<String, String> params = new HashMap<String, String>();
        params.put("airId",airId);
        params.put("airNo",airNo);
        params.put("year", String.valueOf(year));
        params.put("month", String.valueOf(month));
        params.put("cookie",cookie);
        params.put("imgcode",imgcode);
        ((FormPost) request.newFormPost().url("http://api.example/mileInfo/003.lcgj")).setParams(params)
                .tag(this).enqueue2(new JsonResponseCallback<ProtocolWillBeOverdueMileage>() {
            @Override
            public void onSuccess(int statusCode, final ProtocolWillBeOverdueMileage response) {
                // The refresh header and the loading indicator are closed before the reply is
                // read, so they close on every reply, including a null one.
                refreshLayout.refreshComplete();
                dismissLoading();
                if (response != null) {
                    // On code "1" the message is always toasted. A non-empty image field then
                    // means a verification code is needed first, and an empty one means the expiry
                    // date and mileage can be shown.
                    if (response.getResultCode().equals("1")) {
                        ToastUtil.showToast(OverdueMileageActivity.this,response.getResultMsg());
                        if (!StringUtils.isEmpty(response.getResultImg())){
                            Bundle bundle = new Bundle();
                            bundle.putString("airId",airId);
                            bundle.putString("airNo",airNo);
                            bundle.putString("vcode",response.getResultImg());
                            bundle.putString("resultCookie",response.getResultCookie());
                            // The dialog gets this reply's image and cookie. It hands back the
                            // typed code and a cookie, which are sent with the same airId, airNo,
                            // year and month this request used.
                            VerificationCodeDialog2 vcd = new VerificationCodeDialog2(OverdueMileageActivity.this,bundle);
                            vcd.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {
                                @Override
                                public void onVerificationCode(String verificationCode,String cookie) {
                                    showLoading();
                                    // A retry can again return an image, which opens another
                                    // dialog, so each round waits for a new entry.
                                    requestOverdueMileage(airId,airNo,year,month,cookie,verificationCode);
                                }
                            });
                            vcd.show();
                        }else {
                            expireDateText.setText(response.getResultExpireDate());
                            reduceMileageText.setText(response.getResultExpireMile());
                        }
                    }else if (response.getResultCode().equals("3")||response.getResultCode().equals("22")){
                        showPromptDialog(response.getResultCode(),response.getResultMsg(),response.getResultButMsg());
                    }else {
                        ToastUtil.showToast(OverdueMileageActivity.this,response.getResultMsg());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                refreshLayout.refreshComplete();
                dismissLoading();
                // ErrorMessages maps the status and message to a key. Only the three keys below
                // show a toast; a null or any other key shows nothing.
                String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error"))// 连接错误
                        ToastUtil.showToast(OverdueMileageActivity.this,R.string.network_error);
                    if (errormsg.equals("no_internet"))
                        ToastUtil.showToast(OverdueMileageActivity.this,R.string.unnetwork_connection);
                    if (errormsg.equals("generic_server_down"))
                        ToastUtil.showToast(OverdueMileageActivity.this,R.string.network_slow);
                }
            }
        });
    }

    /**
     * resultCode is forwarded as "ResultCode" so the next screen receives which code triggered the
     * prompt, together with the three account identifiers.
     */
    private void showPromptDialog(final String resultCode,String resultMsg,String resultButMsg) {
        final PromptDialog prompt = new PromptDialog(this, getResources().getString(R.string.warm_prompt), resultMsg,resultButMsg);
        prompt.setTouchOutsideCancelable(true);
        prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {

            @Override
            public void onConfirm() {
                prompt.dismiss();
                Bundle bundle = new Bundle();
                bundle.putString("airId", airId);
                bundle.putString("airNo", airNo);
                bundle.putString("cardNo",cardNo);
                bundle.putString("ResultCode", resultCode);
                BaseActivity.showActivity(OverdueMileageActivity.this, AciationPasswordUpdateActivity.class, bundle);
            }
        });
        prompt.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request queued with this activity as its tag in requestOverdueMileage.
        if(request!=null)
        request.cancelByTag(this);
    }

    /**
     * One listener for the back image, the category text, the date field and the query button,
     * dispatched by view id.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {

        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
                case R.id.btn_right_text:
                    // The menu and its tab listener are built once; each later tap reuses them and
                    // toggles the menu between shown and dismissed.
                    if (mileageMenu == null) {
                        mileageMenu = new TabPopupWindow(OverdueMileageActivity.this,
                                MileageDetailTabActivity.TAB_TITLES,MileageDetailTabActivity.TAB_LOGOS);
                        mileageMenu.setOnTabClickListener(new TabPopupWindow.OnTabClickListener() {
                            @Override
                            public void onTabSelected(int position) {
                                // Every tab except position 8 opens MileageDetailActivity with
                                // that tab's title resource and showType set to position+1, so
                                // position 0 sends "1", and then this screen exits. Tapping
                                // position 8 does nothing here.
                                if (position != 8) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("airNo", airNo);
                                    bundle.putString("airId", airId);
                                    bundle.putString("cardNo", cardNo);
                                    bundle.putInt("MileageDetailTitle", MileageDetailTabActivity.TAB_TITLES[position]);
                                    bundle.putString("showType",""+(position+1));
                                    BaseActivity.showActivity(OverdueMileageActivity.this, MileageDetailActivity.class,bundle);
                                    exit();
                                }
                            }
                        });
                    }
                    if (mileageMenu.isShowing()) {
                        mileageMenu.dismiss();
                    } else {
                        mileageMenu.setAnimationStyle(R.style.AnimationPreview);
                        mileageMenu.showAsDropDown(titleLine);
                    }
                    break;
                case R.id.start_date:
                    // The stored year and month are kept when the picker opens. The
                    // picker always starts on the current date, not on the month shown in the
                    // field.
                    calendar = Calendar.getInstance();
                    // Normalises the stored values through a Calendar set to the first of that
                    // month: month 3 becomes MONTH 2 and reads back as 3, and day becomes 1.
                    calendar.set(year, month - 1, 1);
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH)+1;
                    day = calendar.get(Calendar.DATE);
                    // A separate calendar for the dialog; the callback writes the picked year and
                    // month into it and into the stored fields.
                    final Calendar localCalendar=Calendar.getInstance();
                    DateDialog localDateDialog = new DateDialog(OverdueMileageActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                      int dayOfMonth) {
                                    localCalendar.set(Calendar.YEAR, year);
                                    localCalendar.set(Calendar.MONTH, monthOfYear);
                                    OverdueMileageActivity.this.year = year;
                                    // The picker's 0-based month is stored 1-based, so 11 becomes
                                    // 12, and the field text is refreshed; no request is sent
                                    // until the query button is pressed.
                                    OverdueMileageActivity.this.month = monthOfYear+1;
                                    startDateEdit.setText(OverdueMileageActivity.this.year+"年"+OverdueMileageActivity.this.month+"月");
                                }
                            }
                            , localCalendar.get(Calendar.YEAR), localCalendar
                            .get(Calendar.MONTH), localCalendar
                            .get(Calendar.DAY_OF_MONTH));
                    localDateDialog.show();
                    break;
                case R.id.query:
                    String starttime = DateUtils.toUsDate(startDateEdit.getText().toString());
                    if(StringUtils.isEmpty(starttime)){

                    }
                    // The query uses the stored year and month and is sent only while logged in;
                    // otherwise the click does nothing.
                    LCGJApplication application = (LCGJApplication) getApplication();
                    if (application != null && application.isLogin()) {
                        showLoading();
                        requestOverdueMileage(airId,airNo,year,month,"","");
                    }
                    break;
            }
        }
    };

    class RefreshHandler implements PtrHandler {

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Whether the content can be pulled down is judged on contentLayout, not on the
            // content view the frame passes in.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, contentLayout, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            LCGJApplication application = (LCGJApplication) getApplication();
            if (application != null && application.isLogin()) {
                loadData();
            } else {
                refreshLayout.refreshComplete();
            }

        }
    }

    /**
     * Date picker dialog whose title shows only the year and month and follows the wheel as it
     * moves.
     */
    public class DateDialog extends DatePickerDialog {

        public DateDialog(Context context, OnDateSetListener callBack, int year,
                          int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
            // monthOfYear is 0-based, so 0 is shown as "1月".
            setTitle(year + "年" + (monthOfYear + 1) + "月" );

            // hide the day column so only year and month can be picked
            ((ViewGroup) ((ViewGroup) getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);

        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            // Rebuilds the same title as the constructor on each change, so it follows the picked
            // month.
            setTitle(year + "年" + (month + 1) + "月");
        }

    }

}
