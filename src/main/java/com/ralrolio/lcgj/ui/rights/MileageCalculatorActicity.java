/*
 * Lets the user pick a departure and an arrival city, keeps both picks (display name and code) in
 * shared preferences, and shows a mileage result page in an embedded WebView. City picks come back
 * from CitySelectActicity through onActivityResult under request code 1 for the departure and 2
 * for the arrival. The swap action exchanges the two stored pairs. A search builds a query URL and
 * probes it with an HTTP GET on a background thread; the Handler then loads it into the WebView
 * only when the probe answered 200. The loading dialog is shared by fetchUrl, the Handler and the
 * WebView progress callback, and is always released through dismissLoading.
 */
package com.ralrolio.lcgj.ui.rights;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class MileageCalculatorActicity extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private LinearLayout fromCityLayout;
	private LinearLayout toCityLayout;
	private LinearLayout reversalLayout;
	private	Button searchButton;
	private	EditText fromCityEdit;
	private	EditText fromCityCodeEdit;
	private ImageView reversalButton;
	private EditText toCityEdit;
	private EditText toCityCodeEdit;
	private SharedPreferences prefs;
	private String memberNumber;
	private String crmMemberId;
	/**
	 * Full, untruncated city names. The edit texts may show a shortened form ending in "...", so
	 * search and swap read these fields rather than the visible text.
	 */
	private String fromCityName;
	private String toCityName;
	/**
	 * Guards the one-time restore of saved cities in onWindowFocusChanged, which can fire many
	 * times.
	 */
	private boolean initialized = false;
	private WebView mileageWebView;
	private LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mileage_calcuator);
		initViews();
		// Without user info the activity calls out(), and memberNumber and crmMemberId stay null.
		UserinfoBean.UserinfoResult userInfo= ((ZYHApplication) this.getApplication()).getUserInfo();
		if (userInfo != null) {
			memberNumber = userInfo.getMemberNumber();//绑定的成员编号
			crmMemberId = userInfo.getCRMMemberId();//CRM成员id
		} else {
			this.out();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears and destroys the WebView after the activity is torn down, so it holds no page or
		// history afterwards.
		mileageWebView.removeAllViews();
		mileageWebView.clearFocus();
		mileageWebView.clearHistory();
		mileageWebView.destroy();
	}
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_left);
		backButton.setOnClickListener(this);
		fromCityLayout = (LinearLayout) findViewById(R.id.ll_from_city);
		toCityLayout = (LinearLayout) findViewById(R.id.ll_to_city);
		reversalLayout = (LinearLayout) findViewById(R.id.ll_reversal);
		fromCityLayout.setOnClickListener(this);
		toCityLayout.setOnClickListener(this);
		reversalLayout.setOnClickListener(this);
		searchButton = (Button) findViewById(R.id.bt_search);
		searchButton.setOnClickListener(this);
		fromCityEdit = (EditText) findViewById(R.id.et_from_city);
		fromCityEdit.setOnClickListener(this);
		fromCityCodeEdit = (EditText) findViewById(R.id.et_from_cityCode);
		reversalButton = (ImageView) findViewById(R.id.bt_reversal);
		reversalButton.setOnClickListener(this);
		toCityEdit = (EditText) findViewById(R.id.et_to_city);
		toCityEdit.setOnClickListener(this);
		toCityCodeEdit = (EditText) findViewById(R.id.et_to_cityCode);
		mileageWebView = (WebView) findViewById(R.id.mileage_query);

		// Each field gets its own watcher, but every watcher checks both fields, so the button
		// state follows whichever field changed last.
		fromCityEdit.addTextChangedListener(new CityTextWatcher());
		toCityEdit.addTextChangedListener(new CityTextWatcher());

		// Mode 0 is Context.MODE_PRIVATE. The same preferences hold name1/code1 for the departure
		// city and name2/code2 for the arrival city.
		prefs = getSharedPreferences("mysp", 0);
		// A transparent background lets the layout show through until the result page has drawn.
		mileageWebView.setBackgroundColor(0);
		mileageWebView.getBackground().setAlpha(0);
		mileageWebView.getSettings().setJavaScriptEnabled(true);
		mileageWebView.getSettings().setSupportZoom(false);
		mileageWebView.getSettings().setBuiltInZoomControls(false);
		mileageWebView.getSettings().setAppCacheEnabled(false);
		// Disabling the cache makes every search fetch a fresh result page.
		mileageWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mileageWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mileageWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Only a complete load hides the dialog and reveals the WebView. A non-200 probe
				// hides the WebView instead, through the Handler's default branch.
				if (progress == 100) {
					dismissLoading();
					mileageWebView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// The restore runs here rather than in onCreate because truncateText measures
		// fromCityEdit.getWidth(), which is 0 before layout. Setting initialized makes the loop
		// body run once. Missing keys restore as empty strings.
		while (!initialized) {
			fromCityName = this.prefs.getString("name1", "");
			toCityName = this.prefs.getString("name2", "");

			this.fromCityEdit.setText(truncateText(fromCityName));
			this.fromCityCodeEdit.setText(this.prefs.getString("code1", ""));
			this.toCityEdit.setText(truncateText(toCityName));
			this.toCityCodeEdit.setText(this.prefs.getString("code2", ""));
			this.initialized = true;
		}
	}

	/**
	 * Appends characters while they fit the width of the departure field (used for both fields),
	 * measuring each glyph at 18dp. It stops when the running width plus twice the next glyph's
	 * width exceeds that width, leaving room for the ellipsis. Example: width 300px and 50px
	 * glyphs give sums 0, 50, 100, 150 and 200, so five characters are taken; at the sixth,
	 * 250+100=350>300, so the result is five characters plus "...". Null or empty input returns
	 * "".
	 */
	private String truncateText(String originalText) { // 使用半角省略号
		if ((originalText == null) || (originalText.length() <= 0))
			return "";
		int availableWidth = fromCityEdit.getWidth();
		Paint textPaint = new Paint();
		Rect bounds = new Rect();
		textPaint.setTextSize(dipToPx(this, 18.0F)); // 字号转为像素
		String result = "";
		char[] chars = originalText.toCharArray();
		float sum = 0.0F;
		for (int i = 0; i < chars.length; i++) {
			char c = originalText.charAt(i);
			String s = String.valueOf(c);
			textPaint.getTextBounds(s, 0, 1, bounds);
			// Ink bounds are used, so a space measures close to zero width.
			float charWidth = bounds.width();
			if (sum + charWidth + charWidth > availableWidth) { // 剩余宽度不够,预留一个全角占位
				StringBuilder builder = new StringBuilder(result);
				result = builder.append("...").toString();
				break;
			} else {
				StringBuilder builder = new StringBuilder(result);
				result = builder.append(s).toString();
				sum += charWidth;
			}
		}
		return result;
	}

	public static int dipToPx(Context context, float dipValue) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. Example: at density 2.75,
		// 18dp gives 49.5, plus 0.5 makes 50.
		return (int) (0.5F + dipValue * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left:
			exit();
			break;
		case R.id.ll_from_city:
		case R.id.et_from_city:
			// Request code 1 marks the departure pick in onActivityResult.
			Intent intent1 = new Intent(this, CitySelectActicity.class);
			startActivityForResult(intent1, 1);
			break;
		case R.id.bt_reversal:
		case R.id.ll_reversal:
			// Names come from the untruncated fields and codes from the code edit texts. The
			// crossed pairs are saved first, then shown, then stored back into the name fields, so
			// all three stay in step.
			String fromCity = this.fromCityName;
			String toCity = this.toCityName;
			String fromCityCode = this.fromCityCodeEdit.getText().toString();
			String toCityCode = this.toCityCodeEdit.getText().toString();

			swapCities(fromCity, toCity);
			swapCities(fromCityCode, toCityCode);
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putString("name1", toCity);
			editor.putString("code1", toCityCode);
			editor.putString("name2", fromCity);
			editor.putString("code2", fromCityCode);
			// commit writes synchronously, so the swapped pair is on disk before the fields
			// change.
			editor.commit();
			this.fromCityCodeEdit.setText(toCityCode);
			this.toCityCodeEdit.setText(fromCityCode);
			this.fromCityEdit.setText(truncateText(toCity));
			this.toCityEdit.setText(truncateText(fromCity));
			this.fromCityName = toCity;
			this.toCityName = fromCity;
			break;
		case R.id.ll_to_city:
		case R.id.et_to_city:
			Intent intent2 = new Intent(this, CitySelectActicity.class);
			// Request code 2 marks the arrival pick in onActivityResult.
			startActivityForResult(intent2, 2);
			break;
		case R.id.bt_search:
			MobclickAgent.onEvent(this, "dj126");
			String url = "http://client.service-host.example/mileage/search.cas?";
			try {
				// Names are encoded twice: first as UTF-8, then again with the one-argument
				// encoder, which uses the platform default charset. Example: a space becomes "+"
				// and then "%2B". The codes that follow are appended without encoding.
				url += "starAddress=" + URLEncoder.encode(URLEncoder.encode(this.fromCityName, "UTF-8"));
				url += "&arriveAddress=" + URLEncoder.encode(URLEncoder.encode(this.toCityName, "UTF-8"));
				url+="&oirgination=";
				url += (this.fromCityCodeEdit.getText().toString());
				url+="&destination=";
				url += (this.toCityCodeEdit.getText().toString());
				url+="&airlineCode=CA";
				url+="&serviceClass=";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			fetchUrl(url);
			break;
		}
	}

	/**
	 * Built on the main thread, so handleMessage runs there and can touch the views. what=1 means
	 * the probe returned 200, -2 means the request threw, and -1 (any other status) falls through
	 * to default.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String url = (String) msg.obj;
				if (mileageWebView != null)
					mileageWebView.loadUrl(UrlBuilder.toServer(url));
				break;
			case -2:
				dismissLoading();
				ToastUtil.showToast(MileageCalculatorActicity.this, R.string.toast_error_web);
				break;
			default:
				dismissLoading();
				// After a non-200 probe the WebView is hidden. A thrown request (-2) only shows a
				// toast and leaves visibility unchanged.
				mileageWebView.setVisibility(View.INVISIBLE);
			}
		}
	};

	private void fetchUrl(final String url) {
		// A request starts only when no dialog exists, so taps during a pending search do nothing.
		// dismissLoading nulls the dialog, which lets the next search run.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "加载中...");
			loadingDialog.setOnKeyListener(new BackKeyListener());
			loadingDialog.setCancelListener(new LoadingDialog.CancelListener() {
				
				@Override
				public void onCancel() {
					dismissLoading();
				}
			});
			loadingDialog.show();
			Runnable r = new Runnable() {
				public void run() {
					Message msg = new Message();
					try {
						// This GET only checks the status code; the body is not read. The WebView
						// fetches the page itself afterwards.
						HttpGet httpRequest = new HttpGet(UrlBuilder.toServer(url));
						DefaultHttpClient httpclient = new DefaultHttpClient();
						// Connect and socket timeouts are both 5000 ms, so a stalled server ends
						// in the -2 branch.
						HttpConnectionParams.setConnectionTimeout(
								httpclient.getParams(), 5000); // 设置连接超时和 Socket 超时
						HttpConnectionParams.setSoTimeout(httpclient.getParams(),
								5000);
						HttpProtocolParams.setContentCharset(
								httpclient.getParams(), HTTP.UTF_8);
						try {
							HttpResponse httpResponse = httpclient
									.execute(httpRequest);
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								msg.what = 1;
							} else {
								msg.what = -1;
							}
						} catch (Exception e) {
							msg.what = -2;
							e.printStackTrace();
						}
					} catch (Exception e1) {
						msg.what = -2;
					}
					// The URL travels with every outcome, but only case 1 uses it.
					msg.obj = url;
					handler.sendMessage(msg);
				}

			};
			new Thread(r).start();
		}
	}

	public void swapCities(String text1, String text2) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, for example when the picker is left without a choice, changes nothing.
		// resultCode is not checked, so any returned data with a name and a code is accepted.
		if (data != null) {
			SharedPreferences.Editor editor = this.prefs.edit();
			String cityName= data.getStringExtra("name");
			String cityCode = data.getStringExtra("code");
			if (requestCode == 1) {
				this.fromCityEdit.setText(truncateText(cityName));
				this.fromCityCodeEdit.setText(cityCode);
				editor.putString("name1", cityName);
				editor.putString("code1",cityCode);
				this.fromCityName = cityName;
			} else if (requestCode == 2) {
				this.toCityEdit.setText(truncateText(cityName));
				this.toCityCodeEdit.setText(cityCode);
				editor.putString("name2", cityName);
				editor.putString("code2", cityCode);
				this.toCityName = cityName;
			}
			// With a request code other than 1 or 2 the editor commits with no changes.
			editor.commit();
		}
	}

	/**
	 * 关闭loading
	 */
	private void dismissLoading() {
		// Setting loadingDialog to null is what re-enables fetchUrl. The isFinishing check skips
		// dismissing while the activity is closing, which also keeps the reference in that case.
		if (loadingDialog != null && loadingDialog.isShowing()
				&& this != null && !this.isFinishing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Enables the search button only while both visible city texts are non-empty. Truncation
	 * yields "" only for an empty name, so this equals both names being set.
	 */
	private class CityTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (StringUtils
					.isEmpty(MileageCalculatorActicity.this.fromCityEdit.getText()
							.toString())
					|| StringUtils
							.isEmpty(MileageCalculatorActicity.this.toCityEdit
									.getText().toString())) {
				MileageCalculatorActicity.this.searchButton.setShadowLayer(0, 0,
						0, Color.parseColor("#000000"));
				MileageCalculatorActicity.this.searchButton.setClickable(false);
				MileageCalculatorActicity.this.searchButton
						.setTextColor(getResources().getColor(
								R.color.gray_color3));
				MileageCalculatorActicity.this.searchButton
						.setBackgroundResource(R.drawable.confirm_disable);
			} else {
				MileageCalculatorActicity.this.searchButton.setShadowLayer(3, 1,
						1, Color.parseColor("#000000"));
				MileageCalculatorActicity.this.searchButton.setClickable(true);
				MileageCalculatorActicity.this.searchButton
						.setTextColor(getResources()
								.getColor(R.color.text_color));
				MileageCalculatorActicity.this.searchButton
						.setBackgroundResource(R.drawable.confirm_btn);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
