/*
 * Shows a server page in a WebView inside a pull-to-refresh frame. It sends the signed-in account
 * as request headers and exposes the activity to page script as "myjs", so the page can read the
 * account, open the login, binding and air-card screens, toggle the title-bar button, show toasts
 * and start sharing. Every load goes through loadPage, which is reached from the refresh handler,
 * from message 4 or from a page call. loadPage records loaded and lastAccountId so that onResume
 * can choose between a first automatic refresh and a reload after the account changes. Bridge
 * methods run on the WebView's JavaScript thread, so UI work is posted with runOnUiThread or sent
 * to messageHandler as a message code. currentUrl is shared by all of these: it is seeded from
 * saved state or the launch intent and updated by the web client on navigation.
 */
package com.ralrolio.lcgj.view.user;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocoShareResources;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrDefaultHandler;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.utils.PermissionUtils2;
import com.ralrolio.lcgj.utils.ShareUtil;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AddAirCardActivity;
import com.ralrolio.lcgj.view.BindingMobileActivity;
import com.ralrolio.lcgj.view.LoginActivity;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.ralrolio.lcgj.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EnjoyActivity extends BaseActivity implements PermissionUtils2.PermissionCallback {

    /**
     * Page address, passed through UrlBuilder.toServer both for loading and for the host
     * comparison in shouldOverrideUrlLoading; the web client overwrites it as the user navigates,
     * so reloads and saved state follow the page last shown.
     */
    private String currentUrl;
    private WebView webView;             // 用户加载页面
    private TextView titleView;          // 标题
    private ImageView rightButton;       // 右按钮
    /**
     * Only loadPage writes this, and only while logged in, so logging out leaves the old id in
     * place.
     */
    private String lastAccountId = "";   // 上次用户的Id
    /**
     * Becomes true in loadPage; until then every onResume schedules an automatic refresh.
     */
    private boolean loaded = false;      // 是否加载过页面
    private PtrClassicFrameLayout ptrFrame;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is read before the intent, and the intent extra is used only when there is
        // no saved state, so a recreated activity reopens the navigated page rather than the
        // launch URL.
        if (savedInstanceState != null) {
            currentUrl = savedInstanceState.getString("url");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enjoy);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && savedInstanceState == null) {
            currentUrl = bundle.getString("url");
        }
        this.initViews();
        initPullRefresh();
        //没有读取手机状态权限时申请，授权后在 onPermissionGranted 中刷新页面
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 6001; the result arrives in onRequestPermissionsResult and is handed to
            // PermissionUtils2 with this activity as the callback. The page still loads from
            // onResume whether or not the permission is granted.
            PermissionUtils2.with(this).rationale(getString(R.string.permission_activity_imei)).requestCode(6001).permissions(new String[]{
                    android.Manifest.permission.READ_PHONE_STATE
            }).request();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        try {
            // By this point currentUrl reflects navigation inside the WebView, not just the launch
            // extra.
            savedInstanceState.putString("url", currentUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        try {
            // Same id choice as loadPage: account type "1" uses getAid, any other type uses
            // getCardId, and the id stays empty when logged out.
            String accountId = "";
            LCGJApplication ac = (LCGJApplication) getApplication();
            if (ac != null && ac.isLogin()) {//已登录
                if (ac.getAccountType().equals("1")) {//移动账户
                    accountId = ac.getAid();
                } else {//会员账户
                    accountId = ac.getCardId();
                }
            }
            // autoRefresh opens the pull header and its handler calls loadPage, which sets loaded.
            // Later resumes reload only when logged in with a new id. For example, lastAccountId
            // "" from a logged-out load, then a return from login with id "88", triggers loadPage;
            // logging out triggers nothing.
            if (!loaded) {//未加载过,直接刷新
                ptrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrFrame.autoRefresh();
                    }
                }, 100);
            } else if (ac != null && ac.isLogin() && !accountId.equals(lastAccountId)) {//己登录，且用户发生变化
                loadPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        rightButton = (ImageView) findViewById(R.id.btn_right_img);
        titleView = (TextView) findViewById(R.id.title_center_text);
        // The right button's click runs the page's script rather than native code, and page calls
        // to disable or showShare can hide it.
        rightButton.setBackgroundResource(R.mipmap.logo53);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mBtnLeft.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }


    /**
     * 初始化下拉刷新页面及web控件
     */
    private void initPullRefresh() {
        webView = (WebView) findViewById(R.id.webview);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        final MaterialHeader header = new MaterialHeader(this);
        // -1 and -2 are match-parent width and wrap-content height for the header.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, DensityUtils.dp2px(this, 15), 0, DensityUtils.dp2px(this, 10));
        header.setPtrFrameLayout(ptrFrame);
        // Horizontal drags do not start a pull, so sideways scrolling inside the page keeps
        // working.
        ptrFrame.disableWhenHorizontalMove(true);
        // The loading state is kept for at least 500 ms and the header closes over 500 ms, so a
        // fast load still shows a visible refresh.
        ptrFrame.setLoadingMinTime(500);
        ptrFrame.setDurationToCloseHeader(500);
        ptrFrame.setHeaderView(header);
        // The header is both the header view and a UI handler, so it animates as the pull state
        // changes.
        ptrFrame.addPtrUIHandler(header);
        ptrFrame.setPtrHandler(new PullRefreshHandler());
        initWebView(webView);
    }

    /**
     * 初始化 WebView
     *
     * @param webView
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView(WebView webView) {
        // chromeClient is a field initializer, so it is already assigned when onCreate reaches
        // this method.
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(new EnjoyDownloadListener());
        webView.setWebViewClient(new EnjoyWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        // App cache is off and the cache mode is LOAD_NO_CACHE, so each load, including a pull
        // refresh, goes to the network.
        settings.setAppCacheEnabled(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        // This replaces the whole default user-agent rather than appending to it, so the server
        // sees only this fixed string.
        settings.setUserAgentString("li cheng guan jia");
        // The activity itself is the bridge object: each public @JavascriptInterface method below
        // is callable from page script as myjs.methodName(...).
        webView.addJavascriptInterface(this, "myjs");
    }

    /**
     * web 加载页面
     */
    private void loadPage() {
        // 获取用户账户类型
        String accountId = "";
        // Type "1" is a mobile account and "2" a member account. Both headers are still sent,
        // empty, when logged out.
        String accountType = "";
        LCGJApplication ac = (LCGJApplication) getApplication();
        if (ac != null && ac.isLogin()) {//已登录
            if (ac.getAccountType().equals("1")) {//移动账户
                accountId = ac.getAid();
                accountType = "1";
            } else {//会员账户
                accountId = ac.getCardId();
                accountType = "2";
            }
            lastAccountId = accountId;
        }
        // Set before the load starts, so an onResume arriving mid-load does not schedule a second
        // automatic refresh.
        loaded = true;
        // These headers go only with this request; links followed inside the WebView do not carry
        // them.
        Map<String, String> map = new HashMap<String, String>();
        map.put("download", "1"); // 是否可下载
        map.put("accountType", accountType);
        map.put("accountId", accountId);
        map.put("imei", NetworkUtils.getImei(this));
        // Reloads currentUrl rather than the launch URL, so a refresh stays on the page last
        // navigated to.
        webView.loadUrl(UrlBuilder.toServer(currentUrl), map);
    }

    /**
     * Returns "type,id", for example "1,88" for a mobile account whose aid is 88. It returns an
     * empty string when logged out or when the id is empty.
     */
    @JavascriptInterface
    public String userinfo() {
        // 获取用户账户类型
        String accountType = "";
        String accountId = "";

        LCGJApplication ac = (LCGJApplication) getApplication();
        if (ac != null && ac.isLogin()) { // 已登录

            if (ac.getAccountType().equals("1")) { // 移动账户
                accountId = ac.getAid();
                accountType = "1";
            } else { // 会员账户
                accountId = ac.getCardId();
                accountType = "2";
            }
        }

        if (StringUtils.isEmpty(accountType) || StringUtils.isEmpty(accountId)) {
            return "";
        } else {
            return accountType + "," + accountId;
        }
    }

    /**
     * Returns true only for type "1". Type "2" posts the binding prompt to the UI thread and
     * returns false; logged out opens the login screen and returns false; any other type returns
     * false and does nothing.
     */
    @JavascriptInterface
    public boolean flight() {
        boolean flag = false;
        LCGJApplication ac = (LCGJApplication) getApplication();
        if (ac != null && ac.isLogin()) { // 已登录
            if (ac.getAccountType().equals("1")) {
                flag = true;
            } else if (ac.getAccountType().equals("2")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showBindingDialog();
                    }
                });
                flag = false;
            }

        } else {
            showActivity(this, LoginActivity.class);
            this.overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
        }
        return flag;
    }

    @JavascriptInterface
    public void close() {
        this.exit();
    }

    @JavascriptInterface
    public void showToast(String message) {
        // Toasts must be shown from the UI thread, not from the script thread that calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(EnjoyActivity.this, message);
            }
        });
    }

    /**
     * Hides the title-bar button; a later showShare(true) can bring it back.
     */
    @JavascriptInterface
    public void disable() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rightButton.setVisibility(View.GONE);
            }
        });
    }


    @JavascriptInterface
    public void showShare(boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show) rightButton.setVisibility(View.VISIBLE);
                else rightButton.setVisibility(View.GONE);
            }
        });
    }


    /**
     * login, refresh, bindingMobile and addAirCard only post codes 1 to 4 to messageHandler. The
     * screen changes and reloads then happen on the main thread.
     */
    @JavascriptInterface
    public void login() {
        messageHandler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void refresh() {
        messageHandler.sendEmptyMessage(4);
    }

    /**
     * 0 when logged out, 1 or 2 by account type; a logged-in account of any other type also yields
     * 0.
     */
    @JavascriptInterface
    public int loginType() {
        LCGJApplication ac = (LCGJApplication) getApplication();
        int loginType = 0;
        if (ac != null && ac.isLogin()) { // 已登录
            if (ac.getAccountType().equals("1")) {//移动账户
                loginType = 1;
            } else if (ac.getAccountType().equals("2")) {//会员账户
                loginType = 2;
            }
        } else {
            loginType = 0;
        }
        return loginType;
    }

    @JavascriptInterface
    public void bindingMobile() {
        messageHandler.sendEmptyMessage(2);
    }

    @JavascriptInterface
    public void addAirCard() {
        messageHandler.sendEmptyMessage(3);
    }

    /**
     * 分享
     *
     * @param data
     */
    @JavascriptInterface
    public void share(String data) {
        // Reads title, extension (used as the body text), url and img with optString, which
        // returns "" for absent keys. A missing url falls back to currentUrl and a missing img to
        // the default icon. Invalid JSON is only printed, and no dialog appears.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            String title = jsonObject.optString("title");
            String content = jsonObject.optString("extension");
            String url = jsonObject.optString("url");
            String img = jsonObject.optString("img");
            if (StringUtils.isEmpty(url)) {
                url = currentUrl;
            }
            if (StringUtils.isEmpty(img)) {
                img = "http://share.example/common/share_icon.png";
            }
            ProtocoShareResources psr = new ProtocoShareResources();
            // The same title, text, link and image are built separately for each of the four
            // platforms.
            psr.setQq(psr.getResource(title, content, url, img));//QQ
            psr.setWechat(psr.getResource(title, content, url, img));//微信
            psr.setWechatmoments(psr.getResource(title, content, url, img));//朋友圈
            psr.setWeibo(psr.getResource(title, content, url, img));//微博
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareDialog shareDialog = new ShareDialog(EnjoyActivity.this, psr);
                    shareDialog.show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择分享方式
     *
     * @param data
     */
    @JavascriptInterface
    public void shareChoose(final String data) {
        if (StringUtils.isEmpty(data)) {
            return;
        }
        // Here the page supplies the full per-platform share structure as JSON. When parsing
        // yields null, nothing is shown.
        ProtocoShareResources psr = JsonParser.parse(data, ProtocoShareResources.class);
        if (psr != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareDialog shareDialog = new ShareDialog(EnjoyActivity.this, psr);
                    shareDialog.show();
                }
            });
        }
    }

    /**
     * 分享到微信朋友圈
     */
    @JavascriptInterface
    public void shareFriends(final String data) {
        if (StringUtils.isEmpty(data)) {
            return;
        }
        String title = "";
        String img = "";
        String url = "";
        // getString throws on an absent key, so reading stops at the first missing one. For
        // {"title":"T","url":"U"}, title becomes T, img throws and gets the default icon, and url
        // stays empty because it was never read.
        try {
            JSONObject json = new JSONObject(data);
            title = json.getString("title");
            img = json.getString("img");
            url = json.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(img)) {
            img = "http://share.example/common/share_icon.png";
        }
        ShareUtil shareUtil = new ShareUtil(this);
        // Shares straight to WeChat Moments without the chooser dialog used by share and
        // shareChoose.
        shareUtil.shareToWechatMoments(title, img, url);
    }

    private void showBindingDialog() {
        Resources r = getResources();
        final PromptDialog promptDialog = new PromptDialog(this, r.getString(R.string.warm_prompt),
                r.getString(R.string.binding_phone_prompt), r.getString(R.string.immediately_binding));
        // The prompt can't be dismissed by tapping outside. Confirming opens the binding screen
        // and then closes the prompt.
        promptDialog.setTouchOutsideCancelable(false);
        promptDialog.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
            @Override
            public void onConfirm() {
                showActivity(EnjoyActivity.this, BindingMobileActivity.class);
                EnjoyActivity.this.overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                promptDialog.dismiss();
            }
        });
        promptDialog.show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Back is always consumed here; goBack either steps back in WebView history or exits the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.goBack();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils2.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> perms) {
        // Reloads through the refresh handler so the page is requested again now that the
        // permission is granted.
        ptrFrame.autoRefresh();
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {

    }


    public void goBack() {
        if (webView.canGoBack()) {
            // Message 4 fires 500 ms later and calls loadPage, which reloads whatever currentUrl
            // holds by then, with fresh account headers. The web client updates currentUrl as the
            // back navigation starts.
            webView.goBack();
            messageHandler.sendEmptyMessageDelayed(4, 500);
        } else {
            this.exit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is cleared and then destroyed after the activity teardown; it can't be used
        // after destroy.
        webView.removeAllViews();
        webView.clearFocus();
        webView.clearHistory();
        webView.destroy();
    }

    private class EnjoyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView from loading the URL itself. The checks run in
            // order: "tel:" or "mailto:" anywhere in the URL, then a host comparison with the
            // server form of currentUrl. For example, while on a page at a.com, a link to a.com/x
            // loads in place and becomes currentUrl, and a link to b.com opens in another app.
            boolean flag = true;
            if (url != null && url.contains("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                // The dialer is started as a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (url != null && url.contains("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app can handle the link; stay on the current page.
                }
            } else if (!Uri.parse(UrlBuilder.toServer(currentUrl)).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                // another host's page opens outside, out of the script bridge's reach
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No app can handle the link; stay on the current page.
                }
            } else {
                currentUrl = url;
                flag = false; //交给WebView解析
            }

            return flag;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The WebView's own current URL is preferred to the callback argument, and an empty
            // value never overwrites currentUrl.
            if (view.getUrl() != null && !view.getUrl().equals("")) {
                currentUrl = view.getUrl();
            }
            // An empty title does not blank the header text, unlike onReceivedTitle below, which
            // sets whatever it gets.
            if (!StringUtils.isEmpty(view.getTitle())) {
                titleView.setText(view.getTitle());
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Set at load start as well, so a refresh or rotation during loading targets the page
            // being loaded.
            currentUrl = url;
        }


        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String data = " ";
            // The page body is replaced with a single space by script, and a no-network toast
            // follows.
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
            ToastUtil.showToast(EnjoyActivity.this, R.string.text_no_net);
        }
    }

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The refresh header closes once progress reaches 90 rather than waiting for 100.
            if (newProgress >= 90) {
                ptrFrame.refreshComplete();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
        }
    };

    class PullRefreshHandler implements PtrHandler {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            loadPage();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // Pulling is allowed only while the WebView is scrolled to its top. The check uses
            // webView rather than the content view passed in.
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
        }
    }

    ClickThrottleListener clickListener = new ClickThrottleListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    goBack();
                    break;
                case R.id.btn_right_img:
                    // Calls the page's own script function ale with an empty string; what that
                    // does is up to the page.
                    webView.loadUrl("javascript:ale('')");
                    break;
                default:
                    break;
            }
        }
    };



    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Code 1 opens login only when logged out. Code 2 opens binding only for a logged-in
            // account whose type is not "1". Code 3 always opens the add-air-card screen. Code 4
            // reloads the page.
            if (msg.what == 1) { // 登录界面
                LCGJApplication ac = (LCGJApplication) getApplication();
                if (ac == null || !ac.isLogin()) {
                    showActivity(EnjoyActivity.this, LoginActivity.class);
                    EnjoyActivity.this.overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                }
            } else if (msg.what == 2) { // 绑定手机号
                LCGJApplication ac = (LCGJApplication) getApplication();
                if (ac != null && ac.isLogin() && !ac.getAccountType().equals("1")) {
                    showActivity(EnjoyActivity.this, BindingMobileActivity.class);
                    EnjoyActivity.this.overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                }
            } else if (msg.what == 3) { // 添加航空卡
                showActivity(EnjoyActivity.this, AddAirCardActivity.class);
                EnjoyActivity.this.overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
            } else if (msg.what == 4) {
                loadPage();
            }
        }
    };
    /**
     * 处理下载文件问题
     */
    private class EnjoyDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Downloads are handed to whichever app handles ACTION_VIEW for the URL. The user
            // agent, content disposition, MIME type and length are not used.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
