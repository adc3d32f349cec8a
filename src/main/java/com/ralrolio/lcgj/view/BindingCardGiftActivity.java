/*
 * Hosts a web page for a card-binding gift campaign in a WebView and connects it to the app's
 * login, phone-binding, card-adding and sharing screens. The page calls back through the
 * JavaScript bridge named "myjs". Calls that must touch the UI are routed through runOnUiThread or
 * the handler's message codes 1 to 3. currentUrl is the shared state: it is built in onCreate,
 * updated on each same-host navigation, page finish, binding result and successful share, and
 * saved across recreation. It is read by loadPage and by the host check that decides which links
 * stay inside the WebView.
 */
package com.ralrolio.lcgj.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocoShareResources;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.ConfirmDialog;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.ralrolio.lcgj.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定卡有礼界面
 *
 */
public class BindingCardGiftActivity extends BaseActivity implements
		Handler.Callback, View.OnLongClickListener {

	private WebView webView;
	private LinearLayout errorView;
	private TextView titleText;
	
	/**
	 * Last known page address; loadPage passes it through UrlBuilder.toServer before loading, and
	 * the host check in shouldOverrideUrlLoading compares against that result.
	 */
	private String currentUrl;
	
	private String airId;
	private String cardNo;
	/**
	 * Set once a share succeeds; from then on the close button exits directly instead of stepping
	 * back through the page history.
	 */
	private boolean shareSucceeded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Saved state is read before super.onCreate and wins over the intent extras, so a
		// recreated activity does not append airId to the URL a second time.
		if (savedInstanceState != null) {
			currentUrl = savedInstanceState.getString("url");
			airId = savedInstanceState.getString("airId");
			cardNo = savedInstanceState.getString("cardNo");

		}
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Only a fresh start takes the extras and adds airId as a query parameter to the incoming
		// URL.
		if (bundle != null && savedInstanceState == null) {		
			currentUrl = bundle.getString("url");
			airId = bundle.getString("airId");
			cardNo = bundle.getString("cardNo");

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("airId", airId);
			
			currentUrl = UrlBuilder.buildUrl(currentUrl, params);

		}
		
		
		setContentView(R.layout.binding_card_gift);
		
		initTitleBar();
		
		initViews();
		
		loadPage();		
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); 

	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	};

	private void initTitleBar() {
		TextView mBtnLeft;
		ImageView mBtnRight;

		mBtnLeft = (TextView) findViewById(R.id.btn_left_text);
		mBtnRight = (ImageView) findViewById(R.id.btn_right_img);
		titleText = (TextView) findViewById(R.id.title_center_text);
		// Caps the title at ten ems with a trailing ellipsis, because onReceivedTitle and
		// onPageFinished put arbitrary page titles here.
		titleText.setMaxEms(10);
		titleText.setEllipsize(TextUtils.TruncateAt.END);

		mBtnLeft.setText(getResources().getString(R.string.close));
		mBtnLeft.setTextColor(getResources().getColor(R.color.text_orange));
		mBtnRight.setBackgroundResource(R.mipmap.logo53);

		mBtnLeft.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		// The right logo button is configured and wired to the listener but kept hidden; the
		// listener's switch has no case for its id.
		mBtnRight.setVisibility(View.GONE);
		mBtnLeft.setOnClickListener(clickListener);
		mBtnRight.setOnClickListener(clickListener);
	}


	private void initViews() {
	
		webView = (WebView) findViewById(R.id.webview);
		errorView =(LinearLayout)findViewById(R.id.error);
		
		configureWebView(webView);
		
		errorView.setOnClickListener(clickListener);
		
		
	}
	
	
	
	private void loadPage() {
		webView.loadUrl(UrlBuilder.toServer(currentUrl));

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", currentUrl);
		outState.putString("airId", airId);
		outState.putString("cardNo", cardNo);
	}


	/**
	 * JavaScript must be on for the bridge and page scripts. LOAD_NO_CACHE with app cache off
	 * makes every load hit the network, while DOM storage and the database stay enabled for the
	 * page's own state.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView) {
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(new ExternalDownloadListener());
		webView.setOnLongClickListener(this);
		webView.setWebViewClient(new CustomWebViewClient());
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setAppCacheEnabled(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAppCacheEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);

		// Exposes every @JavascriptInterface method of this activity to page scripts as
		// myjs.<method>; these run on the WebView's background thread, not the UI thread.
		webView.addJavascriptInterface(this, "myjs");
	}
	@JavascriptInterface
	public void share(String shareDate){

		LCGJApplication app = (LCGJApplication) getApplication();
		// Sharing is only offered to logged-in accounts of type "1"; other logged-in accounts get
		// the phone-binding prompt, and logged-out users get nothing.
		if (app != null && app.isLogin()) {
			if (app.getAccountType().equals("1")) {
				if(!StringUtils.isEmpty(shareDate))
				{
					try {
						// Expects the keys title, friends, weibo and url; a missing key or a
						// non-string value throws, is caught below, and no dialog is shown.
						JSONObject jsonObject = new JSONObject(shareDate);
						String title = (String) jsonObject.get("title");
						String img = (String) jsonObject.get("friends");
						String weiboImg = (String) jsonObject.get("weibo");
						String url = (String) jsonObject.get("url");
						ProtocoShareResources p = new ProtocoShareResources();
						p.setWechatmoments(p.getResource(title, "",url, img));
						p.setWeibo(p.getResource(title, "",url, weiboImg));
						// The dialog is created on the UI thread because this bridge method is
						// called from the WebView's script thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShareDialog shareDialog = new ShareDialog(BindingCardGiftActivity.this, p);
								shareDialog.show();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBindingPrompt();
					}
				});
			}
		}
		
		
	}
		
	@JavascriptInterface
	public void login(){

		handler.sendEmptyMessage(1);	

	}
	
	@JavascriptInterface
	public int loginType(){

		LCGJApplication app = (LCGJApplication) getApplication();
		if (app != null && app.isLogin()) {
			if (app.getAccountType().equals("1")) {
			      return 1;
				
			}else if(app.getAccountType().equals("2")){
				return 2;
			}
			}
		return 0;	

	}
	
	@JavascriptInterface
	public void addAirCard(){

		handler.sendEmptyMessage(3);	

	}
	
	@JavascriptInterface
	public void close(){

		// Called directly from the script thread rather than posted through the handler like the
		// other navigation calls.
		exit();	

	}
	@JavascriptInterface
	public void bindingMobile(){
		handler.sendEmptyMessage(2);

	}
	@JavascriptInterface
	public String getMobile(){
		// An empty string tells the page that no user is logged in.
		String mobile = "";
		LCGJApplication app = (LCGJApplication) getApplication();
		if (app != null && app.isLogin()) {
			mobile = app.getMobile();
		}
		return mobile;

	}

	WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The loading indicator is dismissed at 90 percent rather than waiting for
			// onPageFinished, so a slow tail of the load does not keep it up.
			if (newProgress >= 90) {
				dismissLoading();
			}
		}

		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

			titleText.setText(title);
		}
	};

	ClickThrottleListener clickListener = new ClickThrottleListener() {

		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_text: {
				
				// Before a successful share, closing behaves like the back key (history, then
				// confirm dialog); afterwards it exits at once.
				if(!shareSucceeded)
					goBack();
				else 
					exit();
				break;

			} 
			case R.id.error:{
				reload();
				break;
				
			}
			default:
				break;
			}
		}
	};

	public void reload() {
		// With no network the error view stays visible and nothing is reloaded, so the user can
		// tap it again.
		if(NetworkUtils.isNetworkAvailable(this) )
			{
			loadPage();
			errorView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	public void goBack() {
		// Steps back inside the page history first; only at the first page does it ask the user to
		// confirm giving up the activity, where button position 1 exits.
		if (webView.canGoBack())
		{
			
			webView.goBack();
		}
            
		else {
			Resources res = getResources();
			ConfirmDialog dialog = new ConfirmDialog(this,
					res.getString(R.string.warm_prompt),
					res.getString(R.string.give_up_activity),
					res.getString(R.string.confirm),
					res.getString(R.string.cancel));
			dialog.setClickListener(new ConfirmDialog.ButtonClickListener() {
				@Override
				public void onButtonClick(int btnPos) {
					if (btnPos == 1) {
						exit();
					}
				}
			});
			dialog.show();
		}
	}

	public void goForward() {
		if (webView.canGoForward())
			webView.goForward();
	}

	@Override
	protected void onDestroy() {
		// The WebView is released after the base teardown; destroy must come last, since the view
		// cannot be used after it.
		super.onDestroy();
		webView.removeAllViews();
		webView.clearFocus();
		webView.clearHistory();
		webView.destroy();
	}

	@Override
	public boolean onLongClick(View v) {
		// Consumes every long press so the WebView's own long-press handling does not run.
		return true;
	}

	private class ExternalDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are handed to whatever app handles ACTION_VIEW for the URL instead of
			// being saved by the WebView.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	private class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null) {
				// Matched with contains, so a tel: or mailto: anywhere in the URL triggers the
				// dialer or mail branch.
				if (url.contains("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return true;
				} else if (url.contains("mailto:")) {
					Intent intent = new Intent(
							Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app can handle the link; stay on the current page.
					}
					return true;
				} else if (!Uri.parse(UrlBuilder.toServer(currentUrl)).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
					// another host's page opens outside, out of the script bridge's reach
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// No app can handle the link; stay on the current page.
					}
					return true;
				}
			}
			// Only same-host navigations reach here; recording the URL before returning false
			// keeps the host check and a later reload tied to the page actually shown.
			currentUrl = url;
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissLoading();
			try {
				// Prefers the WebView's own URL over the callback argument, so redirects land in
				// currentUrl; an empty or null value keeps the previous one.
				if ( null!=view.getUrl()&&!view.getUrl().equals("") ) {
					currentUrl = view.getUrl();
				}
				if (!StringUtils.isEmpty(view.getTitle())) {
					titleText.setText(view.getTitle());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoading();
		}
		
		public void onReceivedError(WebView view, int errorCode,
        		String description, String failingUrl) {
		
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			//清空加载失败的页面内容并显示错误视图
			try{
        		// Blanks the failed page's body before swapping to the error view, so the
        		// WebView's built-in error text never shows if it becomes visible again.
        		String html = " "; 
        		view.loadUrl("javascript:document.body.innerHTML=\""+html+"\""); 
        		view.setVisibility(View.GONE);
        		errorView.setVisibility(View.VISIBLE);
        	
        	}catch(Exception e)
        	{
        		e.printStackTrace();
        	}      
        }
	}

	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// Request code 4 matches the phone-binding screen opened by handler message 2.
			if (requestCode == 4) {
				Bundle bundle = data.getExtras();

				if (null != bundle) {

					// getInt returns 0 when the key is missing, so an absent flag is treated as
					// not a first binding and the dialog's confirm closes this screen.
					if (bundle.getInt("firstBinding") != 1) {
						PromptDialog prompt = new PromptDialog(this,
								getResources().getString(R.string.warm_prompt),
								getResources()
										.getString(
												R.string.does_not_conform_to_the_qualification),
								getResources().getString(R.string.close));
						prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {

							@Override
							public void onConfirm() {
								exit();
								
							}
						});
						prompt.show();
					}else 
					    
					{
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("airId", airId);
						// Only rewrites currentUrl; the page reflects it on the next loadPage, for
						// example a reload from the error view.
						currentUrl = UrlBuilder.buildUrl(currentUrl, params);
					}

				}
			}

			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Created on the main thread at construction, so messages sent from bridge methods are handled
	 * on the UI thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// Code 1 opens the login screen only when nobody is logged in; a logged-in user's
			// request is ignored.
			if (msg.what == 1) {
				LCGJApplication app = (LCGJApplication) getApplication();
				if (app == null || !app.isLogin()) {
					showActivity(BindingCardGiftActivity.this, LoginActivity.class);
					overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				}
			}else if (msg.what == 2) {

				LCGJApplication app = (LCGJApplication) getApplication();
				if (app != null && app.isLogin()) {				
					// Accounts of type "1" are not sent to phone binding; others open it with type
					// 2 and await a result under request code 4.
					if (!app.getAccountType().equals("1")) {
						Bundle bundle = new Bundle();
						bundle.putInt("type", 2);
						showActivityForResult(BindingCardGiftActivity.this, BindingMobileActivity.class, bundle, 4);
						overridePendingTransition(R.anim.in_to_top,
								R.anim.to_static);
					}

				}

			}else if (msg.what == 3) {				
					// Code 3 opens the card-adding screen whether or not a user is logged in.
					showActivity(BindingCardGiftActivity.this, AddAirCardActivity.class);
					overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				}
			
		

		};
	};
	
	 private void showBindingPrompt() {
    	Resources res = getResources();
    	final PromptDialog dialog = new PromptDialog(this, res.getString(R.string.warm_prompt), 
    			res.getString(R.string.binding_phone_prompt), res.getString(R.string.immediately_binding));
    	// The prompt cannot be dismissed by an outside touch, so leaving it means either binding
    	// or another key action.
    	dialog.setTouchOutsideCancelable(false);
    	dialog.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
			@Override
			public void onConfirm() {
				showActivity(BindingCardGiftActivity.this, BindingMobileActivity.class);
				overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				dialog.dismiss();			
			}
		});
    	dialog.show();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The back key always goes through goBack and is consumed, so it never finishes the
			// activity directly, even after a successful share.
			goBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
	}

	// 分享结果回调：-1 失败，1 成功，2 取消
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			ToastUtil.showToast(this, "\u5206\u4eab\u5931\u8d25");
			break;
		case 1: {
			ToastUtil.showToast(this, "\u5206\u4eab\u6210\u529f");
			Map<String, Object> params = new HashMap<String, Object>();
			LCGJApplication app = (LCGJApplication) getApplication();
			if (app != null && app.isLogin()) {
				// A logged-in user's success page is built from their aid plus the stored airId
				// and cardNo; when logged out, loadPage reloads the current page instead.
				params.put("aid", app.getAid());
				params.put("airId", airId);
				params.put("cardNo", cardNo);
				currentUrl = UrlBuilder.buildUrl("http://app-server.example/consociation/008.lcgj", params);
			}
			loadPage();
			shareSucceeded = true;
			break;
		}
		case 2:
			ToastUtil.showToast(this, "\u5206\u4eab\u53d6\u6d88");
			break;
		default:
			break;
		}
		// Returning false lets the Handler that received the message run its own handleMessage as
		// well.
		return false;
	}

}
