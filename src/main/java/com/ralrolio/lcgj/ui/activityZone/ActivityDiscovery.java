/*
 * Shows a server page named in the launching intent inside a WebView and lets the user share it or
 * leave. onCreate reads the extras, initViews wires the WebView and buttons, and loadPage resolves
 * the url through UrlBuilder.toServer. Any link tapped in the page opens in BrowserActivity
 * instead of loading in place. The one exception is the error page's retry link: it starts a
 * connectivity check whose result comes back through handler and either reloads the page or shows
 * the bundled network-error page. Lifecycle callbacks report page start and end to the analytics
 * helpers using the flag and module extras.
 */
package com.ralrolio.lcgj.ui.activityZone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.ralrolio.lcgj.util.HttpHelper;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.util.StatisticsHelper;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.share.ShareHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 精彩活动 
 */
public class ActivityDiscovery extends BaseActivity {
	
	private Button backButton;
	private Button closeButton;
	private TextView titleView;
	private WebView contentView;
	
	/**
	 * Url from the intent, resolved through UrlBuilder.toServer on every load and reused as the
	 * base of the share link.
	 */
	private String url;
	/**
	 * Image to share; when empty, the share click fills it in and keeps the value for later
	 * clicks.
	 */
	private String imageUrl;
	private Button shareButton;
	private String title;  //分享 用
	/**
	 * flag and module only label this screen in the StatisticsHelper page start and end calls.
	 */
	private String flag;
	private String module;
	
	/**
	 * Handles the back, close and share buttons; back and close both just exit.
	 */
	ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) { 
			switch (v.getId()) {
			case R.id.activity_discovery_back:
				exit();
				break;
			case R.id.browser_close:
				exit();
				break;
			case R.id.share:
				// Falls back from the intent image to the stored share image and then to the
				// default, so sharing always has an image url.
				if(imageUrl==null||imageUrl.equals("")){
					imageUrl=AppInfo.getShareImageUrl(ActivityDiscovery.this);
					if(StringUtils.isEmpty(imageUrl)){
						imageUrl=AppInfo.DEFAULT_IMAGE_URL;
					}
				}
				// Shares a variant page. For example, ".../event.html" becomes
				// ".../event_share.html"; a null or empty url is shared unchanged.
				String shareUrl = url;
				if(shareUrl!=null && !"".equals(shareUrl))
					shareUrl = shareUrl.replaceAll(".html", "_share.html");
				// A local file for the image is preferred and passed as a path; otherwise
				// ShareHelper gets the image url itself.
				File file = FileUtil.getFile(imageUrl);
				if (file.exists()) { 
					ShareHelper.share(ActivityDiscovery.this, null, title, null, null, file.getPath(), shareUrl, null);
				} else {
					ShareHelper.share(ActivityDiscovery.this, null, title, null, imageUrl,  null , shareUrl, null);
				}
				break;
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_discovery);
		Intent intent = getIntent();
		// Extra keys are case sensitive: the image comes from "ImageUrl", while the other keys are
		// lowercase.
		url = intent.getStringExtra("url");
		imageUrl = intent.getStringExtra("ImageUrl");
		title = intent.getStringExtra("title");
		flag = intent.getStringExtra("flag");
		module = intent.getStringExtra("module");
		
		// initViews must run first, because loadPage uses contentView, which initViews looks up.
		initViews();
		loadPage();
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
	
	private void loadPage() {
		contentView.loadUrl(UrlBuilder.toServer(url));
	}

	private void initViews() {
		backButton           =(Button)  findViewById(R.id.activity_discovery_back);
		closeButton           =(Button)  findViewById(R.id.browser_close);
		shareButton           =(Button)  findViewById(R.id.share);
		titleView            =(TextView)findViewById(R.id.activity_discovery_title);
		contentView          =(WebView) findViewById(R.id.activityDiscovery_content);

		// Colour 0 is fully transparent, so the layout background shows behind the page.
		contentView.setBackgroundColor(0);
		
		WebSettings webSettings = contentView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(true);
		// Cached pages are used when present, even if stale, and the network only on a miss; the
		// app cache is capped at 8 MB (8*1024*1024 bytes).
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAppCacheMaxSize(8*1024*1024);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		contentView.setWebChromeClient(chromeClient );
		contentView.setWebViewClient(new PageWebViewClient());
		
		backButton.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
	}
	
	WebChromeClient chromeClient=new WebChromeClient(){
    	@Override
    	public void onReceivedTitle(WebView view, String title) {
    		super.onReceivedTitle(view, title);
    	}
 
	};
	/**
	 * Receives the Boolean posted by HttpHelper.checkConnection: true reloads the activity url,
	 * false shows the bundled error page.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			boolean network = (Boolean)msg.obj;
			if (network) {
				loadPage();
			} else {
				contentView.loadUrl("file:///android_asset/error_network.html");
			}
		};
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is torn down after super.onDestroy, and destroy comes last because the view
		// cannot be used after it.
		contentView.removeAllViews();
		contentView.clearFocus();
		contentView.clearHistory();
		contentView.destroy();
	}
	private class PageWebViewClient extends WebViewClient{
		/**
		 * Returning true for every url keeps all navigation out of this WebView. Null or empty
		 * urls are ignored, the retry link rechecks the connection, and any other link opens
		 * BrowserActivity with this screen's title.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url!=null&&!url.equals("")){
				if("file:///android_asset/flag=3".equals(url)){
					// Checks the activity's own url, not the link, so a retry reloads the original
					// page.
					HttpHelper.checkConnection(handler, ActivityDiscovery.this.url);
				}
				else{
					Intent intent = new Intent();
					intent.setClass(ActivityDiscovery.this, BrowserActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("title", title);
					startActivity(intent);
				}
			}
			return true;
		}
		
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		};
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		};
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Stops the failed load and clears the view before showing the local error page, whose
			// retry link leads back through shouldOverrideUrlLoading.
			view.stopLoading();
			view.clearView();
			contentView.loadUrl("file:///android_asset/error_network.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
