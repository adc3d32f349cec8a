/*
 * Shows a merchant detail page from the intent's url in a WebView, with a title bar and share,
 * back and close buttons. The page's own title replaces the bar text when the page supplies one.
 * BrandWebViewClient sends tel and mailto links to other apps and turns a special asset address
 * into a connectivity check whose Boolean reply reaches handler. It lets every other link load in
 * place and records it in url, so sharing and reloading use the page now shown. Load errors switch
 * to a bundled error page.
 */
package com.ralrolio.lcgj.ui.brandDetail;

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
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.share.ShareHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class BrandWeb extends BaseActivity implements View.OnClickListener{
	private Button backButton;
	private Button closeButton;
	private TextView titleView;
	private WebView webView;
	private String url;
	private String imageUrl;
	private Button shareButton;

	WebChromeClient chromeClient = new WebChromeClient() {
		public void onProgressChanged(WebView view, int newProgress) {
	 		super.onProgressChanged(view, newProgress);
		}

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (title != null && !title.equals("")) {
				titleView.setText(title);
			}
		}
	};
	/**
	 * Expects a Boolean in msg.obj from the connectivity check: true reloads the recorded url, and
	 * false shows the bundled error page again.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			boolean res = (Boolean) msg.obj;
			if (res) {
				loadPage();
			} else {
				webView.loadUrl("file:///android_asset/error_network.html");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery);
		
		Intent intent=getIntent();
		url = intent.getStringExtra("url");
		imageUrl = intent.getStringExtra("ImageUrl");
		initViews();
		loadPage();
	}

	@Override
	protected void onResume() {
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

	private void loadPage() {
		// The stored url passes through UrlBuilder.toServer before loading, both at start and
		// after a successful check.
		webView.loadUrl(UrlBuilder.toServer(url));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		backButton = (Button) findViewById(R.id.activity_discovery_back);
		closeButton = (Button) findViewById(R.id.browser_close);
		
		titleView = (TextView) findViewById(R.id.activity_discovery_title);
		webView = (WebView) findViewById(R.id.activityDiscovery_content);
		shareButton = (Button) findViewById(R.id.share);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setAppCacheEnabled(true);
		// The cached copy is used whenever one exists, and the network only otherwise. The app
		// cache is capped at 1024*1024*8 = 8388608 bytes.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setAppCacheMaxSize(1024*1024*8);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new BrandWebViewClient());
		// Downloads are not handled inside the WebView; the download URL goes to whatever app can
		// view it.
		webView.setDownloadListener(new DownloadHandler());
		
		titleView.setText("商户详情");
		//绑定事件监听
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		// The WebView is torn down after super.onDestroy: child views, focus and history are
		// cleared before destroy.
		super.onDestroy();
		webView.removeAllViews();
		webView.clearFocus();
		webView.clearHistory();
		webView.destroy();
	}

	private class DownloadHandler implements DownloadListener {
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
			case R.id.share:
				// When no image came with the intent, the share image falls back to AppInfo's
				// stored URL and then to the default.
				if(imageUrl == null || imageUrl.equals("")){
					imageUrl = AppInfo.getShareImageUrl(this);
					if(StringUtils.isEmpty(imageUrl)){
						imageUrl = AppInfo.DEFAULT_IMAGE_URL;
					}
				}
				String shareUrl = url;
				File savePath = FileUtil.getFile(imageUrl);
				// A local copy of the image is shared by path when it exists; otherwise the remote
				// URL is passed.
				if (savePath.exists()) {
					ShareHelper.share(this,null,titleView.getText().toString(),null,null,savePath.getPath(),shareUrl,null);
				} else {
					ShareHelper.share(this,null,titleView.getText().toString(),null,imageUrl,null,shareUrl,null);
				}
				break;
			case R.id.browser_close://关
			    exit();
				break;
			case R.id.activity_discovery_back:
				exit();
				break;
			
		}
	}

	private class BrandWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				// Matching uses contains, so tel: or mailto: anywhere in the address selects these
				// branches. Returning true for them keeps the WebView on the current page.
				if (url.contains("tel:")) {
					Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					// NEW_TASK is set on the dial intent only. The mailto intent is sent without
					// it, and a missing mail app is caught.
					phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(phone);
				} else if (url.contains("mailto:")) {
					Intent mail = new Intent(Intent.ACTION_SENDTO);
					mail.setData(Uri.parse(url));
					try {
						startActivity(mail);
					} catch (ActivityNotFoundException e) {
						// No app can handle the link; stay on the current page.
					}
				}else if ("file:///android_asset/flag=3".equals(url)) {
					HttpHelper.checkConnection(handler, BrandWeb.this.url);
				}else{
					// Returning false lets the WebView load the link itself. Recording it means
					// share and the retry check use this page.
					BrandWeb.this.url = url;
					return false;
				}
				return true;
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Pages without a title fall back to the brand detail string.
			if (view.getTitle() == null || view.getTitle().equals("")) {
				titleView.setText(getResources().getString(R.string.brand_detail));
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The failed page is stopped and cleared before the local error page is loaded.
			view.stopLoading();
			view.clearView();
			webView.loadUrl("file:///android_asset/error_network.html");
			super.onReceivedError(view, errorCode, description, failingUrl);

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen through exit() rather than stepping back through the WebView
		// history. False is returned for every key without calling super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exit();
		}
		return false;
	}

}
