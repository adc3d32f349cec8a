/*
 * Drives a form for applying for an airline membership card. Air info arrives in the intent
 * extras. The user fills in names, birth date, nationality, document, mobile, address and
 * password; country and province come back from picker activities, and English names are filled
 * automatically from the Chinese ones. The send-SMS button requests a verification code and starts
 * a 60-second countdown through CountDownThread and countdownHandler. That response supplies
 * resultContent, resultHost and resultPort, which the submit request sends back. On success a
 * dialog either returns home or offers to copy the new card number, depending on the login state.
 */
package com.ralrolio.lcgj.view.mu;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocolAirVid;
import com.ralrolio.lcgj.bean.ProtocolRegisterCard;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.utils.CountDownThread;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.IdCardUtil;
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.utils.PinyinConverter;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AgreementActivity;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.ChooseDialog;
import com.ralrolio.lcgj.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class ApplyMuCardActivity extends BaseActivity implements View.OnTouchListener {
	/**
	 * Matches any single character outside ASCII A–Z and a–z; the name watchers delete every match
	 * from the converter output.
	 */
	private static String nonLetterRegex = "[^a-zA-Z]";
	private HttpClient httpClient;
	private ScrollView scrollView;
	private ImageView airLogoView;
	private TextView airTypeView;
	private EditText lastNameEdit, firstNameEdit, lastNameEnEdit, firstNameEnEdit, birthEdit,
			nationalityEdit, documentTypeEdit, licenseNoEdit, mobileEdit,
			verificationCodeEdit, emailEdit, countryEdit, provinceEdit,
			cityEdit, addressEdit, passwordEdit, confirmPasswordEdit;
	private Button submitButton;
	private RadioGroup genderGroup;
	private RadioButton maleButton, femaleButton;
	private TextView sendSmsView, agreementView;
	/**
	 * Air icon URL, display name and id from the launching intent's extras; airId is sent only
	 * with the SMS request.
	 */
	private String airIcon, airName, airId;
	/**
	 * Code taken from AirlineTables.certTypeCodes at the index picked in the document-type dialog.
	 * It stays empty until a pick is made, and submit checks it rather than the field's text.
	 */
	private String certificateType = "";
	/**
	 * Value from AirlineTables.genderValues for the checked radio button, sent as "named".
	 */
	private int gender = 2;
	/**
	 * Nationality code sent as "country"; request 21 replaces it with the picker's "info" extra.
	 */
	private String countryCode = "CN";
	/**
	 * Country and province codes from pickers 22 and 103. Submit is blocked while either is empty.
	 */
	private String countryInfo = "";
	private String provinceInfo = "";
	private InputMethodManager inputMethodManager;
	/**
	 * Starts and cancels the countdown; every call uses the key sendSmsView id plus the class
	 * string, so start and cancel must build that key the same way.
	 */
	private CountDownThread countDownManager;
	private PinyinConverter pinyinConverter;
	/**
	 * Static, so it lasts across activity instances in the process. It is set from a successful
	 * SMS response and sent as "content" on submit.
	 */
	public static String resultContent;
	/**
	 * Host and port returned with the verification code and sent back unchanged on submit; both
	 * are kept in the saved-instance bundle.
	 */
	private String resultHost = "";
	private String resultPort = "";
	private Calendar calendar;
	/**
	 * Last chosen birth date with a 1-based month; the date dialog opens on these values.
	 */
	private int birthYear, birthMonth, birthDay;
	/**
	 * Static milliseconds left on the SMS countdown. The handler updates it on each tick and
	 * resets it to 60000 when the countdown ends, so any other value means a countdown was still
	 * running.
	 */
	public static long countdownMillis = 1 * 1 * 60000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved state is read before super.onCreate. Extras read below then overwrite airIcon,
		// airName and airId whenever the intent has a bundle.
		if (savedInstanceState != null) {
			airIcon = savedInstanceState.getString("airIcon");
			airId = savedInstanceState.getString("airId");
			airName = savedInstanceState.getString("airName");
			gender = savedInstanceState.getInt("gender", 2);
			certificateType = savedInstanceState.getString("certificateType");
			countryInfo = savedInstanceState.getString("countryInfo");
			provinceInfo = savedInstanceState.getString("provinceInfo");
			resultHost = savedInstanceState.getString("resultHost");
			resultPort = savedInstanceState.getString("resultPort");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_mu_card);
		LCGJApplication application = LCGJApplication.getInstance();
		httpClient = application.getHttpClient();
		calendar = Calendar.getInstance();
		// The birth picker defaults to today's day and month thirty years back. MONTH is 0-based,
		// so +1 stores it 1-based, e.g. March gives 2 + 1 = 3.
		birthYear = calendar.get(Calendar.YEAR) - 30;
		birthMonth = calendar.get(Calendar.MONTH) + 1;
		birthDay = calendar.get(Calendar.DAY_OF_MONTH);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			airIcon = bundle.getString("airIcon");
			airName = bundle.getString("airName");
			airId = bundle.getString("airId");
		}
		// findViews must run before bindAirInfo and setupNameWatchers, since both use the views it
		// assigns.
		initTitleBar();
		findViews();
		bindAirInfo();
		pinyinConverter = new PinyinConverter();
		setupNameWatchers();
		// A changed countdownMillis means a countdown was running in an earlier instance. The
		// timer restarts under the same key with a full 60000 ms period, not the remaining value.
		if (countdownMillis != 1 * 1 * 60000) {
			countDownManager = CountDownThread.newInstance();
			countDownManager.startTimer(
					sendSmsView.getId() + this.getClass().toString(),
					1 * 1 * 60000, 1 * 1000, countdownHandler);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// resultContent and countdownMillis are static and not saved here; they survive only while
		// the process lives.
		try {
			outState.putString("airIcon", airIcon);
			outState.putString("airId", airId);
			outState.putString("airName", airName);
			outState.putInt("gender", gender);
			outState.putString("certificateType", certificateType);
			outState.putString("countryInfo", countryInfo);
			outState.putString("provinceInfo", provinceInfo);
			outState.putString("resultHost", resultHost);
			outState.putString("resultPort", resultPort);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Both network requests are tagged with this activity, so this cancels any that are still
		// pending.
		super.onDestroy();
		if (httpClient != null)
			httpClient.cancelByTag(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		try {
			// getCurrentFocus returns null when no view has focus; the exception that follows is
			// caught so pausing still completes.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findViews() {
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		airLogoView = (ImageView) findViewById(R.id.air_logo);
		airTypeView = (TextView) findViewById(R.id.air_type);
		lastNameEdit = (EditText) findViewById(R.id.lastName);
		firstNameEdit = (EditText) findViewById(R.id.firstName);
		lastNameEnEdit = (EditText) findViewById(R.id.lastNameEn);
		firstNameEnEdit = (EditText) findViewById(R.id.firstNameEn);
		birthEdit = (EditText) findViewById(R.id.birth);
		nationalityEdit = (EditText) findViewById(R.id.nationality);
		documentTypeEdit = (EditText) findViewById(R.id.document_type);
		licenseNoEdit = (EditText) findViewById(R.id.licenseNo);
		mobileEdit = (EditText) findViewById(R.id.mobile);
		verificationCodeEdit = (EditText) findViewById(R.id.verification_code);
		sendSmsView = (TextView) findViewById(R.id.send_sms);
		emailEdit = (EditText) findViewById(R.id.email);
		countryEdit = (EditText) findViewById(R.id.country);
		provinceEdit = (EditText) findViewById(R.id.province);
		cityEdit = (EditText) findViewById(R.id.city);
		addressEdit = (EditText) findViewById(R.id.address);
		passwordEdit = (EditText) findViewById(R.id.password);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password);
		agreementView = (TextView) findViewById(R.id.agreement);
		submitButton = (Button) findViewById(R.id.submit);
		genderGroup = (RadioGroup) findViewById(R.id.gender);
		maleButton = (RadioButton) findViewById(R.id.radioMale);
		femaleButton = (RadioButton) findViewById(R.id.radioFemale);
		// Resets gender to the first table value, replacing any restored value, until the radio
		// group reports a change.
		gender = AirlineTables.genderValues[0];
		// Radio button ids map to the first or second genderValues entry; any other id leaves
		// gender as it was.
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				switch (id) {
					case R.id.radioMale :
						gender = AirlineTables.genderValues[0];
						break;
					case R.id.radioFemale :
						gender = AirlineTables.genderValues[1];
						break;
				}
			}
		});
		passwordEdit.setKeyListener(new InputKeyListener());
		confirmPasswordEdit.setKeyListener(new InputKeyListener());
		mobileEdit.setKeyListener(new InputKeyListener());
		verificationCodeEdit.setKeyListener(new InputKeyListener());

		// 添加触摸监听事件
		scrollView.setOnTouchListener(this);

		// All of these share the throttled clickListener, which dispatches on the view id.
		birthEdit.setOnClickListener(clickListener);
		nationalityEdit.setOnClickListener(clickListener);
		documentTypeEdit.setOnClickListener(clickListener);
		sendSmsView.setOnClickListener(clickListener);
		agreementView.setOnClickListener(clickListener);
		submitButton.setOnClickListener(clickListener);
		countryEdit.setOnClickListener(clickListener);
		provinceEdit.setOnClickListener(clickListener);
	}

	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		ImageView mBtnRight = (ImageView) findViewById(R.id.btn_right_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		TextView mBtnRightText = (TextView) findViewById(R.id.btn_right_text);
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mBtnRight.setBackgroundResource(R.mipmap.logo23);
		mTitleCenter.setText(getResources().getString(R.string.my_apply_card));
		mBtnRightText.setText(getResources().getString(R.string.introduction));
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnRightText.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(clickListener);
		mBtnRight.setOnClickListener(clickListener);
		mBtnRightText.setOnClickListener(clickListener);
	}

	private void bindAirInfo() {
		// The placeholder logo shows while the icon loads, or stays if airIcon is null.
		Glide.with(this).load(airIcon).centerCrop().placeholder(R.mipmap.default_logo).crossFade().into(airLogoView);
		airTypeView.setText(airName);
		String agree = getResources().getString(R.string.submit_application_agreement);
		SpannableStringBuilder style = new SpannableStringBuilder(agree);
		// Colours characters 11 up to 16 of the agreement string orange; the end index 17 is
		// exclusive. The string resource must be at least 17 characters long.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_orange)), 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		agreementView.setText(style);
	}

	/**
	 * As each Chinese name field changes, its pinyin with all non-letters removed replaces the
	 * text of the matching English field, so manual edits to the English field are lost on the
	 * next change.
	 */
	private void setupNameWatchers() {
		lastNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String pinYin = pinyinConverter.getPinyin(s.toString());
				Pattern p = Pattern.compile(nonLetterRegex);
				// The regex also removes spaces, so a converter result of "zhang san" becomes
				// "zhangsan".
				String py = p.matcher(pinYin).replaceAll("").trim();
				lastNameEnEdit.setText(py);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		firstNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String pinYin = pinyinConverter.getPinyin(s.toString());
				Pattern p = Pattern.compile(nonLetterRegex);
				String py = p.matcher(pinYin).replaceAll("").trim();
				firstNameEnEdit.setText(py);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Handles every clickable view. Validation failures in the submit branch use break to leave
	 * the switch after showing a single toast.
	 */
	ClickThrottleListener clickListener = new ClickThrottleListener() {

		@Override
		public void onThrottledClick(View clickView) {
			switch (clickView.getId()) {
				case R.id.btn_left_img :
					exit();
					break;
				case R.id.btn_right_img :
				case R.id.btn_right_text :
					// Records an analytics event, then opens a bundled HTML asset in
					// AgreementActivity.
					MobclickAgent.onEvent(ApplyMuCardActivity.this, "012");
					Bundle bundle004 = new Bundle();
					bundle004.putString("url", "file:///android_asset/club/club_dfwlx.html");
					BaseActivity.showActivity(ApplyMuCardActivity.this, AgreementActivity.class, bundle004);
					break;
				case R.id.agreement :
					Bundle agreementBundle = new Bundle();
					agreementBundle.putString("url", "file:///android_asset/service_agreement.html");
					BaseActivity.showActivity(ApplyMuCardActivity.this, AgreementActivity.class, agreementBundle);
					break;
				case R.id.birth :
					// DatePickerDialog takes a 0-based month, hence birthMonth - 1.
					new DatePickerDialog(ApplyMuCardActivity.this, dateSetListener, birthYear, birthMonth - 1, birthDay).show();
					break;
				case R.id.nationality :
					// Request codes 21, 22 and 103 are told apart in onActivityResult to decide
					// which field and which code to fill.
					showActivityForResult(ApplyMuCardActivity.this, NationalityMuActivity.class, 21);
					break;
				case R.id.document_type :
					try {
						// The index picked selects both the display text from the resource array
						// and the code from AirlineTables.certTypeCodes, so the two must list
						// types in the same order.
						final String[] certificate = getResources().getStringArray(R.array.certificate_mu);
						ChooseDialog alert = new ChooseDialog(ApplyMuCardActivity.this, certificate, R.string.text_credential_type);
						alert.setListener(new ChooseDialog.ItemSelectListener() {

							@Override
							public void onItemSelected(int selectedPosition) {

								documentTypeEdit.setText(certificate[selectedPosition]);
								certificateType = AirlineTables.certTypeCodes[selectedPosition];

							}
						});
						alert.show();
					} catch (Exception e) {

						e.printStackTrace();
					}

					break;
				case R.id.submit :
					// All values are read as raw text with no trimming, so a field holding only
					// spaces passes the empty checks.
					String lastName = lastNameEdit.getText().toString(), firstName = firstNameEdit
							.getText().toString(), lastNameEn = lastNameEnEdit
							.getText().toString(), firstNameEn = firstNameEnEdit
							.getText().toString(), birth = birthEdit.getText()
							.toString(), documentType = documentTypeEdit
							.getText().toString(), licenseNo = licenseNoEdit
							.getText().toString(), mobile = mobileEdit.getText()
							.toString(), verificationCode = verificationCodeEdit
							.getText().toString(), email = emailEdit.getText()
							.toString(), city = cityEdit.getText().toString(), address = addressEdit
							.getText().toString(), password = passwordEdit
							.getText().toString(), confirmPassword = confirmPasswordEdit
							.getText().toString();

					// Checks run in a fixed order and stop at the first failure, so the user sees
					// one message at a time.
					if (StringUtils.isEmpty(lastName)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.input_lastName);
						break;
					}
					if (StringUtils.isEmpty(firstName)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.input_firstName);
						break;
					}
					if (StringUtils.isEmpty(lastNameEn)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.please_lastName);
						break;
					}
					if (StringUtils.isEmpty(firstNameEn)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.please_firstName);
						break;
					}
					if (StringUtils.isEmpty(birth)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.select_date_of_birth);
						break;
					}
					if (StringUtils.isEmpty(certificateType)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.select_the_type_of_document);
						break;
					}
					if (StringUtils.isEmpty(licenseNo)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.input_licenseNo);
						break;
					}
					// Only the first certificate type is checked as an ID card number. A
					// 15-character number is first upgraded to 18 digits and used only if the
					// upgrade returns a non-empty result; the number then sent is the upgraded
					// one.
					if (certificateType.equals(AirlineTables.certTypeCodes[0])) {
						IdCardUtil testId = new IdCardUtil();
						if(licenseNo.length() == 15){
							String id18 = testId.upgradeTo18Digits(19, licenseNo);
							if(!StringUtils.isEmpty(id18)){
								licenseNo = id18;
							}
						}
						if (!testId.isValid(licenseNo)) {
							ToastUtil
									.showToast(ApplyMuCardActivity.this,
											R.string.input_correct_idcard);
							break;
						}
					}
					if (StringUtils.isEmpty(mobile)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.input_phone_number);
						break;
					}
					if (StringUtils.isEmpty(verificationCode)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.input_verification_code);
						break;
					}
					if (StringUtils.isEmpty(email)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.input_email_address);
						break;
					}
					if (StringUtils.isEmpty(countryInfo)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.contact_address_country);
						break;
					}
					if (StringUtils.isEmpty(provinceInfo)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.contact_address_province);
						break;
					}
					if (StringUtils.isEmpty(city)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.contact_address_city);
						break;
					}
					if (StringUtils.isEmpty(address)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.input_detail_address);
						break;
					}
					if (StringUtils.isEmpty(password)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.input_eight_bit_password);
						break;
					}
					if (StringUtils.isEmpty(confirmPassword)) {
						ToastUtil
								.showToast(ApplyMuCardActivity.this,
										R.string.input_confirm_eight_bit_password);
						break;
					}
					// Chinese name checks run only after every field is non-empty, so an empty
					// field is reported before a badly formed name.
					if (!StringUtils.isChinese(lastName)
							|| StringUtils.hasIllegalChar(lastName) 
							|| StringUtils.containsSpace(lastName)) {
						ToastUtil
								.showToast(ApplyMuCardActivity.this,
										R.string.lastName_error);
						break;
					}
					if (!StringUtils.isChinese(firstName)
							|| StringUtils.hasIllegalChar(firstName)
							|| StringUtils.containsSpace(firstName)) {
						ToastUtil
								.showToast(ApplyMuCardActivity.this,
										R.string.firstName_error);
						break;
					}
					// Only the length is checked: the mobile number must be exactly 11 characters.
					if (mobile.length() != 11) {
						ToastUtil
								.showToast(ApplyMuCardActivity.this,
										R.string.input_correct_phone);
						break;
					}
					if (!password.equals(confirmPassword)) {
						ToastUtil
								.showToast(
										ApplyMuCardActivity.this,
										R.string.toast_lnput_password_confirm_error);
						break;
					}
					// Because the two passwords are already equal, checking one length enforces
					// exactly 8 characters for both.
					if (confirmPassword.length() != 8) {
						ToastUtil
								.showToast(ApplyMuCardActivity.this,
										R.string.input_correct_password);
						break;
					}
					// aid stays empty unless a user is logged in with account type "1".
					String aid = "";
					LCGJApplication ac = (LCGJApplication) getApplication();
					if (ac != null && ac.isLogin()) {
						if ("1".equals(ac.getAccountType())) {
							aid = ac.getAid();
						}
					}
					showLoading();
					// The airId argument here is the literal "2", not the airId field.
					// certificateType (the code, not the display text) selects the document key,
					// and city, countryInfo and provinceInfo fill the home city, country and
					// province parameters.
					submitApplication(aid, "2", lastName,
							firstName, lastNameEn,
							firstNameEn, gender, birth, countryCode,
							confirmPassword, mobile, verificationCode,
							certificateType, licenseNo, resultContent, email,
							address, city, countryInfo, provinceInfo,
							resultHost, resultPort);
					break;
				case R.id.country :
					showActivityForResult(ApplyMuCardActivity.this,
							NationalityMuActivity.class, 22);
					break;
				case R.id.province :
					showActivityForResult(ApplyMuCardActivity.this,
							ProvinceActivity.class, 103);
					break;
				case R.id.send_sms : {
					// Reuses the mobile variable declared in the submit case, which shares the
					// switch scope.
					mobile = mobileEdit.getText().toString();
					if (StringUtils.isEmpty(mobile)) {
						ToastUtil.showToast(ApplyMuCardActivity.this,
								R.string.input_mobile);
						break;
					}
					if (mobile.length() != 11) {
						ToastUtil
								.showToast(ApplyMuCardActivity.this,
										R.string.input_correct_phone);
						break;
					}
					// The button is disabled and greyed before the request so repeated taps cannot
					// send several requests; the callbacks restore it.
					sendSmsView.setClickable(false);
					sendSmsView.setTextColor(getResources().getColor(
							R.color.text_grey));
					requestVerificationCode(airId, mobile);
					break;
				}

			}

		}
	};
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			birthYear = year;
			// The picker gives a 0-based month, so it is stored 1-based before formatting, e.g. 4
			// becomes 5.
			birthMonth = monthOfYear + 1;
			birthDay = dayOfMonth;
			birthEdit.setText(DateUtils.formatDate(birthYear, birthMonth,
					birthDay));
		}
	};

	/**
	 * Posts airId and the mobile number. A result code of "1" stores the returned content, host
	 * and port for submission and starts the 60 s countdown with 1 s ticks.
	 */
	private void requestVerificationCode(String airId, String airMobile) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("airId", airId);
		params.put("airMobile", airMobile);
		((FormPost) httpClient.newFormPost().url(
				"http://api.example/accountAirCompany/006.lcgj")).setParams(params).tag(this)
		.enqueue2(new JsonResponseCallback<ProtocolAirVid>() {

					@Override
					public void onSuccess(int statusCode,
							ProtocolAirVid response) {
						// With a null response the button stays disabled but turns orange again,
						// and no countdown starts.
						if (response != null) {
							ToastUtil.showToast(ApplyMuCardActivity.this,
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								resultContent = response.getResultContent();
								resultHost = response.getResultHost();
								resultPort = response.getResultPort();
								countDownManager = CountDownThread
										.newInstance();
								countDownManager.startTimer(sendSmsView.getId()
										+ ApplyMuCardActivity.this.getClass().toString(),
										1 * 1 * 60000, 1 * 1000,
										countdownHandler);
							} else {
								// Any result code other than "1" re-enables the button so the user
								// can try again.
								sendSmsView.setClickable(true);
							}
						}
						sendSmsView.setTextColor(getResources().getColor(
								R.color.text_orange));
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {

						// A failed request re-enables the button at once. Only the three error
						// kinds checked below show a toast; any other mapped string shows nothing.
						sendSmsView.setClickable(true);
						sendSmsView.setTextColor(ContextCompat.getColor(
								ApplyMuCardActivity.this,
								R.color.text_orange));
						String errormsg = ErrorMessages.getErrorMessage(
								statusCode, error_msg);
						if (errormsg.equals("generic_error")) {
							ToastUtil.showToast(ApplyMuCardActivity.this,
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.showToast(ApplyMuCardActivity.this,
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.showToast(ApplyMuCardActivity.this,
									R.string.network_slow);
						}
					}
				});
	}

	/**
	 * Builds the form and posts it. Card number and message text come back in the response, and
	 * the dialog shown depends on whether a type "1" account is logged in.
	 */
	private void submitApplication(String aid, String airId,
			String lastName, String firstName, String lastNameEn,
			String firstNameEn, int named, String birthDt, String country,
			String pwd, String airMobile, String mobileCode,
			String documentType, String licenseNo, String content,
			String email, String homeAdress, String homeCityCode,
			String homeCountryCode, String homeProvinceCode, String host,
			String port) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("aid", aid);
		params.put("airId", airId);
		// Fixed values sent with every application, whatever the form holds.
		params.put("billSendWay", "NON");
		params.put("contactLanguage", "1");
		params.put("lastName", lastName);
		params.put("firstName", firstName);
		params.put("lastNameEn", lastNameEn);
		params.put("firstNameEn", firstNameEn);
		// Gender is sent as its decimal string, e.g. 1 becomes "1".
		params.put("named", named + "");
		params.put("birthDt", birthDt);
		params.put("country", country);
		params.put("pwd", pwd);
		params.put("airMobile", airMobile);
		params.put("mobileCode", mobileCode);
		// Exactly one document key is added, chosen by the code's index in certTypeCodes; a code
		// matching none of the five adds no document number.
		if (documentType.equals(AirlineTables.certTypeCodes[0])) {
			params.put("idCard", licenseNo);
		} else if (documentType.equals(AirlineTables.certTypeCodes[1])) {
			params.put("passport", licenseNo);
		} else if (documentType.equals(AirlineTables.certTypeCodes[2])) {
			params.put("militaryCard", licenseNo);
		} else if (documentType.equals(AirlineTables.certTypeCodes[3])) {
			params.put("extEnterPermits", licenseNo);
		} else if (documentType.equals(AirlineTables.certTypeCodes[4])) {
			params.put("otherCard", licenseNo);
		}
		// content is null when no code request has succeeded in this process.
		params.put("content", content);
		params.put("email", email);
		params.put("homeAdress", homeAdress);
		params.put("homeCityCode", homeCityCode);
		params.put("homeCountryCode", homeCountryCode);
		params.put("homeProvinceCode", homeProvinceCode);
		params.put("host", host);
		params.put("port", port);
		((FormPost) httpClient.newFormPost().url(
				"https://api.example/accountAirCompany/007.lcgj")).setParams(params).tag(this)
		.enqueue2(new JsonResponseCallback<ProtocolRegisterCard>() {

					@Override
					public void onSuccess(int statusCode,
							final ProtocolRegisterCard response) {
						// The loading indicator opened before the call is closed first, whatever
						// the response holds.
						dismissLoading();
						if (response != null) {
							if (response.getResultCode().equals("1")) {
								// A successful application stops the SMS countdown; the manager is
								// null if no countdown was started.
								if (countDownManager != null) {
									countDownManager.cancel(sendSmsView.getId()
											+ ApplyMuCardActivity.this.getClass().toString());
								}
								LCGJApplication ac = (LCGJApplication) getApplication();
								// Logged-in accounts of type "1" get a dialog that can return
								// home. Everyone else gets the new card number with an option to
								// copy it.
								if (ac != null && ac.isLogin() && "1".equals(ac.getAccountType())) {
									Resources r = getResources();
									ConfirmDialog cd = new ConfirmDialog(
											ApplyMuCardActivity.this,
											r.getString(R.string.warm_prompt),
											r.getString(R.string.register_success_home_check_card_details),
											r.getString(R.string.close),
											r.getString(R.string.return_home));
									cd.setClickListener(new ConfirmDialog.ButtonClickListener() {

										@Override
										public void onButtonClick(
												int selectedPosition) {

											// Position 1 only closes this screen; any other
											// position closes all activities, returns to the home
											// activity and posts CardEvent(0).
											if (selectedPosition == 1) {
												exit();
											} else {
												finishAllActivity();
												ActivityTracker
														.getInstance()
														.getHomeActivity().backToHome();
												EventBus.getDefault().post(
														new CardEvent(0));
											}
										}
									});
									cd.show();
								} else {
									Resources r = getResources();
									// Fills the success message with the airline name and the card
									// number returned in the response.
									String sFinalAge = String
											.format(r.getString(R.string.register_success_copy_card),
													r.getString(R.string.airline_mu),
													response.getAirNo());
									ConfirmDialog cd = new ConfirmDialog(
											ApplyMuCardActivity.this,
											r.getString(R.string.warm_prompt),
											sFinalAge,
											r.getString(R.string.close),
											r.getString(R.string.copy_card));
									cd.setClickListener(new ConfirmDialog.ButtonClickListener() {

										@Override
										public void onButtonClick(
												int selectedPosition) {

											// Position 1 closes the screen; the other button
											// copies the card number to the clipboard first.
											if (selectedPosition == 1) {
												exit();
											} else {
												copyToClipboard(response
														.getAirNo());
												exit();
											}
										}
									});
									cd.show();
								}
							} else {
								// A non-"1" result shows the server's message and leaves the form
								// filled in for another try.
								ToastUtil.showToast(ApplyMuCardActivity.this,
										response.getResultMsg());
							}
						}

					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						dismissLoading();
						// Re-enables the SMS button, even if its countdown is still running, then
						// reports only the three known error kinds.
						sendSmsView.setClickable(true);
						String errormsg = ErrorMessages.getErrorMessage(
								statusCode, error_msg);
						if (errormsg.equals("generic_error")) {
							ToastUtil.showToast(ApplyMuCardActivity.this,
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.showToast(ApplyMuCardActivity.this,
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.showToast(ApplyMuCardActivity.this,
									R.string.network_slow);
						}
					}
				});
	}

	@SuppressLint("NewApi")
	private void copyToClipboard(String content) {
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData data = ClipData.newPlainText(null, content);
		cmb.setPrimaryClip(data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK responses fill fields; each picker returns a display "name" and a code
		// "info". Every path also calls super.
		switch (resultCode) {
			case RESULT_OK :
				switch (requestCode) {
					case 21 :
						// Nationality updates the code sent as "country".
						nationalityEdit.setText(data.getStringExtra("name"));
						countryCode = data.getStringExtra("info");
						super.onActivityResult(requestCode, resultCode, data);
						return;
					case 22 :
						countryEdit.setText(data.getStringExtra("name"));
						countryInfo = data.getStringExtra("info");
						super.onActivityResult(requestCode, resultCode, data);
						return;
					case 103 :
						provinceEdit.setText(data.getStringExtra("name"));
						provinceInfo = data.getStringExtra("info");
						super.onActivityResult(requestCode, resultCode, data);
						return;
					default :
						super.onActivityResult(requestCode, resultCode, data);
						return;
				}
			default :
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	// 获取验证码，60秒后重新获取
	Handler countdownHandler = new Handler() {
		// Receives countdown messages: what -1 means the countdown finished and the button is
		// restored; what 1 is a tick whose obj is the remaining milliseconds as a Long.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Resetting to 60000 marks that no countdown is running, so a later onCreate will
				// not restart the timer.
				case -1 : {
					countdownMillis = 1 * 1 * 60000;
					sendSmsView.setClickable(true);
					sendSmsView.setTextColor(getResources().getColor(
							R.color.text_orange));
					sendSmsView.setText(getResources().getString(
							R.string.get_verification_code));
				}
					break;

				// Shows whole seconds left, e.g. 45000 / 1000 = "45", and keeps the button
				// disabled during the countdown.
				case 1 : {
					String text = String.format(
							getString(R.string.once_again_to_get),
							(Long) (msg.obj) / 1000 + "");
					// Stored statically so a recreated activity can see that a countdown was
					// running.
					countdownMillis = (Long) (msg.obj);
					sendSmsView.setText(text);
					sendSmsView.setClickable(false);
				}
					break;
				default :
					break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the scroll view hides the keyboard. A null focus throws and leaves isEdit
		// false.
		boolean isEdit = false;
		try {
			isEdit = inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true consumes the touch, so a touch that hides the keyboard does not also
		// scroll.
		return isEdit;
	}

}
