/*
 * Shows a game page in a WebView but routes each plain http link through HttpHelper.checkUrl
 * first. The handler passed to it loads the address when msg.what is 200 and otherwise loads the
 * local error page once, tracked by errorShown. A load error switches to the same error page, and
 * the error page's retry navigation rechecks currentUrl. Back navigation skips history entries
 * that are the error page, and downloads open in an external viewer at most once per resume.
 * Sharing uses a fixed text with a default image, fetched in the background if no local copy
 * exists.
 */
package com.ralrolio.lcgj.ui.activityZone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.AppInfo;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.utils.FileUtil;
import com.ralrolio.lcgj.util.HttpHelper;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.util.StatisticsHelper;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.share.ShareHelper;

import java.io.File;

public class GameActivity extends BaseActivity {
    private WebView webView;
    private String currentUrl;
    private Button backButton;
    private TextView titleView;
    private String pageTitle;
    private String flag;

    private String errorPageUrl = "file:///android_asset/error_network.html";
    ClickThrottleListener clickListener = new ClickThrottleListener() {

        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    goBackOrExit();
                    break;
                case R.id.share:
                    // The local image file is shared once downloadImage has saved it; until then
                    // the image address is passed instead.
                    String replaceUrl = currentUrl;
                    File file = FileUtil.getFile(shareImagePath);
                    if (file.exists()) {
                        ShareHelper.share(
                                GameActivity.this,
                                null,
                                "我在里程管家看到一个好玩的游戏，速来围观",
                                null,
                                null,
                                file.getPath(),
                                replaceUrl, null);
                    } else {
                        ShareHelper.share(
                                GameActivity.this,
                                null,
                                "我在里程管家看到一个好玩的游戏，速来围观",
                                null,
                                shareImagePath,
                                null,
                                replaceUrl, null);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Button shareButton;
    private String shareImagePath;

    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String titles) {   //网页标题
            super.onReceivedTitle(view, titles);
            pageTitle = titles;
            titleView.setText(titles);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        Intent intent = getIntent();
        currentUrl = intent.getStringExtra("url");
        pageTitle = intent.getStringExtra("title");
        flag = intent.getStringExtra("flag");
        initViews();
        // The first address is never loaded directly: it goes through HttpHelper.checkUrl, and
        // handler loads it or the error page when the result comes back.
        HttpHelper.checkUrl(handler, currentUrl);
        ensureShareImage();
    }

    private void ensureShareImage() {

        // The share image is always AppInfo.DEFAULT_IMAGE_URL. It is fetched only when FileUtil
        // has no file for it yet, and a share before the fetch finishes falls back to the address.
        shareImagePath = AppInfo.DEFAULT_IMAGE_URL;
        File file = FileUtil.getFile(shareImagePath);
        if (!file.exists()) {
            downloadImage(this, shareImagePath);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsHelper.onPageEnd(this, "360", StatisticsHelper.DEFAULT_MODULE);
        // canOpenDownload is false while paused and set true again on resume, so a download
        // callback can open the viewer only while this screen is in front.
        canOpenDownload = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsHelper.onPageStart(this, "360", StatisticsHelper.DEFAULT_MODULE);
        ActivityTracker.onActivityResume(this);

        canOpenDownload = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.onActivityStop(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        backButton = (Button) findViewById(R.id.back);
        shareButton = (Button) findViewById(R.id.share);
        titleView = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new GameWebViewClient());
        webView.setDownloadListener(new GameDownloadListener());
        configureWebView(webView);
        backButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
        webView.clearFocus();
        webView.clearHistory();
        webView.destroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webview) {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setAppCacheEnabled(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

    }

    /**
     * Fetches the bytes on a new thread and saves them under the image address through FileUtil. A
     * null result saves nothing, and any exception is only printed, so sharing keeps using the
     * remote address.
     */
    public void downloadImage(final Context context, final String imageUrl) {
        new Thread() {
            public void run() {
                ApiService apiService = new ApiService();
                try {
                    byte[] bys = apiService.downloadBytes(context, imageUrl);
                    if (bys != null) {
                        FileUtil.saveFile(imageUrl, bys);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * msg.obj must be the URL string. A 200 loads it and clears errorShown; any other code loads
     * the error page only if it isn't already showing, so repeated failures load it once until a
     * 200 arrives.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String url = (String) msg.obj;
            if (msg.what == 200) {
                webView.loadUrl(UrlBuilder.toServer(url));
                errorShown = false;
            } else if (msg.what == 404 && !errorShown) {
                webView.loadUrl(errorPageUrl);
                errorShown = true;
            } else if (!errorShown) {
                webView.loadUrl(errorPageUrl);
                errorShown = true;
            }
        }
    };

    private boolean errorShown = false;

    private class GameWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Plain http addresses are intercepted and rechecked, so the handler decides whether
            // to load them. Other schemes such as https are left for the WebView to load, and so
            // are empty addresses. The retry address from the error page rechecks the last
            // currentUrl.
            if (url == null || url.equals("")) return false;
            if (url.startsWith("http://")) {
                currentUrl = url;
                HttpHelper.checkUrl(handler, currentUrl);
                return true;
            } else if ("file:///android_asset/flag=3".equals(url)) {
                HttpHelper.checkUrl(handler, currentUrl);
                return true;
            }
            return false;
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
            // After a load error, the failed page's body is replaced through script. Then the
            // local error page is loaded, and errorShown is set so that a pending check result
            // other than 200 doesn't load it again.
            String data = "";
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
            webView.loadUrl(errorPageUrl);
            errorShown = true;
        }
    }

    private boolean canOpenDownload = true;

    private class GameDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Opens the download address in an external viewer, then blocks further opens until
            // the next onResume; for example, two download callbacks in a row open only one
            // viewer.
            if (canOpenDownload) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                canOpenDownload = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always goes through goBackOrExit, and false is returned for every key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBackOrExit();
        }
        return false;
    }

    /**
     * Steps back past error-page entries. With the current index at 3 and entry 2 being the error
     * page, goBackOrForward(-2) lands on entry 1. With the index at 1 and entry 0 being the error
     * page, the activity exits instead, as it does when there is no history.
     */
    private void goBackOrExit() {
        if (webView.canGoBack()) {
            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            if (mWebBackForwardList.getCurrentIndex() > 0) {
                String historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex() - 1).getUrl();
                if (!historyUrl.contains(errorPageUrl))
                    webView.goBack();
                else {
                    if (mWebBackForwardList.getCurrentIndex() >= 2)
                        webView.goBackOrForward(-2);
                    else
                        exit();
                }
            } else
                exit();
            return;
        }
        exit();
    }
}
