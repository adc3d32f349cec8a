/*
 * Shows a date-filtered list of mileage fill records, rendered by a server page inside a WebView.
 * The query is built either from the logged-in user's aid (type 1) or from an airNo/airId pair
 * (type 2), plus start and end dates picked through a DatePickerDialog. These values come from
 * intent extras or saved state. loadData builds the parameters and loadPage loads the URL. The
 * query button, pull-to-refresh and two EventBus events all lead back to loadData, and the
 * WebChromeClient's progress callback ends the loading and refresh indicators. Links in the page
 * open in BrowserActivity, downloads go to an external viewer, and the page can call showToast
 * through the "myjs" bridge.
 */
package com.ralrolio.lcgj.view.ca;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolAirOnOff;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.event.FillSubmittedEvent;
import com.ralrolio.lcgj.event.RefreshEvent;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrDefaultHandler;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.LogUtil;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.BrowserActivity;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.PromptDialog2;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FillListActivity extends BaseActivity {
    private EditText startDateEdit;
    private EditText endDateEdit;
    private TextView queryButton;
    private WebView webView;
    private Calendar calendar;
    private int year;
    private int month;
    private int day;
    /**
     * The date field whose click opened the current picker; onDateSet writes the chosen date into
     * it, so one listener serves both date fields.
     */
    private EditText pickedDateEdit;
    private String airNo;
    private String airId;
    private String currentUrl; //当前加载的url
    private PtrClassicFrameLayout refreshLayout;
    /**
     * The card that is wrapped in a one-element list and forwarded to FillExampleActivity by the
     * right title button.
     */
    private ProtocolCard card;
    /**
     * Any value other than 1 takes the airNo/airId path in loadData.
     */
    private int fillQueryType = 2; //1：按用户aid查询，2：按airNo和airId查询
    private boolean showCamera = true;//是否显示标题栏右侧按钮
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is read before super.onCreate. Intent extras, which are still present after
        // recreation, are read afterwards and overwrite these fields whenever the extras bundle
        // exists; a key missing there then yields null, or the defaults 2 and true, rather than
        // the saved value.
        if (savedInstanceState != null) {
            airNo = savedInstanceState.getString("airNo");
            airId = savedInstanceState.getString("airId");
            fillQueryType = savedInstanceState.getInt("fillquerytype",2);
            showCamera = savedInstanceState.getBoolean("isshowcamera", true);
            card=(ProtocolCard) savedInstanceState.getSerializable("card");
        }
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the two refresh events are delivered
        // only while the activity exists.
        EventBus.getDefault().register(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            airNo = bundle.getString("airNo");
            airId = bundle.getString("airId");
            showCamera = bundle.getBoolean("isshowcamera", true);
            fillQueryType = bundle.getInt("fillquerytype",2);
            card=(ProtocolCard) bundle.getSerializable("card");
        }
        // The order matters: initTitleBar reads showCamera, and loadData reads the date fields
        // that initViews looks up, so both must run after the content view is set.
        setContentView(R.layout.fill_list);
        initTitleBar();
        initViews();
        showLoading();
        loadData();
    }

    @Override
    protected void onResume() {
        // Umeng session statistics rely on onResume and onPause being called in pairs, matching
        // the lifecycle callbacks.
        super.onResume();
        /*友盟统计*/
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
        // Unregistering before destroying the WebView keeps later events from calling autoRefresh,
        // which reloads into it; destroy is called last because the WebView may not be used after
        // it.
        EventBus.getDefault().unregister(this);
        webView.removeAllViews();
        webView.clearFocus();
        webView.clearHistory();
        webView.destroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            LCGJApplication app = (LCGJApplication) getApplication();
            // State is saved only for a logged-in user; otherwise a recreated activity relies on
            // the intent extras alone.
            if (app != null && app.isLogin()) {
                outState.putString("airNo", airNo);
                outState.putString("airId", airId);
                outState.putInt("fillquerytype", fillQueryType);
                outState.putBoolean("isshowcamera", showCamera);
                outState.putSerializable("card",card);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        // Both events reload through the refresh layout's autoRefresh, so the header animation
        // shows just as for a manual pull.
        refreshLayout.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFillSubmitted(FillSubmittedEvent event) {
        refreshLayout.autoRefresh();
    }

    private void loadData() {
        String starttime = startDateEdit.getText().toString();//起始日期
        String endtime = endDateEdit.getText().toString();//结束日期
        // Empty fields widen the range: an empty start becomes "1990-01-01" and an empty end
        // becomes today, so a first load with both fields blank asks for every record up to today.
        if (StringUtils.isEmpty(starttime)) {
            starttime = "1990-01-01";
        }
        if (StringUtils.isEmpty(endtime)) {
            endtime = DateUtils.getTodayString();
        }
        Map<String, Object> params = new HashMap<>();
        // Type 1 queries by the logged-in user's aid; if the app reports no login, no page is
        // requested at all.
        if (fillQueryType==1){
            LCGJApplication app = (LCGJApplication) getApplication();
            if (app != null && app.isLogin()) {
                params.put("type", 1);
                params.put("aid", app.getAid());
                // The paging offset is always "0", so each query starts from the first record.
                params.put("start", "0");
                params.put("startDate", starttime);
                params.put("endDate", endtime);
                loadPage(params);
            }
        }else {
            params.put("type", 2);
            params.put("airNo", airNo);
            params.put("airId", airId);
            params.put("start", "0");
            params.put("startDate", starttime);
            params.put("endDate", endtime);
            loadPage(params);
        }
    }

    private void loadPage(Map<String, Object> params) {
        // The logged URL is the one built before UrlBuilder.toServer, while the WebView loads the
        // toServer result.
        LogUtil.log("wy", "补登地址：" + UrlBuilder.buildUrl("http://app.example/airticket/005.lcgj", params));
        // Visibility is restored here because onReceivedError hides the WebView after a failed
        // load.
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(UrlBuilder.toServer(UrlBuilder.buildUrl("http://app.example/airticket/005.lcgj", params)));
    }

    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) this.findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView)this.findViewById(R.id.title_center_text);
        ImageView mBtnRight = (ImageView) this.findViewById(R.id.btn_right_img);
        this.findViewById(R.id.title_line).setVisibility(View.INVISIBLE);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mBtnRight.setBackgroundResource(R.mipmap.logo35);
        mTitleCenter.setText(this.getResources().getString(R.string.text_fill_mileage));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        // This is the only place the right button is made visible; when showCamera is false it
        // keeps whatever visibility the layout gives it.
        if(showCamera) {
            mBtnRight.setVisibility(View.VISIBLE);
        }
        mBtnLeft.setOnClickListener(clickListener);
        mBtnRight.setOnClickListener(clickListener);
    }

    private void initViews() {
        startDateEdit= (EditText) findViewById(R.id.start_date);
        endDateEdit= (EditText) findViewById(R.id.end_date);
        queryButton= (TextView) findViewById(R.id.query);
        webView= (WebView) findViewById(R.id.webview);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        MaterialHeader header = new MaterialHeader(FillListActivity.this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width and
        // takes its own height.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, DensityUtils.dp2px(FillListActivity.this, 15), 0, DensityUtils.dp2px(FillListActivity.this, 10));
        // The header and layout are linked both ways: the header gets the layout here, and below
        // it is installed both as the header view and as a UI handler so it follows pull progress.
        header.setPtrFrameLayout(refreshLayout);
        // Horizontal swipes inside the page do not start a refresh.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLoadingMinTime(500);
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrRefreshHandler());
        startDateEdit.setOnClickListener(clickListener);
        endDateEdit.setOnClickListener(clickListener);
        queryButton.setOnClickListener(clickListener);
        setupWebView(webView);
    }

    /**
     * Every click of the date fields, the query button and the title buttons is routed through
     * onThrottledClick.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(android.view.View v) {
            switch (v.getId()) {
                case R.id.start_date:
                case R.id.end_date:
                    pickedDateEdit = (EditText) v;
                    // The picker always opens on today's date, not on the date already shown in
                    // the field.
                    calendar = Calendar.getInstance();
                    year = calendar.get(Calendar.YEAR);
                    //月份加1是因为Calendar中月份从0开始，而我们要设置的默认月份实际需要的月份多了1个月
                    month = calendar.get(Calendar.MONTH) + 1;
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                    // month holds a 1-based value, so 1 is subtracted for the dialog: in March,
                    // Calendar.MONTH is 2, month becomes 3, and the dialog receives 2 again.
                    new DatePickerDialog(FillListActivity.this, dateSetListener, year, month - 1, day).show();
                    break;
                case R.id.query:
                    showLoading();
                    loadData();
                    break;
                case R.id.btn_left_img: // 返回按钮
                    exit();
                    break;
                case R.id.btn_right_img: // 补登示例
                    LCGJApplication app = (LCGJApplication) getApplication();
                    if (app != null) {
                        ProtocolAirOnOff.AirState onOff=app.getOnOff().getMileageFill();
                        // For an airId of "1" to "5", the matching airline switch in the
                        // application's mileage-fill on/off state must have status 1. Otherwise
                        // its message is shown in PromptDialog2 and the example screen is not
                        // opened. Any other airId skips the check.
                        if(airId.equals("3")){
                            ProtocolAirOnOff.AirState.AirlineCompany air=onOff.getAirCA();
                            if(air.getStatus()!=1){
                                PromptDialog2 promptDialog2 = new PromptDialog2(FillListActivity.this, air.getMsg());
                                promptDialog2.show();
                                return;
                            }
                        }else if(airId.equals("1")){
                            ProtocolAirOnOff.AirState.AirlineCompany air=onOff.getAirCZ();
                            if(air.getStatus()!=1){
                                PromptDialog2 promptDialog2 = new PromptDialog2(FillListActivity.this, air.getMsg());
                                promptDialog2.show();
                                return;
                            }
                        }else if(airId.equals("2")){
                            ProtocolAirOnOff.AirState.AirlineCompany air=onOff.getAirMU();
                            if(air.getStatus()!=1){
                                PromptDialog2 promptDialog2 = new PromptDialog2(FillListActivity.this, air.getMsg());
                                promptDialog2.show();
                                return;
                            }
                        }else if(airId.equals("4")){
                            ProtocolAirOnOff.AirState.AirlineCompany air=onOff.getAirHU();
                            if(air.getStatus()!=1){
                                PromptDialog2 promptDialog2 = new PromptDialog2(FillListActivity.this, air.getMsg());
                                promptDialog2.show();
                                return;
                            }
                        }else if(airId.equals("5")){
                            ProtocolAirOnOff.AirState.AirlineCompany air=onOff.getAirMF();
                            if(air.getStatus()!=1){
                                PromptDialog2 promptDialog2 = new PromptDialog2(FillListActivity.this, air.getMsg());
                                promptDialog2.show();
                                return;
                            }
                        }
                        // FillExampleActivity receives a list holding just this activity's card,
                        // together with airNo and airId.
                        List<ProtocolCard> cardList=new ArrayList<>();
                        cardList.add(card);
                        Bundle bundle = new Bundle();
                        bundle.putString("airNo", airNo);
                        bundle.putString("airId", airId);
                        bundle.putSerializable("cardList",(Serializable) cardList);
                        BaseActivity.showActivity(FillListActivity.this, FillExampleActivity.class, bundle);
                    }
                    break;
            }
        }
    };
    WebChromeClient chromeClient =new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The loading and refresh indicators end at 90 percent progress instead of 100.
            // Because the callback can fire several times at or above 90, dismissLoading and
            // refreshComplete may run more than once per load.
            if (newProgress >= 90) {
                dismissLoading();
                refreshLayout.refreshComplete();
            }
        }
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            FillListActivity.this.year = year;
            // monthOfYear is 0-based: picking December gives 11, which is stored as 12 before
            // formatting.
            FillListActivity.this.month = monthOfYear + 1;
            FillListActivity.this.day = dayOfMonth;
            pickedDateEdit.setText(DateUtils.formatDate(FillListActivity.this.year, FillListActivity.this.month, FillListActivity.this.day));
        }
    };

    class PtrRefreshHandler implements PtrHandler {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // A manual pull reloads using whatever dates are currently in the two fields.
            loadData();
        }
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // The check is made against webView rather than the content argument, so whether a
            // pull may start is judged from the WebView's own scroll position.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
        }

    }

    /**
     * Exposed to the page's JavaScript as myjs.showToast by setupWebView. Bridge calls arrive off
     * the UI thread, so the toast is posted with runOnUiThread; messages that StringUtils.isEmpty
     * treats as empty are dropped.
     */
    @JavascriptInterface
    public void showToast(String message) {
        if (!StringUtils.isEmpty(message)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(FillListActivity.this, message);
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView webView) {
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new DownloadHandler());
        webView.setWebViewClient(new PageWebViewClient());
        WebSettings setting = webView.getSettings();
        // JavaScript must be enabled for both the page scripts and the myjs bridge to work.
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(false);
        setting.setAppCacheEnabled(false);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setAppCacheEnabled(false);// 设置缓存
        setting.setDatabaseEnabled(true);
        setting.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load fetch from the network, so a query or refresh shows the
        // server's current data.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Registers this activity under the name "myjs"; only methods marked @JavascriptInterface,
        // here showToast, are callable from the page.
        webView.addJavascriptInterface(this, "myjs");
    }
    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation the page starts opens in BrowserActivity with sharing off.
            // Returning true keeps this WebView on the list page.
            currentUrl = url;
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("share", false);
            BaseActivity.showActivity(FillListActivity.this, BrowserActivity.class, bundle);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On a load error the page body is replaced with a single space and the WebView is
            // hidden, so no error page is shown; loadPage makes it visible again on the next
            // query.
            String data=" ";
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 处理文件下载
     */
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are handed to whichever app handles ACTION_VIEW for the URL; if no app
            // does, startActivity throws ActivityNotFoundException.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
