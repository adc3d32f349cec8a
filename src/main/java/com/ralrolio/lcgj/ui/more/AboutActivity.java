/*
 * Shows a server page in one WebView and keeps a local error page ready in a second one. The
 * caller supplies the "title" and "url" extras, and the url is passed through UrlBuilder.toServer
 * before loading. ContentWebViewClient controls navigation and sets loadError on failure. After
 * every finished page, messageHandler waits and then shows either the content view or the error
 * view. The error page asks for a retry by navigating to a fixed asset URL, which reloads the
 * content once the network is available. The back button and the back key both step back through
 * the content history or close the screen.
 */
package com.ralrolio.lcgj.ui.more;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private WebView contentWebView, errorWebView;
	private ImageButton backButton;
	private TextView titleText;
	/**
	 * url starts as the raw extra and is replaced by each link the content view follows;
	 * errorPageUrl is the bundled page shown on failure.
	 */
	private String url, title, errorPageUrl = "file:///android_asset/error_network.html";
	/**
	 * Set by a content load error; cleared by a retry from the error page or by going back.
	 */
	private boolean loadError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		backButton = (ImageButton) findViewById(R.id.ib_left);
		backButton.setOnClickListener(this);
		Intent intent = this.getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_more_title);
		contentWebView = (WebView) findViewById(R.id.webView);
		errorWebView = (WebView) findViewById(R.id.webView_error);
		setupWebView(contentWebView);
		// Makes both WebViews transparent so the layout behind them shows through.
		contentWebView.setBackgroundColor(0); // 设置背景色
		contentWebView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
		errorWebView.setBackgroundColor(0); // 设置背景色
		errorWebView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
		contentWebView.setWebChromeClient(chromeClient);
		contentWebView.setWebViewClient(new ContentWebViewClient());
		contentWebView.setDownloadListener(new ExternalDownloadListener());
		errorWebView.setWebViewClient(new ErrorWebViewClient());
		// The error page is loaded up front so it is ready as soon as a content load fails.
		errorWebView.loadUrl(errorPageUrl);
		contentWebView.loadUrl(UrlBuilder.toServer(url));
		titleText.setText(title);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void setupWebView(WebView webView) {

		// 将本类注入到Html中，并且引用名称为"javatojs"，那么在页面直接使用。
		webView.addJavascriptInterface(this, "javatojs");
		WebSettings settings = webView.getSettings();
		// No caching, so every visit fetches the page from the server again.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		// The wide viewport together with overview mode fits the page to the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSaveFormData(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		settings.setAppCacheEnabled(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both WebViews are emptied, cleared and destroyed when the activity goes away.
		contentWebView.removeAllViews();
		contentWebView.clearFocus();
		contentWebView.clearHistory();
		contentWebView.destroy();

		errorWebView.removeAllViews();
		errorWebView.clearFocus();
		errorWebView.clearHistory();
		errorWebView.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
    }

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	/********************
	 * javascript 调用
	 * **************************************************************************
	 * *******************************
	 */
	@JavascriptInterface
	public String getClientVersion() {
		return getAppVersion();
	}

	private String getAppVersion() {
		return NetworkUtils.getVersionName(this);
	}

	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The content view becomes clickable only once loading reaches 100 percent.
			if (newProgress == 100) {
				contentWebView.setClickable(true);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String arg1) {
			super.onReceivedTitle(view, arg1);
		}
	};

	private class ContentWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link to the page currently recorded in url acts as back: it steps back in history,
			// or closes the screen when there is no history. A null url never matches.
			if (AboutActivity.this.url != null && url != null && url.equals(AboutActivity.this.url)) {
				if (view.canGoBack())
					view.goBack();
				else
					exit();
			} else {
				if (url != null) {
					// A substring test, so any link containing "tel:" opens the dialer and any
					// link containing "mailto:" opens a mail app. Without a mail app, the
					// ActivityNotFoundException is caught and the page stays as it is.
					if (url.contains("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else if (url.contains("mailto:")) {
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse(url));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No app can handle the link; stay on the current page.
						}
					} else {
						view.loadUrl(url);
						// Recording the followed link means a later link back to the same address
						// is handled as a back action.
						AboutActivity.this.url = url;
					}
				}
            }
			
			// Always true, so the WebView never navigates by itself; every link goes through the
			// branches above.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Any pending reveal is dropped and a new one is scheduled 800 ms later, so several
            // finishes in quick succession lead to a single reveal.
            messageHandler.removeMessages(-1);
            messageHandler.sendEmptyMessageDelayed(-1, 800l);
        }

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Hides the content view and flags the error, so the next reveal shows the error view
            // instead.
            view.setVisibility(View.INVISIBLE);
            loadError = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }
	/**
	 * what -1 is the delayed reveal after a page finish; any other what, in practice -2, hides the
	 * error view.
	 */
	Handler messageHandler = new Handler() {


        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == -1) {
                if(!loadError) {
                    // With no error, the content view is shown and the error view is hidden 500 ms
                    // later. For example, a page that finishes at time t shows its content at
                    // t+800 ms and hides the error view at t+1300 ms.
                    messageHandler.removeMessages(-2);
                    messageHandler.sendEmptyMessageDelayed(-2, 500l);
                    contentWebView.setVisibility(View.VISIBLE);
                } else {
                    errorWebView.setVisibility(View.VISIBLE);
                }
            } else {
                errorWebView.setVisibility(View.GONE);
            }
        }
    };

    private class ErrorWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 错误页请求重新加载且网络可用时刷新内容页
            if ("file:///android_asset/flag=3".equals(url) && NetworkUtils.isNetworkAvailable(AboutActivity.this)) {
                loadError = false;
                contentWebView.reload();
            }
            // Always true, so the error view stays on its own page.
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }
    }

	/**
	 * External Downloader download
	 */
	private class ExternalDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handed to whichever app handles an ACTION_VIEW intent for the URL.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left: {
			goBackOrExit();
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the same path as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackOrExit();
			return false;
		}
		return false;
	}

	private void goBackOrExit() {
		if (contentWebView.canGoBack()) {
            // Clears the flag before going back so the page reached can be revealed as content.
            loadError = false;
			contentWebView.goBack();
		} else {
			exit();
		}
	}
}
