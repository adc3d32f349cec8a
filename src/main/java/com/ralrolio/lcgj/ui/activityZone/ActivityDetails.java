/*
 * Shows a web page named by intent extras in a WebView and routes the page's link clicks. Phone
 * and mail links open the system apps, one asset URL re-checks the network, and other links open
 * in BrowserActivity. A link whose last path segment is "button" runs a script that reads the
 * #zykh_id field and passes it through the JS bridge to cardHandler. That shows a loading dialog
 * and asks cardHelper for a token. A reply of type "40010" starts requestParticipate, which sends
 * PromoCd and CRMMemberId from a background thread and posts the outcome back to the UI thread for
 * a toast or a success dialog. The share button builds a share link from the page URL.
 */
package com.ralrolio.lcgj.ui.activityZone;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.util.AppInfo;
import com.ralrolio.lcgj.utils.FileUtil;
import com.ralrolio.lcgj.util.HttpHelper;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.util.StatisticsHelper;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.share.ShareHelper;
import com.ralrolio.lcgj.ui.UI_tools.ConfirmDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ActivityDetails extends BaseActivity {
	private String titleText;
	private String url = null;
	private String imageUrl;
	private Button backButton;
	private Button closeButton;
	private WebView webView;
	private TextView titleView;
	private UserinfoBean userInfo;
	private Button shareButton;
	private ResultMsg resultMsg;
	private ApiService activityApi = null;
	private String memberId;
	private String salesCode;
	private CardQueryService cardHelper = null;
	private LoadingDialog loadingDialog;
	private String flag;
	private String module;

	/**
	 * Fields are filled from the extras first, because bindViews and loadContentUrl use url and
	 * the views right away. The two service objects are used only in later callbacks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		imageUrl = intent.getStringExtra("ImageUrl");
		titleText = intent.getStringExtra("title");

		salesCode = getIntent().getStringExtra("salesCode");
		flag = getIntent().getStringExtra("flag");
		module = intent.getStringExtra("module");

		bindViews();

		loadContentUrl();
		activityApi = new ApiService();
		cardHelper = new CardQueryService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// flag and module come from the intent extras and tag page-start and page-end statistics
		// for this page.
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


	private void loadContentUrl() {
		// The extra is passed through UrlBuilder.toServer before loading; networkHandler calls
		// this again to reload after the error page.
		webView.loadUrl(UrlBuilder.toServer(url));
	}

	private void bindViews(){
		backButton = (Button) findViewById(R.id.activity_details_back);
		closeButton = (Button) findViewById(R.id.browser_close);
		titleView = (TextView) findViewById(R.id.activity_details_title);
		shareButton = (Button)findViewById(R.id.share);
		webView = (WebView) findViewById(R.id.activity_details_content);
		// Colour 0 and alpha 0 make the WebView transparent, so the layout behind it shows
		// through.
		webView.setBackgroundColor(0); // 设置背景色
		webView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255

		// 设置WebView属性，能够执行Javascript脚本
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAppCacheEnabled(true);
		// Uses a cached copy whenever one exists, even a stale one, and the network only
		// otherwise. The app cache is capped at 1024 * 1024 * 8 = 8,388,608 bytes.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebChromeClient(chromeClient);
		// The name "imagelistner" must match window.imagelistner in the script that
		// openImageFromPage injects.
		webView.addJavascriptInterface(new JsImageBridge(this), "imagelistner");
		webView.setWebViewClient(new DetailWebViewClient());

		closeButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		shareButton.setOnClickListener(clickListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.removeAllViews();
		webView.clearFocus();
		webView.clearHistory();
		// destroy comes last, since the WebView must not be used after it.
		webView.destroy();
	}

	private void goBack() {
		exit();
	}

	private void openImageFromPage() {
		// Reads the value of the element with id zykh_id and hands it to the bridge's openImage.
		webView.loadUrl("javascript:(function(){var objs = document.getElementById(\"zykh_id\");var textValue=objs.value;window.imagelistner.openImage(textValue); })()");
	}

	ClickThrottleListener clickListener = new ClickThrottleListener() {

		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
				case R.id.browser_close:
					goBack();
					break;
				case R.id.activity_details_back:
					goBack();

					break;
				case R.id.share:
					// Share image fallback order: the intent extra, then AppInfo.getShareImageUrl, then
					// AppInfo.DEFAULT_IMAGE_URL.
					if(imageUrl == null || imageUrl.equals("")){
						// Image fallback order: the intent extra, then the stored share image,
						// then the default.
						imageUrl = AppInfo.getShareImageUrl(ActivityDetails.this);
						if(StringUtils.isEmpty(imageUrl)){
							imageUrl = AppInfo.DEFAULT_IMAGE_URL;
						}
					}

					String replaceUrl = url;
					if(replaceUrl != null && !"".equals(replaceUrl))
						replaceUrl = replaceUrl.replaceAll(".html", "_share.html");
					File file = FileUtil.getFile(imageUrl);
					// A local file for the image is shared by path; otherwise the image URL itself
					// is passed.
					if(file.exists())
						ShareHelper.share(ActivityDetails.this, null,  titleText, null, null, file.getPath(), replaceUrl, null);
					else
						ShareHelper.share(ActivityDetails.this, null,  titleText, null, imageUrl, null, replaceUrl, null);
					break;

				default:
					break;
			}
		}
	};

	private class DetailWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView wV, String url) {
			String outPutUrl = "";
			if (url != null && !"".equals(url)) {

				try {
					String[] arr = url.split("/");
					if(arr != null && arr.length > 0)
						outPutUrl = arr[arr.length - 1];
					if (outPutUrl.equals("button")) {
						openImageFromPage();
						return true;
					} else if (url.contains("tel:")) {
						Intent intent = new Intent(
								Intent.ACTION_DIAL, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						return true;
					} else if (url.contains("mailto:")) {
						Intent intent = new Intent(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse(url));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No app can handle the link; stay on the current page.
						}
						return true;
					}else if("file:///android_asset/flag=3".equals(url)){
						// Checks connectivity for the original page URL; networkHandler gets the
						// Boolean result and reloads or shows the error page again.
						HttpHelper.checkConnection(networkHandler, ActivityDetails.this.url);
						return true;
					}else {
						// Every other link opens in BrowserActivity with this page's title instead
						// of loading here.
						Intent intent = new Intent();
						intent.setClass(ActivityDetails.this, BrowserActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("title", titleText);
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached only for a null or empty URL, or after an exception, leaving the WebView to
			// load it itself.
			return false;
		}

		@Override
		public void onPageFinished(WebView wV, String url) {
			super.onPageFinished(wV, url);
		}

		@Override
		public void onPageStarted(WebView wV, String url, Bitmap bitmap) {
			super.onPageStarted(wV, url, bitmap);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			view.stopLoading();
			view.clearView();
			// The failed page is swapped for a local asset page.
			webView.loadUrl("file:///android_asset/error_network.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
	};

	private void handleErrorCode(String errorType) {
		if (errorType == null||"".equals(errorType))
			return;

		if (errorType.equals("102")) {
			dismissLoading();
			com.ralrolio.lcgj.utils.ToastUtil.showToast(ActivityDetails.this,
											R.string.toast_error_web);
		} else if (errorType.equals("40010")) {
			// Requires userInfo from message 1 with at least one result; the loading dialog stays
			// up, and the participation result dismisses it.
			memberId = userInfo.getResult().get(0)
					.getCRMMemberId();
			requestParticipate(ActivityDetails.this, salesCode, memberId);
		} else if (errorType.equals("-2")) {
			// "-2" closes the dialog without a toast.
			dismissLoading();
		} else if (errorType.equals("400102")) {
			dismissLoading();
			com.ralrolio.lcgj.utils.ToastUtil.showToast(ActivityDetails.this,
											R.string.card_error_retry);
		}else if(errorType.equals("400103")){
			dismissLoading();
			com.ralrolio.lcgj.utils.ToastUtil.showToast(ActivityDetails.this,
											R.string.card_error_retry);
		}
		else {
			dismissLoading();
			com.ralrolio.lcgj.utils.ToastUtil.showToast(ActivityDetails.this,
											R.string.toast_systemException);
		}

	}

	Handler cardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// What values: -2 and -1 come from failures, -3 from the JS bridge carrying the
				// account, and 1 carries a UserinfoBean.
				case -2:
					handleErrorCode("-2");
					break;

				case -3:
					String account = (String) msg.obj;

					// A new request starts only while no dialog exists, so taps during a request
					// are ignored until dismissLoading clears it.
					if (loadingDialog == null) {
						loadingDialog = new LoadingDialog(ActivityDetails.this, "");
						loadingDialog.setOnKeyListener(new BackKeyListener());
						loadingDialog.setCancelListener(new LoadingDialog.CancelListener() {
							@Override
							public void onCancel() {
								dismissLoading();
								// Cancelling both hides the dialog and stops the card lookup.
								cardHelper.cancel();
							}
						});
						loadingDialog.show();
						// cardHelper reports back to this same handler, so its result returns here
						// as -2, -1 or 1.
						cardHelper.requestToken(ActivityDetails.this, cardHandler, account, "",
										null);
					}
					break;

				case -1:
					handleErrorCode("102");
					break;

				case 1:
					userInfo = (UserinfoBean) msg.obj;

					if (userInfo != null) {
						handleErrorCode(userInfo.getType());
					} else {
						handleErrorCode("102");
					}
					break;
			}

		}
	};

	private void requestParticipate(final Context context, final String salesCode,
									final String memberId) {
		// Created while handling cardHandler's message on the UI thread, so its replies run on the
		// UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case -2:
						handleParticipateResult("-2");
						break;
					case -1:
						handleParticipateResult("102");
						break;
					case 1:
						resultMsg = (ResultMsg) msg.obj;

						if (resultMsg != null) {
							handleParticipateResult(resultMsg.getType());
						} else {
							handleParticipateResult("102");
						}
						break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("PromoCd", salesCode);
					params.put("CRMMemberId", memberId);

					// Network call runs off the UI thread; the result goes back only as a Message.
					resultMsg = activityApi.joinActivity(context, params);
					msg.what = 1;
					msg.obj = resultMsg;
				} catch (Exception e) {
					String message = e.getMessage();
					// An exception whose message is "shutdown" maps to -2, which closes the dialog
					// silently; any other maps to "102", the network toast.
					if (message != null && message.equals("shutdown")) {
						msg.what = -2;
					} else {
						msg.what = -1;
					}
					msg.obj =  resultMsg;
					e.printStackTrace();
				}

				handler.sendMessage(msg);
			}
		}.start();
	}

	private void handleParticipateResult(String type) {
		// Every outcome closes the loading dialog first.
		dismissLoading();
		String errorType = type;

		if (errorType.equals("102")) {
			com.ralrolio.lcgj.utils.ToastUtil.showToast(ActivityDetails.this,
											R.string.toast_error_web);
		} else if (errorType.equals("60100")) {
			// "60100" is the only success code and shows a confirm dialog rather than a toast.
			showParticipateSuccess();
		} else if (errorType.equals("-2")) {
		} else if (errorType.equals("6010003")) {
			com.ralrolio.lcgj.utils.ToastUtil.showToast(ActivityDetails.this,
											R.string.participate_in_failure);
		} else if (errorType.equals("6010004")) {
			com.ralrolio.lcgj.utils.ToastUtil.showToast(ActivityDetails.this,
											R.string.participate_in_failure);
		} else if (errorType.equals("6010005")) {
			com.ralrolio.lcgj.utils.ToastUtil.showToast(ActivityDetails.this,
											R.string.participate_in_failure);
		} else if (errorType.equals("6010104")) {
			com.ralrolio.lcgj.utils.ToastUtil.showToast(ActivityDetails.this,
											R.string.toast_systemException);
		} else if (errorType.equals("6010006")) {
			com.ralrolio.lcgj.utils.ToastUtil.showToast(ActivityDetails.this,
											R.string.member_is_already_enrolled);
		} else {
			com.ralrolio.lcgj.utils.ToastUtil.showToast(ActivityDetails.this,
											R.string.participate_in_failure);
		}
	}

	private void showParticipateSuccess() {
		String message = getResources()
				.getString(R.string.participate_in_succeed);
		String confirm = getResources().getString(R.string.confirm);

		final ConfirmDialog nd = new ConfirmDialog(ActivityDetails.this,
				message, confirm);

		nd.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {

			@Override
			public void onConfirm() {
				nd.dismiss();
			}
		});
		nd.show();
	}

	private void dismissLoading() {
		// Skips a dialog not showing or an activity already finishing. Clearing the field lets the
		// next -3 message create a new dialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			if (ActivityDetails.this != null && !ActivityDetails.this.isFinishing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}

	Handler networkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a Boolean; unboxing fails on anything else.
			boolean isNetWorkEnable = (Boolean) msg.obj;
			if(isNetWorkEnable){
				loadContentUrl();
			}else{
				webView.loadUrl("file:///android_asset/error_network.html");
			}
		}
	};
	public class JsImageBridge{
		private Context context;
		public JsImageBridge(Context context){
			this.context = context;
		}

		/** The page's "button": the account in #zykh_id starts the enrolment (message -3). */
		@JavascriptInterface
		public void openImage(String account) {
			// Bridge methods are called off the UI thread, so the account is posted to cardHandler
			// as message -3.
			cardHandler.obtainMessage(-3, account).sendToTarget();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		// Returns false for every key, so the event is reported as unhandled even after goBack.
		return false;
	}
}
