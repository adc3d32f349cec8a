/*
 * Browses a server page in a WebView that keeps in-page navigation, with a second WebView laid
 * over it to show the bundled network-error page. onCreate resolves the intent url through
 * UrlBuilder.toServer and loads it. MainWebViewClient follows http links in place and records the
 * latest one in url, which both sharing and retry use. When the network is down at page start, or
 * a load fails, the main view is hidden and the error page shown in the secondary view; its retry
 * link reloads url into the main view. The page title from the chrome client becomes both the
 * header text and the share title.
 */
package com.ralrolio.lcgj.ui.activityZone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.ralrolio.lcgj.utils.FileUtil;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.util.StatisticsHelper;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.share.ShareHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ActivityDiscoveryNext extends BaseActivity {
	
	private Button backButton;
	private TextView titleView;
	private WebView contentView;
	
	private String flag;
	private String module;
	/**
	 * Bundled asset page shown in secondaryView whenever the main page cannot load.
	 */
	private String errorPageUrl = "file:///android_asset/error_network.html";
	/**
	 * url starts as the intent value, is replaced by its server form in onCreate, then follows
	 * each http link the user opens.
	 */
	private String url,imageUrl;
	private Button shareButton;
	private WebView secondaryView;   //用于显示错误页面
	private boolean hasError = false;
	private String fallbackUrl;
	/**
	 * Set only from onReceivedTitle, so it stays null until a page reports a non-empty title.
	 */
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_discover_next);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		imageUrl = intent.getStringExtra("ImageUrl");
		flag = intent.getStringExtra("flag");
		module = intent.getStringExtra("module");
		
		initViews();
		
		// The resolved server url is stored back in url so the comparison in MainWebViewClient
		// matches the exact string that was loaded.
		url = UrlBuilder.toServer(url);
		contentView.loadUrl(url);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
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

	@SuppressLint("SetJavaScriptEnabled") private void initViews() {
		backButton           =(Button)  findViewById(R.id.activity_discovery_next_back);
		titleView            =(TextView)findViewById(R.id.activity_discovery_next_title);
		contentView          =(WebView) findViewById(R.id.webView);
		secondaryView        =(WebView) findViewById(R.id.webView1);
		
		shareButton=(Button) findViewById(R.id.share);

		contentView.setWebChromeClient(chromeClient );
		contentView.setWebViewClient(new MainWebViewClient());
		secondaryView.setWebViewClient(new SecondaryWebViewClient());
		// Downloads are handed to another app through FileDownloadListener instead of being
		// fetched by this WebView.
		contentView.setDownloadListener(new FileDownloadListener());
		// Only the main view is configured here; secondaryView keeps its default settings.
		configureWebView(contentView);

		backButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
		
	}
	
	WebChromeClient chromeClient=new WebChromeClient(){
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Null or empty titles are ignored, so the last good title stays in the header and is
			// used for sharing.
			if(title!=null&&!title.equals("")){
				ActivityDiscoveryNext.this.title = title;
				titleView.setText(title);
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		contentView.removeAllViews();
		contentView.clearFocus();
		contentView.clearHistory();
		contentView.destroy();
	}
	
	@SuppressLint("SetJavaScriptEnabled") private void configureWebView(WebView webview) {
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Zoom and the app cache are both turned off for the main view.
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the page history first and leaves only when there is none.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			goBackOrExit();
		}
		return false;
	}
	
	/**
	 * Shared by the back key and the header back button.
	 */
	private void goBackOrExit() {
		if(contentView.canGoBack()){
			contentView.goBack();
		}else{
			exit();
		}
	}
	private class MainWebViewClient extends WebViewClient {
		/**
		 * Returning true means the link was handled here. A link equal to the current url steps
		 * back instead of reloading. An http link loads in this view and becomes the new url, and
		 * the retry link reloads url. Anything else, including https, returns false, so the
		 * WebView loads it by itself.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean loadUrl = false;
			if(ActivityDiscoveryNext.this.url!=null&&url!=null&&url.equals(ActivityDiscoveryNext.this.url)){
				contentView.goBack();
				loadUrl = true;
			}
			else if(url!=null&&!url.equals("")){
				if(url.startsWith("http://")){
					view.loadUrl(url);
					loadUrl = true;
					ActivityDiscoveryNext.this.url = url;
				}else if("file:///android_asset/flag=3".equals(url)){
					fallbackUrl = errorPageUrl;
					view.loadUrl(ActivityDiscoveryNext.this.url);
					loadUrl = true;
				}
			}
			return loadUrl;
		}
		
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		};
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Checked at every page start. With no network, the main view is hidden and the error
			// page shown over it; otherwise the main view is shown again, which also removes an
			// earlier error overlay.
			if(!NetworkUtils.isNetworkAvailable(ActivityDiscoveryNext.this)){
				contentView.setVisibility(View.INVISIBLE);
				secondaryView.loadUrl(errorPageUrl);
				secondaryView.setVisibility(View.VISIBLE);
			}else{
				contentView.setVisibility(View.VISIBLE);
				secondaryView.setVisibility(View.INVISIBLE);
			}
			super.onPageStarted(view, url, favicon);
		};
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			contentView.setVisibility(View.INVISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Empties the secondary view's body before the error page loads into it, and records
			// the failure in hasError.
			String data = "";
			secondaryView.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
			secondaryView.loadUrl(errorPageUrl);
			secondaryView.setVisibility(View.VISIBLE);
			hasError = true;
		}
	}
	
	private class SecondaryWebViewClient extends WebViewClient{
		/**
		 * Inside the error page, the retry link reloads url into the main view only when the
		 * network is available, and any other link reloads the error page. Returning true stops
		 * every link from loading on its own.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if("file:///android_asset/flag=3".equals(url)){
				if(NetworkUtils.isNetworkAvailable(ActivityDiscoveryNext.this)){
					contentView.loadUrl(ActivityDiscoveryNext.this.url);
				}
			}
			else{
				view.loadUrl(errorPageUrl);
			}
			return true;
		}
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		};
		
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.activity_discovery_next_back:
				goBackOrExit();
				break;
			case R.id.share:
				if(imageUrl==null||imageUrl.equals("")){
					imageUrl=AppInfo.getShareImageUrl(ActivityDiscoveryNext.this);
					if(StringUtils.isEmpty(imageUrl)){
						imageUrl=AppInfo.DEFAULT_IMAGE_URL;
					}
				}
				// The current url, after any followed links, is what gets shared; no _share
				// variant is built here.
				String shareUrl = url;
				File file = FileUtil.getFile(imageUrl);
				if (file.exists()) {
					ShareHelper.share(ActivityDiscoveryNext.this, null, title, null, null, file.getPath(), shareUrl, null);
				} else {
					ShareHelper.share(ActivityDiscoveryNext.this, null, title, null, imageUrl,  null , shareUrl, null);
				}
				break;
			}
		}
	};
	
	/**
	 * Opens the download url with ACTION_VIEW so another app handles the file; the other download
	 * details are ignored.
	 */
	private class FileDownloadListener implements DownloadListener{

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri=Uri.parse(url);  
	        Intent intent=new Intent(Intent.ACTION_VIEW,uri);  
	        startActivity(intent);
		}
		
	}
}
