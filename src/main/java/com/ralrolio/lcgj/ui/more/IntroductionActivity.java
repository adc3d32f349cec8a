/*
 * Shows an introduction page in a WebView. onCreate sets up the WebView, puts the app's version
 * name into the page URL and asks HttpHelper.checkConnection to report back to handler. The
 * handler loads the page through UrlBuilder.toServer when the reported Boolean is true, and loads
 * the bundled error page otherwise. The WebViewClient intercepts a flag URL to start a new check,
 * and it falls back to the error page on load errors. The page's title becomes the header text,
 * and both the back button and the back key end in exit().
 */
package com.ralrolio.lcgj.ui.more;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.HttpHelper;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.ui.BaseActivity;

public class IntroductionActivity extends BaseActivity implements View.OnClickListener{
	
	private WebView webView;
	private ImageButton backButton;
	private TextView titleView;
	private String url = "http://client.app.example/introduction_androidversion.html";
	private boolean loaded = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_introduction);
	    backButton = (ImageButton) findViewById(R.id.ib_left);  
	    titleView = (TextView)findViewById(R.id.tv_more_title);
	    backButton.setOnClickListener(this);
	    webView = (WebView) findViewById(R.id.webview);
	    initWebView();
	    String version = NetworkUtils.getVersionName(this);
	    // replaceAll replaces every match of "version". For example, with version "2.1" the file
	    // name "introduction_androidversion.html" becomes "introduction_android2.1.html".
	    url = url.replaceAll("version", version);
	    HttpHelper.checkConnection(handler, url);
	}
	
	private void loadPage(){
		if( webView!=null){
			webView.loadUrl(UrlBuilder.toServer(url));
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		// A zero color and zero alpha leave the WebView transparent, so the layout shows through.
		webView.setBackgroundColor(0);
		webView.getBackground().setAlpha(0);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(false);
		webSetting.setAppCacheEnabled(false);
		// LOAD_NO_CACHE fetches from the network each time rather than from the cache.
		webSetting.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setUseWideViewPort(true);
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setFocusable(true);
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new IntroWebViewClient());
	}
	
	/**
	 * This is a field initializer, so the handler exists before onCreate passes it to
	 * checkConnection, and it is bound to the thread that creates the activity.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// msg.obj must be a non-null Boolean, because it is unboxed here.
			loaded = (Boolean)msg.obj;
			if(loaded){
				loadPage();
			}else{
				webView.loadUrl("file:///android_asset/error_network.html");
			}
		}
	};
	
	private class IntroWebViewClient extends WebViewClient{
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			String flag = "file:///android_asset/flag=3";
			// Navigation to the flag URL re-runs the connection check against the activity's url
			// field. The parameter named url shadows that field, which is why the field is
			// qualified with IntroductionActivity.this.
			if (url != null && !url.equals("") && flag.equals(url)) {
				HttpHelper.checkConnection(handler,IntroductionActivity.this.url);
			}else{
				view.loadUrl(url);
			}
			// Returning true stops the WebView from loading on its own. Every other link is loaded
			// into this same view by the call above.
			return true;
		}
		
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			view.stopLoading();
			view.clearView();
			webView.clearView();
			// Any load error swaps the failed page for the bundled error page.
			webView.loadUrl("file:///android_asset/error_network.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onActivityResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	WebChromeClient chromeClient = new WebChromeClient(){
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The header shows whatever title the loaded page (or error page) reports.
			titleView.setText(title);
		}
	};
	
	public void onDestroy() {
		super.onDestroy();
		// Clearing the WebView and calling destroy() releases it once the activity is gone. It
		// must not be used after this.
		webView.removeAllViews();
		webView.clearFocus();
		webView.clearHistory();
		webView.destroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ib_left:
				closePage();
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( keyCode == KeyEvent.KEYCODE_BACK){
			closePage();
		}
		// Returns false for every key, so the event still reaches default handling. For the back
		// key, closePage has already run before that.
		return false;
	}
	
	private void closePage(){
		exit();
	}
}
