package com.ralrolio.lcgj.view.ca;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.ralrolio.lcgj.utils.ShareUtil;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AddAirCardActivity;
import com.ralrolio.lcgj.view.BindingMobileActivity;
import com.ralrolio.lcgj.view.LoginActivity;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class FillBrowserActivity extends BaseActivity{
	
	private WebView webView;
	private String url;
	private PtrClassicFrameLayout ptrLayout;
	private TextView titleView;
	
	/**
	 * Only the title bar's back image is wired to this listener, so the switch has a single case.
	 */
	ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				goBack();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		// A saved URL is read first and blocks the intent extra below, so after recreation the
		// last visited page reloads instead of the launch page.
		if(savedInstanceState!=null){
			url = savedInstanceState.getString("url");
		}
		
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle!=null && savedInstanceState==null) {
			url = bundle.getString("url");
		}
		
		if (url!=null) {
			boolean isHttp = url.startsWith("http");
			if(!isHttp){
				url = "http://"+url;
			}
		}

		setContentView(R.layout.fill_browser);
		initView();
		initPtrFrame();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initView(){
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		
		titleView = (TextView) findViewById(R.id.title_center_text);
		// Caps the title at about ten ems and ends longer page titles with an ellipsis.
		titleView.setMaxEms(10);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mBtnLeft.setVisibility(View.VISIBLE);
		
		titleView.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(clickListener);
	}
	
	private void initPtrFrame() {
		webView = (WebView) findViewById(R.id.webview);

		ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		final MaterialHeader header = new MaterialHeader(this);
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0, DensityUtils.dp2px(this,15), 0, DensityUtils.dp2px(this,10));
		header.setPtrFrameLayout(ptrLayout);
		ptrLayout.disableWhenHorizontalMove(true);
		// The header stays visible at least 500 ms even when the page reports progress sooner.
		ptrLayout.setLoadingMinTime(500);
		ptrLayout.setDurationToCloseHeader(500);
		ptrLayout.setHeaderView(header);
		ptrLayout.addPtrUIHandler(header);
		ptrLayout.setPtrHandler(new PtrRefreshHandler());
		// The first page load happens here: autoRefresh triggers PtrRefreshHandler.onRefreshBegin,
		// which calls loadPageUrl. The 100 ms delay also lets initWebSettings below install the
		// clients and script bridge before that load starts.
		ptrLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrLayout.autoRefresh();
			}
		}, 100);

		initWebSettings(webView);
	}
	
	private void loadPageUrl() {
		// Every load, including each pull-to-refresh, starts again from the current url field, not
		// from WebView's own reload.
		webView.loadUrl(UrlBuilder.toServer(url));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Stores the page currently tracked in url so onCreate can restore it before reading the
		// intent.
		savedInstanceState.putString("url", url);
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	@SuppressWarnings("deprecation")
	private void initWebSettings(WebView webView){

		webView.setWebChromeClient(chromeClient) ;
		webView.setDownloadListener(new FileDownloadListener()); 
		webView.setWebViewClient(new BrowserWebViewClient());
		WebSettings settings = webView.getSettings();
		
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);  
		settings.setBuiltInZoomControls(true); 
		settings.setDisplayZoomControls(false);
		settings.setAppCacheEnabled(false);
		// Script may open windows on its own.
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAppCacheEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true); 
		settings.setLoadWithOverviewMode(true); 
		// Registers this activity as the script object "myjs", making every @JavascriptInterface
		// method below reachable from the loaded page.
		webView.addJavascriptInterface(this, "myjs");
	}
	
	public void goBack(){
		// Back first walks the WebView's history and only leaves through exit() once there is no
		// earlier page.
		if(webView.canGoBack()){
			webView.goBack();
		} else {
			exit();
		}
	}
	
	public void reload(){
		// With no network nothing happens, so the current, possibly blanked, page stays as it is.
		if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
			webView.reload();
			webView.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views, focus and history are cleared before destroy(), which must come last
		// because the WebView is unusable afterwards.
		webView.removeAllViews();
		webView.clearFocus();
		webView.clearHistory();
		webView.destroy();
	}
	
	//获取用户信息
	@JavascriptInterface
	public String getUserinfo(){
		// Returns "type,id": a logged-in account of type "1" gives "1,<mobile>", any other type
		// gives "2,<cardId>". It returns "" when not logged in or when either part is empty.
		String accountType = "";
		String accountId = "";
		LCGJApplication app = (LCGJApplication)getApplication();
		if (app != null&&app.isLogin()) {
			if (app.getAccountType().equals("1")) {
				accountId = app.getMobile();
				accountType = "1";
			}else{
				accountId = app.getCardId();
				accountType = "2";
			}
		}
		if(StringUtils.isEmpty(accountType)||StringUtils.isEmpty(accountId)){
			return "";
		}else{
			return accountType+","+accountId;
		}
	}
	
	//关闭
	@JavascriptInterface
	public void close(){
		exit();
	}
	
	//微信分享
	@JavascriptInterface
	public void wechat(String data){
		String url = "";
		String title = "";
		String content ="";
		String img = "";
		if(!StringUtils.isEmpty(data)){
			try {
				 // Keys are read in order; a missing key throws, so only the keys read before it
				 // keep their values, the rest stay "", and the share still runs.
				 JSONObject json=new JSONObject(data);
				 title = json.getString("title");
				 content = json.getString("content");
				 img = json.getString("img");
				 url = json.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final ShareUtil shareUtil = new ShareUtil(FillBrowserActivity.this);
			shareUtil.shareToWechat(title, content, img, url);
		}
	}
	
	//朋友圈分享
	@JavascriptInterface
	public void shareFriends(String data){
		String url = "";
		String title = "";
		String img = "";
		if(!StringUtils.isEmpty(data)){
			try {
				JSONObject json=new JSONObject(data);
				title = json.getString("title");
				img = json.getString("img");
				url = json.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Falls back to a fixed shared icon when the page gives no image.
			if(StringUtils.isEmpty(img)){
				img = "http://static.example/common/share_icon.png";
			}
			final ShareUtil shareUtil = new ShareUtil(FillBrowserActivity.this);
			shareUtil.shareToWechatMoments(title, img, url);
		}
	}
	
	//QQ分享
	@JavascriptInterface
	public void share_QQ(String data){
		String url = "";
		String title = "";
		String content ="";
		String img = "";
		if(!StringUtils.isEmpty(data)){
			try {
				 JSONObject json=new JSONObject(data);
				 title = json.getString("title");
				 content = json.getString("content");
				 img = json.getString("img");
				 url = json.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final ShareUtil shareUtil = new ShareUtil(FillBrowserActivity.this);
			shareUtil.shareToQq(title, content, img, url);
		}
	}
	
	//新浪微博分享
	@JavascriptInterface
	public void shareWeibo(String data){
		String url = "";
		String title = "";
		String img = "";
		if(!StringUtils.isEmpty(data)){
			try {
				JSONObject json=new JSONObject(data);
				title = json.getString("title");
				img = json.getString("img");
				url = json.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(StringUtils.isEmpty(img)){
				img = "http://static.example/common/share_icon.png";
			}
			final ShareUtil shareUtil = new ShareUtil(FillBrowserActivity.this);
			// This channel gets no separate link, so the URL is appended straight to the title
			// text.
			shareUtil.shareToSinaWeibo(title+url,img);
		}
	}
	
	
	//分享h5
    @JavascriptInterface
    public void share(String data){
    	if(!StringUtils.isEmpty(data)){
    		try {
    			JSONObject jsonObject = new JSONObject(data);
    			// Unlike the other share methods, any missing key or non-string value aborts
    			// through the catch below and no dialog is shown.
    			String title = (String) jsonObject.get("title");
    			String content = (String) jsonObject.get("extension");
    			String url = (String) jsonObject.get("url");
    			String img = (String) jsonObject.get("img");
    			
    			// An empty link falls back to the page currently shown.
    			if (StringUtils.isEmpty(url)) {
       	          url = this.url;
    			}
    	        
    			if (StringUtils.isEmpty(img)) {
    				img = "http://static.example/common/share_icon.png";
    			}
    			
    			// The same title, content, link and image are set for all four channels the dialog
    			// offers.
    			ProtocoShareResources psr = new ProtocoShareResources();
    	        psr.setQq(psr.getResource(title, content, url, img));
    	        psr.setWechat(psr.getResource(title, content, url, img));
    	        psr.setWechatmoments(psr.getResource(title, content, url, img));
    	        psr.setWeibo(psr.getResource(title, content, url, img));
    	        
  			
  				// The dialog must be built on the main thread, since this method runs on the
  				// WebView's script thread.
  				runOnUiThread(new Runnable() {
  					@Override
  					public void run() {
  						ShareDialog shareDialog = new ShareDialog(FillBrowserActivity.this, psr);
  						shareDialog.show();
  					}
  				});
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    //自定义渠道分享
    @JavascriptInterface
    public void shareChoose(String data){
    	if(!StringUtils.isEmpty(data)){
    		// The page supplies a separate resource per channel; a null parse result means nothing
    		// is shown.
    		ProtocoShareResources psrResulte = JsonParser.parse(data, ProtocoShareResources.class);
            if (psrResulte!=null) {
            	// Each channel left without a link shares the current page instead, so only the
            	// channels given a link keep it.
            	if (StringUtils.isEmpty(psrResulte.getQq().getUrl())) {
              	  psrResulte.getQq().setUrl(this.url);
				}
              	if (StringUtils.isEmpty(psrResulte.getSms().getUrl())) {
              	   psrResulte.getSms().setUrl(this.url);
				}
              	if (StringUtils.isEmpty(psrResulte.getWechatmoments().getUrl())) {
              	   psrResulte.getWechatmoments().setUrl(this.url);
				}
              	if (StringUtils.isEmpty(psrResulte.getWechat().getUrl())) {
              	   psrResulte.getWechat().setUrl(this.url);
				}
              	if (StringUtils.isEmpty(psrResulte.getWeibo().getUrl())) {
              	   psrResulte.getWeibo().setUrl(this.url);
				}
  				runOnUiThread(new Runnable() {
  					@Override
  					public void run() {
  						ShareDialog ShareDialog = new ShareDialog(FillBrowserActivity.this,psrResulte);
  						ShareDialog.show();
  					}
  				});
			}
    	}
    }
    
    //登录状态
    @JavascriptInterface
    public void login(){
        // Code 1 makes the handler open the login screen, but only when no user is logged in.
        Message msg1 = new Message();
        msg1.what = 1; 
        handler.sendMessage(msg1);
    }
    
    //登录类型
    @JavascriptInterface
    public  int loginType(){
    	// Returns 0 for a logged-out user or an unknown type, otherwise 1 or 2. Unlike
    	// getUserinfo, a type other than "1" or "2" is not reported as 2.
    	int loginType = 0;
    	LCGJApplication app = (LCGJApplication)getApplication();
		if (app != null&&app.isLogin()) {
			if (app.getAccountType().equals("1")) {
				loginType =1;
			}else if(app.getAccountType().equals("2")){
				loginType = 2;
			}
		}
		return loginType;
    }
    

    //跳转绑定手机号
    @JavascriptInterface
    public void bindingMobile(){
        // Code 2 opens mobile binding, but only for a logged-in account whose type is not "1".
        Message msg2 = new Message();
        msg2.what = 2; 
        handler.sendMessage(msg2);
    }
    
    //跳转添加空卡页面
    @JavascriptInterface
    public void addAirCard(){
        // Code 3 always opens the add-card screen, logged in or not.
        Message msg3 = new Message();
        msg3.what = 3; 
        handler.sendMessage(msg3);
    }
    
    //刷新界面
    @JavascriptInterface
    public void refresh(){
        // Code 4 reloads the page on the main thread, subject to the network check in reload.
        handler.sendEmptyMessage(4);
    }
	
	/**
	 * Created with the activity, so it runs on the main thread and is where script calls start
	 * activities; unknown codes are ignored.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				LCGJApplication app = (LCGJApplication)getApplication();
				if (app == null||!app.isLogin()) {
					showActivity(FillBrowserActivity.this,LoginActivity.class);
					overridePendingTransition(R.anim.in_to_top,R.anim.to_static);
				}
			}else if(msg.what == 2){
				LCGJApplication app = (LCGJApplication)getApplication();
				if (app != null&&app.isLogin()) {
					// Type "1" accounts already use a mobile number, so only other types are sent
					// to binding.
					if (!app.getAccountType().equals("1")) {
					  showActivity(FillBrowserActivity.this,BindingMobileActivity.class);
					  overridePendingTransition(R.anim.in_to_top,R.anim.to_static);
					}
				}	
			}else if(msg.what == 3){
				showActivity(FillBrowserActivity.this, AddAirCardActivity.class);
				overridePendingTransition(R.anim.in_to_top,R.anim.to_static);
			}else if(msg.what == 4){
				reload();
			}
		}  
    };
    
	
	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The refresh header closes once the page reaches 90 percent, before it fully finishes
			// loading.
			if(newProgress>=90){
			  ptrLayout.refreshComplete();
			}
		}
		     
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// The page title replaces the title bar text as soon as it arrives; onPageFinished
			// sets it again when it is non-empty.
			titleView.setText(title);
		}
	};
	
	/**
     * 文件下载监听，系统调用下载外部浏览器下载
     */
    private class FileDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not handled in the WebView; the URL goes to whatever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
	
	class PtrRefreshHandler implements PtrHandler {

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			loadPageUrl();
		}

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Uses the WebView rather than the content view passed in, so a pull starts only when
			// the page cannot scroll further up.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
		}
	}
	
	private class BrowserWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
      
             // Checks run in order: any URL containing "tel:" goes to the dialer and any
             // containing "mailto:" to a mail app. Otherwise a URL whose host differs from the
             // current page's server URL opens outside, and only a same-host URL stays in the
             // WebView.
             if(url != null){
        	 if (url.contains("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)) ;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                FillBrowserActivity.this.startActivity(intent);
                return true;
              }else if(url.contains("mailto:")){
              	 Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                 sendIntent.setData(Uri.parse(url));
                 try {
                     FillBrowserActivity.this.startActivity(sendIntent);
                 } catch (ActivityNotFoundException e) {
                     // No app can handle the link; stay on the current page.
                 }
                 return true;
              }else if(!Uri.parse(UrlBuilder.toServer(FillBrowserActivity.this.url)).getHost().equalsIgnoreCase(Uri.parse(url).getHost())){
                 // another host's page opens outside, out of the script bridge's reach
                 try {
                     FillBrowserActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                 } catch (ActivityNotFoundException e) {
                     // No app can handle the link; stay on the current page.
                 }
                 return true;
              }
            }
            
            // Returning false lets the WebView load a same-host link itself. Recording it first
            // makes it the base for later host checks and share fallbacks.
            FillBrowserActivity.this.url = url;
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // getUrl reflects any redirects, so the tracked url ends up as the page actually
            // shown.
            if (view.getUrl() != null && !view.getUrl().equals("")) {
              FillBrowserActivity.this.url = view.getUrl();
            }
            if (!StringUtils.isEmpty(view.getTitle())) {
  			    titleView.setText(view.getTitle());
  			}
            
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // On a load error the body is replaced with a single space, hiding the error page, and
            // a no-network toast is shown; pulling down or the page's refresh call can load it
            // again.
            String data = " ";
    		view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
    		ToastUtil.showToast(FillBrowserActivity.this, R.string.text_no_net);
        }
    }

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so it walks the web history first and leaves only
		// through goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
