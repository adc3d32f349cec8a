/*
 * Shows a ticket-grabbing event page for the logged-in member and shares it with a fixed message.
 * onCreate appends the member's card number and phone from LoginState to the intent url and asks
 * HttpHelper.checkUrl to probe it. The result comes back to handler, which loads the page on code
 * 200 and the bundled error page otherwise. Every http link and the error page's retry link go
 * through the same probe instead of loading directly. Going back skips the error page in the
 * history, and loadFailed keeps repeated failures from stacking extra error pages.
 */
package com.ralrolio.lcgj.ui.activityZone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.b.LoginState;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 电影抢票页
 *
 */
public class ActivityMovieTickets extends BaseActivity {
	private Button backButton;
	private Button shareButton;
	private TextView titleView;
	private WebView webView;
	private String errorUrl="file:///android_asset/error_network.html";
	private String url = null;
	private String imageUrl;
	private String title;
	/**
	 * Fixed text sent with every share, whatever page is showing.
	 */
	private String shareText="我在里程管家成功参与了“国航电影周 光与影的邂逅”活动，看免费大片，小伙伴们快来抢票，先到先得哟！";
	private String flag;
	private LoginState userInfo;
	private String memberNumber;
	/**
	 * True while the error page is showing; set on any failure and cleared only when a probe
	 * returns 200.
	 */
	private boolean loadFailed = false;
	private List<String> urlHistory = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_tickets);
		
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		imageUrl = intent.getStringExtra("ImageUrl");
		title = intent.getStringExtra("title");
		flag = getIntent().getStringExtra("flag");
		userInfo = LoginState.getInstance();
		// Both values are read once, at creation, from the LoginState instance.
		memberNumber=userInfo.cardNumber;
		this.initViews();
		// Example: url "/movie" with card 123 and phone 555 becomes
		// "/movie?memberNumber=123&mobile=555"; a null value is appended as the text "null".
		url=url+"?memberNumber="+memberNumber+"&mobile="+userInfo.phone;
		// Nothing loads until handler gets the probe result; until then the header shows the
		// loading string set in initViews.
		HttpHelper.checkUrl(handler, url);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticsHelper.onPageStart(this, flag, StatisticsHelper.DEFAULT_MODULE);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticsHelper.onPageEnd(this, flag, StatisticsHelper.DEFAULT_MODULE);
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown errors are caught and printed so they cannot break the destroy path.
		try {
			webView.removeAllViews();
			webView.clearFocus();
			webView.clearHistory();
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initViews(){
		backButton        = (Button)findViewById(R.id.back);
		titleView         = (TextView)findViewById(R.id.title);
		shareButton      =(Button) findViewById(R.id.share);
		webView          = (WebView) findViewById(R.id.webView);
		configureWebView(webView);
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new PageWebViewClient());
		backButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
		titleView.setText(getResources().getString(R.string.loading));
	}
	
	@SuppressLint("SetJavaScriptEnabled") private void configureWebView(WebView webview){
		webview.setBackgroundColor(0);
		// The background drawable is also made fully transparent so the layout shows through.
		webview.getBackground().setAlpha(0);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	}
	
	ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.share:
				if(imageUrl==null||imageUrl.equals("")){
					imageUrl=AppInfo.getShareImageUrl(ActivityMovieTickets.this);
					if(StringUtils.isEmpty(imageUrl)){
						imageUrl=AppInfo.DEFAULT_IMAGE_URL;
					}
				}
				// Sharing always points to this fixed link, not to the current page url.
				String shareUrl = "http://t.cn/RzzRRyB";
				File file = FileUtil.getFile(imageUrl);
				if(file.exists()){
					ShareHelper.share(ActivityMovieTickets.this, null, title, shareText, null, file.getPath(), shareUrl, null);
				}else{
					ShareHelper.share(ActivityMovieTickets.this, null, title, shareText, imageUrl,null, shareUrl, null);
				}
				break;
			case R.id.back:
				goBackOrExit();
				break;
			}
		}
	};
	
	WebChromeClient chromeClient=new WebChromeClient(){
    	@Override
    	public void onProgressChanged(WebView view, int newProgress) {
    		super.onProgressChanged(view, newProgress);
    	}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The header follows each page's title, even an empty one.
			titleView.setText(title);
		}
	};
	Handler handler=new Handler(){
		// msg.what carries the probe status and msg.obj the url that was probed. On 200 the url is
		// resolved through UrlBuilder.toServer and loaded. Any other status shows the error page,
		// but only if it is not already showing, so a 404 followed by a 500 adds one history
		// entry.
		public void handleMessage(android.os.Message msg) {
			String url=(String)msg.obj;
			if(msg.what==200){
				webView.loadUrl(UrlBuilder.toServer(url));
				loadFailed = false;
			}
			else if(msg.what==404&&!loadFailed){
				webView.loadUrl(errorUrl);
				loadFailed = true;
			}
			else{
				if(!loadFailed){
					webView.loadUrl(errorUrl);
					loadFailed = true;
				}
			}
		};
	};
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			goBackOrExit();
		}
		return false;
	}
    
    /**
     * Steps back over the error page. If the previous entry is the error page, it goes back two
     * entries, or exits when there are fewer than two. Example: history [A, error, B] at index 2
     * goes to A at index 0; [error, B] at index 1 exits.
     */
    private void goBackOrExit(){
    	if(webView.canGoBack()){
     	   WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
     	   if (mWebBackForwardList.getCurrentIndex() > 0) {
     		  String historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex()-1).getUrl();
     		  // skip the error page when going back
     		  if(!historyUrl.contains(errorUrl)){
     			  webView.goBack();
     		  }else{
     			  if(mWebBackForwardList.getCurrentIndex()>=2){
     				webView.goBackOrForward(-2);
     			  }else{
     				  exit();
     			  }
     		  }
     	   }else{
     		   exit();
     	   }
		}else{
			exit();
		}
    }
    
    private class PageWebViewClient extends WebViewClient{
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean loadUrl = false;
			// A retry from the error page re-probes the stored url, and an http link becomes the
			// new url and is probed first. Both return true so the WebView never loads them
			// itself; other schemes return false and load directly.
			if("file:///android_asset/flag=3".equals(url)){
				HttpHelper.checkUrl(handler, ActivityMovieTickets.this.url);
				loadUrl = true;
			}else if(url!=null&&url.startsWith("http://")){
				ActivityMovieTickets.this.url = url;
				HttpHelper.checkUrl(handler, ActivityMovieTickets.this.url);
				loadUrl = true;
			}
			return loadUrl;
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
			// Blanks the page body and loads the error page. loadFailed is set here too, so a
			// later non-200 probe result will not load a second error page.
			super.onReceivedError(view, errorCode, description, failingUrl);
			String data = "";
			view.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
			webView.loadUrl(errorUrl);
			loadFailed = true;
		}
	}
}
