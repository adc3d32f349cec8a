/*
 * Hosts an in-app web page whose address, title, share image and statistics tags arrive as intent
 * extras, with a second WebView preloaded with a local error page. PageViewClient records
 * navigation, hands tel: and mailto: links to other apps and marks failures. Each finished load
 * posts a delayed message to uiHandler, which then shows either the page view or the error view
 * according to loadFailed. The error page's retry navigation reloads currentUrl. Page script
 * reaches getMemberNumber through the "javatojs" bridge, which answers only while the loaded
 * page's host equals the host of the starting address.
 */
package com.ralrolio.lcgj.ui.activityZone;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.AppInfo;
import com.ralrolio.lcgj.utils.FileUtil;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.util.StatisticsHelper;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.share.ShareHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class BrowserActivity extends BaseActivity {
    private WebView webView;
    /**
     * Last address the page view was sent to; the share button shares it and the error page's
     * retry reloads it.
     */
    private String currentUrl;
    private Button backButton;
    private Button closeButton;
    private Button shareButton;
    private TextView titleView;
    private String pageTitle;
    private String imageUrl;
    private String flag;
    private String module;
    private String errorPageUrl = "file:///android_asset/error_network.html";
    private WebView errorWebView;
    /**
     * Set by PageViewClient.onReceivedError and cleared before a back step or a retry; uiHandler
     * reads it to decide which view to show.
     */
    private boolean loadFailed = false;
    private String initialUrl = null;
    private String title = "";
    private boolean showShareIcon;
    /**
     * Host of the starting address after UrlBuilder.toServer, and the host of the page most
     * recently started; both are volatile because getMemberNumber runs on the WebView's JavaScript
     * bridge thread, not the UI thread.
     */
    private volatile String trustedHost;
    private volatile String loadedPageUrl;
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    goBackOrExit();
                    break;
                case R.id.share:
                    // The share image falls back from the intent extra to AppInfo.getShareImageUrl
                    // and then to AppInfo.DEFAULT_IMAGE_URL; the result is kept in imageUrl, so
                    // later shares skip the lookup.
                    if (imageUrl == null || imageUrl.equals("")) {
                        imageUrl = AppInfo.getShareImageUrl(BrowserActivity.this);
                        if (StringUtils.isEmpty(imageUrl)) {
                            imageUrl = AppInfo.DEFAULT_IMAGE_URL;
                        }
                    }
                    String replaceUrl = currentUrl;
                    // When a local file already exists for this image, its path is shared;
                    // otherwise the image address itself is passed, in the other argument position
                    // of ShareHelper.share.
                    File file = FileUtil.getFile(imageUrl);
                    if (file.exists()) {
                        ShareHelper.share(
                                BrowserActivity.this,
                                null,
                                pageTitle,
                                null,
                                null,
                                file.getPath(),
                                replaceUrl, null);
                    } else {
                        ShareHelper.share(
                                BrowserActivity.this,
                                null,
                                pageTitle,
                                null,
                                imageUrl,
                                null,
                                replaceUrl, null);
                    }

                    break;
                case R.id.browser_close:
                    exit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Overrides dispatchMessage, so every message lands here. Message -1 comes 800 ms after a page
     * finishes: on success it shows the page and queues -2 for 500 ms later, which shows the page
     * again with the error view hidden; on failure it shows the failure title and the error view.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == -1) {
                if (!loadFailed) {
                    uiHandler.removeMessages(-2);
                    uiHandler.sendEmptyMessageDelayed(-2, 500);
                    webView.setVisibility(View.VISIBLE);
                    errorWebView.setVisibility(View.GONE);
                } else {
                    titleView.setText("加载失败");
                    errorWebView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            } else {
                errorWebView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uia_browser);
        Intent intent = getIntent();
        initialUrl = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        imageUrl = intent.getStringExtra("ImageUrl");
        showShareIcon = intent.getBooleanExtra("shareIcon", true);
        flag = intent.getStringExtra("flag");
        module = intent.getStringExtra("module");

        if (initialUrl != null) {
            boolean b1 = initialUrl.startsWith("http");
            if (!b1) {
                initialUrl = "http://" + initialUrl;
            }
            trustedHost = Uri.parse(UrlBuilder.toServer(initialUrl)).getHost();
        }

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
        StatisticsHelper.onPageStart(this, flag, module);
        ActivityTracker.onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatisticsHelper.onPageEnd(this, flag, module);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.onActivityStop(this);
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.back);
        closeButton = (Button) findViewById(R.id.browser_close);
        shareButton = (Button) findViewById(R.id.share);
        titleView = (TextView) findViewById(R.id.activity_discovery_next_title);
        webView = (WebView) findViewById(R.id.webView);
        errorWebView = (WebView) findViewById(R.id.webView_error);
        backButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        configureWebView(webView);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new PageViewClient());
        webView.setDownloadListener(new DownloadClient());
        errorWebView.setBackgroundColor(Color.TRANSPARENT);
        errorWebView.setWebViewClient(new ErrorViewClient());                                //设置错误页面返回
        currentUrl = initialUrl;
        // The error page is loaded up front in every case, so it is ready to show without a
        // network; only its visibility changes afterwards.
        errorWebView.loadUrl(errorPageUrl);
        // When offline at start, the page load is never attempted; the failure title and error
        // view stay until the error page's retry succeeds.
        if (!NetworkUtils.isNetworkAvailable(BrowserActivity.this)) {
            titleView.setText("加载失败");
            errorWebView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            webView.loadUrl(UrlBuilder.toServer(initialUrl));
        }

        if (showShareIcon) shareButton.setVisibility(View.VISIBLE);
        else shareButton.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
        webView.clearFocus();
        webView.clearHistory();
        webView.destroy();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void configureWebView(WebView webview) {
        // Exposes this activity to page script under the name "javatojs"; only methods marked
        // @JavascriptInterface, here getMemberNumber, are callable from the page.
        webview.addJavascriptInterface(this, "javatojs");
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setAppCacheEnabled(false);                                 //不使用缓存
        // LOAD_NO_CACHE makes every load, retries included, go to the network instead of the HTTP
        // cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);

    }

    @JavascriptInterface
    public String getMemberNumber() {
        String memberNumber = null;
        // The page address is read once into a local, so the null check and the host comparison
        // see the same value even if onPageStarted changes it in between. The host must match
        // trustedHost ignoring case; a missing value on either side returns null.
        String pageUrl = loadedPageUrl;
        if (trustedHost == null || pageUrl == null || !trustedHost.equalsIgnoreCase(Uri.parse(pageUrl).getHost())) {
            return null;
        }
        // Any exception while reading LoginState is printed, and the method returns null.
        try {
            LoginState loginState = LoginState.getInstance();
            memberNumber = loginState.cardNumber;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memberNumber;
    }


    /**
     * Keeps the error page from navigating anywhere. Every URL load is swallowed by returning
     * true, and only the asset retry address acts, reloading currentUrl when the network is
     * available. Errors inside the error page itself are ignored.
     */
    private class ErrorViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if ("file:///android_asset/flag=3".equals(url)) {
                if (NetworkUtils.isNetworkAvailable(BrowserActivity.this)) {
                    // loadFailed is cleared before reloading, so the next delayed -1 message shows
                    // the page unless a new error sets it again.
                    loadFailed = false;
                    webView.loadUrl(UrlBuilder.toServer(currentUrl));
                }
            }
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
        }
    }

    private class PageViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Links containing tel: open the dialer and links containing mailto: open a send-to
            // activity, both without leaving this page. Any other address is recorded in
            // currentUrl, and returning false lets the WebView load it itself.
            if (url != null) {
                if (url.contains("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                } else if (url.contains("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app can handle the link; stay on the current page.
                    }
                    return true;
                } else {
                    currentUrl = url;
                }

            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Removing any pending -1 first means a burst of finished loads, such as redirects
            // finishing 300 ms apart, yields one visibility decision, 800 ms after the last one.
            uiHandler.removeMessages(-1);
            uiHandler.sendEmptyMessageDelayed(-1, 800);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded before the page runs any script, so the JavaScript bridge checks the host
            // of the page now loading rather than the previous one.
            loadedPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The page view is hidden at once; the error view only appears when the delayed -1
            // message sees loadFailed.
            view.setVisibility(View.INVISIBLE);
            loadFailed = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private class DownloadClient implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            if (newProgress == 100) {
                webView.setClickable(true);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Empty titles and the not-found title are ignored, so the header keeps the previous
            // title; an accepted title also becomes the share text in pageTitle.
            if (title == null || title.equals("") || title.equals("找不到网页")) {
                return;
            }
            pageTitle = title;
            titleView.setText(title);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBackOrExit();
        }
        return false;
    }

    private void goBackOrExit() {
        // loadFailed is cleared before stepping back, so a previous page is not shown as failed
        // because the current one was.
        if (webView.canGoBack()) {
            loadFailed = false;
            webView.goBack();
        } else exit();
    }
}
