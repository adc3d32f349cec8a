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
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocoShareResources;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.PtrUtils;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class BrowserActivity extends BaseActivity {
	/**
	 * Current page address. It starts as the launch address and is then updated by
	 * shouldOverrideUrlLoading and onPageFinished, so sharing, saving state and the host check use
	 * the last page visited.
	 */
	private String url;
	/**
	 * Defaults to true when neither the intent nor the saved state has a "share" key. It is read
	 * only in initViews, while disable() hides the button directly.
	 */
	private boolean shareEnabled=true;
	private WebView webView;
	private ImageView shareButton;
	private TextView titleText;
	private PtrClassicFrameLayout ptrFrame;
	/**
	 * Back steps through the web history before the screen closes. Share sends the same title,
	 * text, current url and icon to all four channels set on the resources object.
	 */
	ClickThrottleListener toolbarClickListener=new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View view) {
			switch (view.getId()) {
			case R.id.btn_left_img:
				goBack();
				break;
			case R.id.btn_right_img:
				Resources resources=getResources();
				String shareTitle = resources.getString(R.string.activity_share_title);
				String shareExtension = resources.getString(R.string.activity_share_text);
				String img="http://cdn.example/common/share_icon.png";
				ProtocoShareResources protocoShareResources =new ProtocoShareResources();
				protocoShareResources.setQq(protocoShareResources.getResource(shareTitle,shareExtension,url,img));
				protocoShareResources.setWechat(protocoShareResources.getResource(shareTitle,shareExtension,url,img));
				protocoShareResources.setWechatmoments(protocoShareResources.getResource(shareTitle,shareExtension,url,img));
				protocoShareResources.setWeibo(protocoShareResources.getResource(shareTitle,shareExtension,url,img));
				ShareDialog shareDialog=new ShareDialog(BrowserActivity.this, protocoShareResources);
				shareDialog.show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate. The extras block below is skipped when a saved state exists,
		// so saved values win over the intent.
		if (savedInstanceState!=null) {
			url=savedInstanceState.getString("url");
			shareEnabled=savedInstanceState.getBoolean("share",true);
		}
		super.onCreate(savedInstanceState);
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null && savedInstanceState==null) {
			url=bundle.getString("url");
			shareEnabled=bundle.getBoolean("share",true);
		}
		if (url!=null) {
			boolean isNetPage = url.startsWith("http");
			if(!isNetPage) {
				url = "http://" + url;
			}
		}
		// The layout must be set before initViews and initPullRefresh look up their views.
		setContentView(R.layout.browser);
		initViews();
		initPullRefresh();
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


	private void initViews() {
		ImageView mBtnLeft = (ImageView)findViewById(R.id.btn_left_img);
		shareButton = (ImageView)findViewById(R.id.btn_right_img);
		titleText = (TextView) findViewById(R.id.title_center_text);
		titleText.setMaxEms(10);//指定显示最大字数为10.
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		shareButton.setBackgroundResource(R.mipmap.logo53);
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mBtnLeft.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(toolbarClickListener);
		shareButton.setOnClickListener(toolbarClickListener);
		if (shareEnabled) {
			shareButton.setVisibility(View.VISIBLE);
		}else{
			shareButton.setVisibility(View.GONE);
		}
	}
	private void initPullRefresh() {
		webView=(WebView)findViewById(R.id.webview);
		ptrFrame=(PtrClassicFrameLayout)findViewById(R.id.rotate_header_list_view_frame);
		// header
		final MaterialHeader header = new MaterialHeader(this);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width header of natural
		// height.
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0, DensityUtils.dp2px(this,15), 0,DensityUtils.dp2px(this,10));
		header.setPtrFrameLayout(ptrFrame);
		// Keeps the header shown while loading, for at least 500 ms, and takes 500 ms to close it.
		ptrFrame.setKeepHeaderWhenRefresh(true);
		ptrFrame.setLoadingMinTime(500);
		ptrFrame.setDurationToCloseHeader(500);
		ptrFrame.setHeaderView(header);
		ptrFrame.addPtrUIHandler(header);
		ptrFrame.setPtrHandler(new RefreshHandler());


		// The first page load happens here and not in onCreate. autoRefresh triggers
		// RefreshHandler.onRefreshBegin, which calls loadPage. configureWebView runs synchronously
		// below, so the clients and the bridge are in place before this post fires.
		ptrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrFrame.autoRefresh();
			}
		}, 100);

		configureWebView(webView);
	}
	/**
	 * Both the first load and every pull go through UrlBuilder.toServer with the current url, so a
	 * pull reloads the page last navigated to, not the launch page.
	 */
	private void loadPage(){
		webView.loadUrl(UrlBuilder.toServer(url));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putString("url", url);
		outState.putBoolean("share",shareEnabled);
	}

	WebSettings settings;

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView) {
		// The chrome client ends the refresh and sets the title. The view client filters links and
		// tracks the url. Downloads go to an outside app.
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(new FileDownloadListener());
		webView.setWebViewClient(new BrowserWebViewClient());
		settings=webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true); //显示放大缩小
		settings.setDisplayZoomControls(false);
		settings.setAppCacheEnabled(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAppCacheEnabled(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDatabaseEnabled (true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// Page script reaches the @JavascriptInterface methods of this activity under the name
		// "myjs".
		webView.addJavascriptInterface(this, "myjs");
	}

	/**
	 * Reads the stream line by line and adds "\n" after each line, so "a" then "b" gives "a\nb\n".
	 * On an IOException it returns whatever was read up to that point.
	 */
	public String convertToString(InputStream inputStream) {
		StringBuffer string = new StringBuffer();
		BufferedReader reader = new BufferedReader(
				new InputStreamReader(inputStream));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				string.append(line + "\n");
			}
		} catch (IOException e) {
		}
		return string.toString();
	}

	WebChromeClient chromeClient=new WebChromeClient(){

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Closes the refresh header once progress reaches 90, before the load fully ends.
			// Later callbacks at 90 or above call refreshComplete again.
			if (newProgress>=90) {
				ptrFrame.refreshComplete();
			}
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			titleText.setText(title);
		}
	};

	private class BrowserWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView wv, String str) {

			// Returning true stops the web view from loading the link itself. A null link skips
			// every check and sets url to null.
			if (str != null) {
				// The check uses contains, so "tel:" matches anywhere in the link, not only as its
				// scheme. ACTION_DIAL opens the dialer with the number filled in, without placing
				// a call.
				if (str.contains("tel:")) {
					Intent phoneIntent=new Intent("android.intent.action.DIAL",Uri.parse(str));
					phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(phoneIntent);
					return true;
				}else if(str.contains("mailto:")){
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse(str));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app can handle the link; stay on the current page.
					}
					return true;
				}else if(!Uri.parse(UrlBuilder.toServer(url)).getHost().equalsIgnoreCase(Uri.parse(str).getHost())){
					// another host's page opens outside, out of the script bridge's reach
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
					} catch (ActivityNotFoundException e) {
						// No app can handle the link; stay on the current page.
					}
					return true;
				}
			}
			// Same-host links load here and become the current url, before onPageFinished confirms
			// it.
			url=str;
			return false;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Prefers the web view's own url, which reflects redirects. An empty or null value
			// keeps the previous url.
			if (view.getUrl()!=null && !view.getUrl().equals("")) {
				BrowserActivity.this.url=view.getUrl();
			}
			if (!StringUtils.isEmpty(view.getTitle())) {
				titleText.setText(view.getTitle());
			}
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the error page body with a single space, then shows a no-network toast.
			String data=" ";
			view.loadUrl("javascript:document.body.innerHTML=\""+data+"\"");
			ToastUtil.showToast(BrowserActivity.this, R.string.text_no_net);
		}

	}

	private class FileDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not handled in the app. The address is passed to whatever activity
			// views it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * Also used by the back key and the toolbar, so the screen closes only when there is no
	 * history left.
	 */
	public void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			exit();
		}
	}

	public void goForward() {
		if (webView.canGoForward()) {
			webView.goForward();
		}
	}

	/**
	 * Does nothing without a network connection. Otherwise it reloads and makes sure the web view
	 * is visible.
	 */
	public void reload() {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			webView.reload();
			webView.setVisibility(View.VISIBLE);
		}
	}


	class RefreshHandler implements PtrHandler{

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			loadPage();
		}

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Whether a pull may start is left to PtrUtils, with the web view as the content.
			return PtrUtils.canDoRefresh(frame,webView, header);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the views, focus and history before destroy, after the base class teardown.
		webView.removeAllViews();
		webView.clearFocus();
		webView.clearHistory();
		webView.destroy();
	}

	@JavascriptInterface
	public String getUserinfo() {
		String accountType = "";
		String accountId = "";

		LCGJApplication application = (LCGJApplication) getApplication();
		if (application != null && application.isLogin()) {
			if (application.getAccountType().equals("1")) {
				accountId = application.getAid();
				accountType = "1";
			} else {
				accountId = application.getCardId();
				accountType = "2";
			}
		}

		if (StringUtils.isEmpty(accountType) || StringUtils.isEmpty(accountId)) {
			return "";
		}

		return accountType + "," + accountId;
	}

	@JavascriptInterface
	public void disable() {
		// Bridge methods run off the UI thread, so the view change is posted to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				shareButton.setVisibility(View.GONE);
			}
		});
	}

	@JavascriptInterface
	public void close() {
		exit();
	}

	@JavascriptInterface
	public void share(String shareJson) {
		// Expects JSON with the keys title, extension, url and img. A missing key or a non-string
		// value throws. That is caught and printed, so no dialog appears. An empty url falls back
		// to the current page, and an empty img to the default icon.
		if(!StringUtils.isEmpty(shareJson)) {
			try {
				JSONObject jsonObject = new JSONObject(shareJson);
				String shareTitle = (String) jsonObject.get("title");
				String shareExtension = (String) jsonObject.get("extension");
				String shareUrl = (String) jsonObject.get("url");
				String img = (String) jsonObject.get("img");

				if (StringUtils.isEmpty(shareUrl)) {
					shareUrl = url;
				}

				if (StringUtils.isEmpty(img)) {
					img = "http://cdn.example/common/share_icon.png";
				}

				ProtocoShareResources protocoShareResources = new ProtocoShareResources();
				protocoShareResources.setQq(protocoShareResources.getResource(shareTitle, shareExtension, shareUrl, img));
				protocoShareResources.setWechat(protocoShareResources.getResource(shareTitle, shareExtension, shareUrl, img));
				protocoShareResources.setWechatmoments(protocoShareResources.getResource(shareTitle, shareExtension, shareUrl, img));
				protocoShareResources.setWeibo(protocoShareResources.getResource(shareTitle, shareExtension, shareUrl, img));

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShareDialog shareDialog = new ShareDialog(BrowserActivity.this, protocoShareResources);
						shareDialog.show();
					}
				});
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@JavascriptInterface
	public void shareChoose(String shareJson) {
		if(!StringUtils.isEmpty(shareJson)) {
			// Unlike share, this accepts a channel set per platform, including sms. Each channel
			// whose url is empty gets the current page url before the dialog is shown on the UI
			// thread.
			ProtocoShareResources protocoShareResources=JsonParser.parse(shareJson,ProtocoShareResources.class);
			if(protocoShareResources!=null) {
				if (StringUtils.isEmpty(protocoShareResources.getQq().getUrl())) {
					protocoShareResources.getQq().setUrl(url);
				}
				if (StringUtils.isEmpty(protocoShareResources.getSms().getUrl())) {
					protocoShareResources.getSms().setUrl(url);
				}
				if (StringUtils.isEmpty(protocoShareResources.getWechatmoments().getUrl())) {
					protocoShareResources.getWechatmoments().setUrl(url);
				}
				if (StringUtils.isEmpty(protocoShareResources.getWechat().getUrl())) {
					protocoShareResources.getWechat().setUrl(url);
				}
				if (StringUtils.isEmpty(protocoShareResources.getWeibo().getUrl())) {
					protocoShareResources.getWeibo().setUrl(url);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShareDialog shareDialog = new ShareDialog(BrowserActivity.this, protocoShareResources);
						shareDialog.show();
					}
				});
			}
		}
	}


	@JavascriptInterface
	public void login() {
		// The bridge only posts a message code here. messageHandler decides on the UI thread
		// whether the login screen is needed.
		messageHandler.sendEmptyMessage(1);
	}

	@JavascriptInterface
	public int loginType() {
		LCGJApplication application = (LCGJApplication) getApplication();
		if(application!=null && application.isLogin()) {
			if (application.getAccountType().equals("1")) {
				return 1;
			} else if(application.getAccountType().equals("2")){
				return 2;
			}
		}
		return 0;
	}

	@JavascriptInterface
	public void bindingMobile() {
		messageHandler.sendEmptyMessage(2);
	}


	@JavascriptInterface
	public void addAirCard() {
		messageHandler.sendEmptyMessage(3);
	}

	@JavascriptInterface
	public void refresh() {
		messageHandler.sendEmptyMessage(4);
	}


	/**
	 * Built with no Looper, so it uses the looper of the thread that creates the activity. Code 1
	 * opens login only when the user is not logged in. Code 2 opens mobile binding only for a
	 * logged-in account whose type is not "1". Code 3 always opens add-card. Code 4 reloads. Each
	 * screen slides in with the same animation.
	 */
	Handler messageHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				LCGJApplication application=(LCGJApplication)getApplication();
				if (application==null || !application.isLogin()){
					showActivity(BrowserActivity.this, LoginActivity.class);
					overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				}
			}else if (msg.what==2) {
				LCGJApplication application=(LCGJApplication)getApplication();
				if (application!=null && application.isLogin()){
					if (!application.getAccountType().equals("1")){
						showActivity(BrowserActivity.this, BindingMobileActivity.class);
						overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
					}
				}
			}else if (msg.what==3) {
	            showActivity(BrowserActivity.this, AddAirCardActivity.class);
				overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
			}else if (msg.what==4) {
				reload();
			}
		}
	};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always walks the web history first and is consumed. Other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}


}
