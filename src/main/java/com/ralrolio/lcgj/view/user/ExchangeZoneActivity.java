/*
 * Hosts a web page in a WebView and exposes this activity to the page's scripts as "myjs", so the
 * page can read the signed-in account, open the login, phone-binding and add-card screens, show
 * toasts and share dialogs, hide the title-bar button, reload or close the screen. The field url
 * holds the current page address: it is set from saved state or the launching intent, updated on
 * each same-host navigation and page finish, and reused for reloads, the share fallback and host
 * checks. Bridge calls run off the main thread, so UI work is routed through handler or
 * runOnUiThread.
 */
package com.ralrolio.lcgj.view.user;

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
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AddAirCardActivity;
import com.ralrolio.lcgj.view.BindingMobileActivity;
import com.ralrolio.lcgj.view.LoginActivity;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.ralrolio.lcgj.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 
 * 类说明：常旅资源兑换
 */


public class ExchangeZoneActivity extends BaseActivity {

	private WebView webView;
	private TextView titleText;

	private LinearLayout errorLayout;
	private ImageView rightButton;
	/**
	 * Current page address. Starts as the launch URL and follows navigation, so it is what gets
	 * saved on rotation and what reload() and loadHomeUrl() load.
	 */
	private String url;
	ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View view) {
			switch (view.getId()) {
			case R.id.btn_left_img:
				goBack();
				break;
			case R.id.error:
				reload();
				break;
			case R.id.btn_right_img:
				// Runs a script in the page; the page decides what the call does.
				webView.loadUrl("javascript:ale('')");

				break;
			}

		}
	};
	/**
	 * Created during field initialisation on the main thread, so messages posted from bridge calls
	 * are handled on the UI thread. Codes: 1 ask for login, 2 bind phone, 3 add card, 4 reload the
	 * current url.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				LCGJApplication ac = (LCGJApplication) getApplication();
				if (ac != null && ac.isLogin()) {

				} else {
					showActivity(ExchangeZoneActivity.this, LoginActivity.class);
					overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				}
			} else if (msg.what == 2) {
				LCGJApplication ac = (LCGJApplication) getApplication();
				if (ac != null && ac.isLogin()) {
					// Account type "1" needs no binding. Any other type opens the binding screen.
					// Nothing happens when the user is not logged in.
					if (!ac.getAccountType().equals("1")) {
						showActivity(ExchangeZoneActivity.this, BindingMobileActivity.class);
						overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
					}

				}
			} else if (msg.what == 3) {
				showActivity(ExchangeZoneActivity.this, AddAirCardActivity.class);
				overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
			} else if (msg.what == 4) {
				loadHomeUrl();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved state is read before super.onCreate, and the intent extra is used only when there
		// is no saved state. This lets a recreated screen resume the last visited page rather than
		// the launch page.
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
		}
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && savedInstanceState == null) {
			url = bundle.getString("url");
		}
		if (url != null) {
			boolean isHttp = url.startsWith("http");
			if (!isHttp) {
				url = "http://" + url;
			}
		}
		setContentView(R.layout.exchange_zone);
		initViews();
		initWebLayout();
		// initWebLayout must run first because loadHomeUrl uses webView.
		loadHomeUrl();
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
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		rightButton = (ImageView) findViewById(R.id.btn_right_img);
		titleText = (TextView) findViewById(R.id.title_center_text);
		titleText.setMaxEms(10);
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		rightButton.setBackgroundResource(R.mipmap.logo53);
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mBtnLeft.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(clickListener);
		rightButton.setOnClickListener(clickListener);
	}

	private void initWebLayout() {
		webView = (WebView) findViewById(R.id.webview);
		errorLayout = (LinearLayout) findViewById(R.id.error);
		configureWebView(webView);
		errorLayout.setOnClickListener(clickListener);
	}

	private void loadHomeUrl() {
		webView.loadUrl(UrlBuilder.toServer(url));
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("url", url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView) {

		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(new FileDownloadListener());
		webView.setWebViewClient(new ZoneWebViewClient());

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setAppCacheEnabled(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// 下面这两句更改webview自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// Bridge name the page's scripts call. Every @JavascriptInterface method below becomes
		// reachable as myjs.name().
		webView.addJavascriptInterface(this, "myjs");
	}
	
////////////////////////////////////////关联JS调用方法/////////////////////////////////////////////////////
	
	@JavascriptInterface
	public String userinfo() {
		String uid = "";
		String rid = "";
		LCGJApplication ac = (LCGJApplication) getApplication();
		if (ac != null && ac.isLogin()) {
			if (ac.getAccountType().equals("1")) {
				rid = ac.getAid();
				uid = "1";
			} else {
				rid = ac.getCardId();
				uid = "2";
			}
		}
		String user = "";
		if (!StringUtils.isEmpty(uid) && !StringUtils.isEmpty(rid)) {
			user = uid + "," + rid;
		}
		return user;  
	}  

	@JavascriptInterface
	public boolean flight() {
		boolean login = false;
		LCGJApplication ac = (LCGJApplication) getApplication();
		if (ac != null && ac.isLogin()) {
			if (ac.getAccountType().equals("1")) {
				login = true;
			} else if (ac.getAccountType().equals("2")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showBindingDialog();
					}
				});
			}
		} else {
			showActivity(ExchangeZoneActivity.this, LoginActivity.class);
			overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
		}
		return login;
	}

	@JavascriptInterface
	public void close() {
		exit();
	}
	
	@JavascriptInterface
	public void showToast(String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(ExchangeZoneActivity.this, str);
			}
		});
	}
	
	@JavascriptInterface
	public void disable() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rightButton.setVisibility(View.GONE);
			}
		});
	}
	
	@JavascriptInterface
	public void login() {
		// Bridge methods run on a WebView worker thread, so screen changes are posted to handler
		// rather than started here.
		handler.sendEmptyMessage(1);
	}

	@JavascriptInterface
	public void refresh() {
		handler.sendEmptyMessage(4);
	}

	@JavascriptInterface
	public int loginType() {
		int type = 0;
		LCGJApplication ac = (LCGJApplication) getApplication();
		if (ac != null && ac.isLogin()) {
			if (ac.getAccountType().equals("1")) {
				type = 1;
			} else if (ac.getAccountType().equals("2")) {
				type = 2;
			}
		}
		return type;
	}
	
	@JavascriptInterface
	public void bindingMobile() {
		handler.sendEmptyMessage(2);
	}
	
	@JavascriptInterface
	public void addAirCard() {
		handler.sendEmptyMessage(3);
	}
	
	@JavascriptInterface
	public void share(String str){
		if(!StringUtils.isEmpty(str)){
			try {
				JSONObject json = new JSONObject(str);
				String title = json.optString("title");
				String extension = json.optString("extension");
				String url = json.optString("url");
				String img = json.optString("img");
				if(StringUtils.isEmpty(url)){
					url = this.url;
				}
				if(StringUtils.isEmpty(img)){
					img = "http://static.example/common/share_icon.png";
				}
				ProtocoShareResources psr = new ProtocoShareResources();
				psr.setQq(psr.getResource(title, extension, url, img));;
				psr.setWechat(psr.getResource(title, extension, url, img));;
				psr.setWechatmoments(psr.getResource(title, extension, url, img));;
				psr.setWeibo(psr.getResource(title, extension, url, img));;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ShareDialog sv = new ShareDialog(ExchangeZoneActivity.this, psr);
						sv.show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	}
	
	@JavascriptInterface
	public void shareChoose(String str){
		
		if(!StringUtils.isEmpty(str)){
			ProtocoShareResources resources = JsonParser.parse(str, ProtocoShareResources.class);
			if(resources!=null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ShareDialog sv = new ShareDialog(ExchangeZoneActivity.this, resources);
					sv.show();
				}
			});}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Keeps the title bar in sync with the page's document title.
			titleText.setText(title);
		}
	};

	private class ZoneWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Order matters: dial and mail links are handled first, then any link whose host
			// differs from the current page's host is handed to another app. Only same-host links
			// fall through, get recorded in url, and return false so the WebView loads them
			// itself.
			if (url != null) {
				if (url.contains("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return true;
				}

				if (url.contains("mailto:")) {
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					Uri uri = Uri.parse(url);
					intent.setData(uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No app can handle the link; stay on the current page.
					}
					return true;
				}

				if (!Uri.parse(UrlBuilder.toServer(ExchangeZoneActivity.this.url)).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
					// another host's page opens outside, out of the script bridge's reach
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// No app can handle the link; stay on the current page.
					}
					return true;
				}

			}
			// Recording the address here keeps the host check and saved state pointed at the page
			// being loaded.
			ExchangeZoneActivity.this.url = url;

			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Takes the WebView's final address, which can differ from the requested one after
			// redirects.
			if (view.getUrl() != null && !view.getUrl().equals("")) {
				ExchangeZoneActivity.this.url = view.getUrl();
			}
			if (!StringUtils.isEmpty(view.getTitle())) {
				titleText.setText(view.getTitle());
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			try {
				// 定义加载错误后的内容
				String errorHtml = " ";
				// Blanks the failed page and swaps to errorLayout. A tap on errorLayout calls
				// reload().
				view.loadUrl("javascript:document.body.innerHTML=\"" + errorHtml + "\"");
				view.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class FileDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not saved in-app. The link is handed to whatever app handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	public void goBack() {
		// Steps back through page history first, and leaves the screen only when no history
		// remains.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			exit();
		}
	}

	public void goForward() {
		if (webView.canGoForward())
			webView.goForward();
	}

	public void reload() {
		// Does nothing without a network, leaving the error layout visible. When connected it
		// loads url, reloads, and restores the WebView.
		boolean isConnected = NetworkUtils.isNetworkAvailable(getApplicationContext());
		if (isConnected) {
			loadHomeUrl();
			webView.reload();
			errorLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches children and history before destroy() so the WebView releases its resources
		// after the activity is gone.
		webView.removeAllViews();
		webView.clearFocus();
		webView.clearHistory();
		webView.destroy();
	}

	private void showBindingDialog() {
		Resources r = getResources();
		final PromptDialog promptDialog = new PromptDialog(this, r.getString(R.string.warm_prompt), r.getString(R.string.binding_phone_prompt),
				r.getString(R.string.immediately_binding));
		// The prompt can only be left by confirming or by back. Confirming opens the binding
		// screen and closes the dialog.
		promptDialog.setTouchOutsideCancelable(false);
		promptDialog.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
			@Override
			public void onConfirm() {
				showActivity(ExchangeZoneActivity.this, BindingMobileActivity.class);
				overridePendingTransition(R.anim.in_to_top, R.anim.to_static);

				promptDialog.dismiss();
			}
		});
		promptDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean laststatus = false;
		// The back key is always consumed here and routed through goBack(), so it walks page
		// history before closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 如果返回键按下
			goBack();
			laststatus = true;
		} else {
			laststatus = super.onKeyDown(keyCode, event);
		}
		return laststatus;
	}
}
