/*
 * Collects a new member's identity, contact and address details, checks them locally, then
 * registers the member through a two-step network flow. Picker screens, dialogs, a date dialog, a
 * province/city popup and a camera screen fill the form and the code fields kept beside it. When
 * nationality is 中国 and the type is 身份证, an ID card number also fills gender and birth date. On
 * submit, the click listener copies the form into fields, validates them in a fixed order and
 * calls CardQueryService.queryCard; its reply on registerHandler decides in handleCheckResult
 * whether submitMembership builds the parameters and requestRegister sends them with an optional
 * compressed photo on a worker thread. A shared loading dialog stays up from the query until a
 * final result or an error dismisses it.
 */
package com.ralrolio.lcgj.ui.more.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.listener.AddressSelectListener;
import com.ralrolio.lcgj.net.MembershipApi;
import com.ralrolio.lcgj.net.bean.QueryCard;
import com.ralrolio.lcgj.net.bean.RegisterBean;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.camera.UseCameraActivity;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.ralrolio.lcgj.ui.mileagefill.FillPhotoAdd;
import com.ralrolio.lcgj.ui.mileagefill.LargePhotoDialog;
import com.ralrolio.lcgj.ui.personinfo.NationListAlphaActivity;
import com.ralrolio.lcgj.ui.pickview.AddressPickerPopup;
import com.ralrolio.lcgj.ui.security.VerificationCodeSender;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.utils.DateUtil;
import com.ralrolio.lcgj.utils.FileUtil;
import com.ralrolio.lcgj.utils.IdCardUtil;
import com.ralrolio.lcgj.ui.nonAir.shop.ImageLoader;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.PinyinConverter;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.InputKeyListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Acts as the touch listener for the background layout and scroll view, so a tap outside the
 * fields closes the keyboard, and as the AddressSelectListener that the province/city popup
 * reports its choice to.
 */
public class DirectMembershipActivity extends BaseActivity implements View.OnTouchListener,AddressSelectListener{
	private ImageView photoView;
	private ImageButton backButton;
	private ImageButton deletePhotoButton;
	private RelativeLayout directLayout;
	private ScrollView scrollView;
	private EditText nationalityEdit;
	private EditText certificateEdit;
	private EditText credentialNumberEdit;//证件号
	private EditText cnLastNameEdit,cnFirstNameEdit;//中文名
	private EditText enLastNameEdit,enFirstNameEdit;//英文名
	private EditText birthEdit;
	private EditText genderEdit;
	private EditText phoneEdit;
	private EditText emailEdit;
	private EditText countryEdit;
	private EditText streetEdit;
	private EditText provinceEdit;
	private EditText foreignProvinceEdit;
	private EditText cityEdit;
	private EditText foreignCityEdit;
	private Button submitButton;
	/**
	 * Path of the photo from the camera screen. Null or empty means no photo: a tap on the photo
	 * then opens the camera instead of a preview, and requestRegister sends no file.
	 */
	private String photoPath;//照片路径
	/**
	 * These plain fields are filled from the form on each submit, and submitMembership reads them
	 * later from the network callback.
	 */
	String certificateType;
	String certificateNumber;
	/**
	 * Used to strip every character outside A-Z and a-z from the pinyin before it goes into the
	 * English name fields.
	 */
	private static String nonLetterPattern = "[^a-zA-Z]";//匹配非英文字符
	String cnLastName;
	String cnFirstName;
	String enLastName;
	String enFirstName;
	String birthText;
	private Calendar calendar;
	private DatePickerDialog birthPickerDialog;
	/**
	 * Birth date parts used as the picker's starting value. The month is kept 1-based here and
	 * turned into the 0-based value only when the DatePickerDialog is created.
	 */
	private int birthYear;
	private int birthMonth;
	private int birthDay;
	String genderText;
	String phoneNumber;
	String email;
	String countryText;
	String provinceText;
	String street;
	private Button membershipHelpButton;
	private AddressPickerPopup addressPicker;
	/**
	 * Code of the chosen certificate type, sent as IDType. No view holds it, so
	 * onSaveInstanceState stores it and onCreate restores it after the activity is recreated.
	 */
	private String certificateCode;
	private String certificateTypeCode;
	private String genderCode;
	String cityName = "";
	private String countryName;
	private String provinceName;
	private String nationalityCode;
	/**
	 * Both codes start empty. The country screen sets countryCode, the address popup sets
	 * provinceCode, and submit may replace provinceCode with typed text.
	 */
	private String countryCode = "";
	private String provinceCode = "";
	/**
	 * Static, so it keeps the last value passed in the DivisionId extra even when a later launch
	 * leaves that extra out.
	 */
	private static String divisionId;
	private MembershipApi memberApi = null;
	/**
	 * Written on the worker thread in requestRegister and read on the main thread once that
	 * thread's message has been handled.
	 */
	private RegisterBean registerResult;
	private QueryCard queryCardResult;
	/**
	 * Shared by the card query and the register step. While a submission is in progress it is
	 * non-null and showing, and a second submit tap checks for this.
	 */
	private static LoadingDialog loadingDialog;
	private VerificationCodeSender securityHelper;
	private CardQueryService verificationSender = null;
	/**
	 * Decoded only to re-encode the photo before upload. It is recycled before each new decode and
	 * when the activity is destroyed.
	 */
	private Bitmap photoBitmap = null;
	private PinyinConverter pinyinConverter;//中文名转拼音
	private InputMethodManager inputMethodManager;//输入法键盘的管理类，点击空白处键盘消失
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.direct_membership);
		inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Resizing the window lets the scroll view shrink above the keyboard, and the keyboard
		// stays hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Views must exist before initPinyinWatchers attaches its watchers to them.
		initViews();
		calendar = Calendar.getInstance();//日历
		// By default the picker opens on today's month and day, thirty years back.
		birthYear = calendar.get(Calendar.YEAR) - 30;
		birthMonth = calendar.get(Calendar.MONTH) + 1;
		birthDay = calendar.get(Calendar.DAY_OF_MONTH);
		initPinyinWatchers(); 
		// The watchers are registered just above, but they use the converter only when a name
		// changes, which happens after onCreate.
		pinyinConverter = new PinyinConverter();
		memberApi = new MembershipApi();
		verificationSender = new CardQueryService();
		securityHelper = new VerificationCodeSender();
		// Only a non-null extra replaces the static divisionId, so an earlier value survives a
		// launch without it.
		String d = getIntent().getStringExtra("DivisionId");
		if (d != null) {
			divisionId = d;
		}
		// The framework restores the text of the EditTexts, but the certificate codes live only in
		// fields, so they are read back under the same keys onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			certificateCode = savedInstanceState.getString("certificateCode");
			certificateTypeCode = savedInstanceState.getString("ficateTypesCode");
		}
		// A null country makes province and city unclickable until a country is picked in
		// onActivityResult.
		updateAddressFields(null);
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
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Frees the bitmap that saveCompressedPhoto may have decoded.
		recycleBitmap();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back);
		membershipHelpButton = (Button) findViewById(R.id.membership_help);
		directLayout = (RelativeLayout) findViewById(R.id.direct_layout);
		scrollView = (ScrollView) findViewById(R.id.direct_scrollView);
		nationalityEdit = (EditText) findViewById(R.id.nationality);
		certificateEdit = (EditText) findViewById(R.id.certificate);
		credentialNumberEdit = (EditText) findViewById(R.id.credential_number);
		cnLastNameEdit = (EditText) findViewById(R.id.cn_lastName);
		cnFirstNameEdit = (EditText) findViewById(R.id.cn_firstName);
		enLastNameEdit = (EditText) findViewById(R.id.en_lastName);
		enFirstNameEdit = (EditText) findViewById(R.id.en_firstName);
		birthEdit = (EditText) findViewById(R.id.birth);
		genderEdit = (EditText) findViewById(R.id.gender);
		phoneEdit = (EditText) findViewById(R.id.phoneNum);
		emailEdit = (EditText) findViewById(R.id.email);
		countryEdit = (EditText) findViewById(R.id.country);
		provinceEdit = (EditText) findViewById(R.id.province);
		foreignProvinceEdit = (EditText) findViewById(R.id.province1);
		cityEdit = (EditText) findViewById(R.id.city);
		foreignCityEdit = (EditText) findViewById(R.id.city1);
		streetEdit = (EditText) findViewById(R.id.street); 
		
		photoView = (ImageView) findViewById(R.id.camera);
		deletePhotoButton = (ImageButton) findViewById(R.id.delete_photo);
		
		submitButton = (Button) findViewById(R.id.submit_button);
		// Every clickable control shares one listener, which dispatches on the view id in
		// onThrottledClick.
		backButton.setOnClickListener(submitClickListener);
		membershipHelpButton.setOnClickListener(submitClickListener);
		nationalityEdit.setOnClickListener(submitClickListener);
		certificateEdit.setOnClickListener(submitClickListener);
		credentialNumberEdit.setOnClickListener(submitClickListener);
		birthEdit.setOnClickListener(submitClickListener);
		genderEdit.setOnClickListener(submitClickListener);
		photoView.setOnClickListener(submitClickListener);
		deletePhotoButton.setOnClickListener(submitClickListener);
		submitButton.setOnClickListener(submitClickListener);
		countryEdit.setOnClickListener(submitClickListener);
		provinceEdit.setOnClickListener(submitClickListener);
		cityEdit.setOnClickListener(submitClickListener);
		provinceEdit.setOnClickListener(submitClickListener);
		cityEdit.setOnClickListener(submitClickListener);		
		
		directLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
		// The key listener limits which keys the phone field accepts; submit still checks the
		// length.
		phoneEdit.setKeyListener(new InputKeyListener());
		// Nationality starts as 中国 with code China. This is the only nationality for which ID card
		// autofill and ID card validation run.
		nationalityEdit.setText("中国");
		nationalityCode = "China";
		// Each change to the certificate number re-runs fillFromCertificate.
		credentialNumberEdit.addTextChangedListener(new CredentialNumberWatcher());
	}
	/**
	 * 中文姓名的监听
	 * 将输入的中文姓名转换为拼音，填入英文姓名
	 */
	private void initPinyinWatchers() {
		
		cnLastNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change to the Chinese surname is converted to pinyin and then reduced to
				// letters only.
				String pinYin = pinyinConverter.getPinyin(s.toString());
				//只留下英文
				Pattern p = Pattern.compile(nonLetterPattern);
				java.util.regex.Matcher m = p.matcher(pinYin);
				String py = m.replaceAll("").trim();
				// Overwrites the English surname on every change, so anything typed there by hand
				// is replaced the next time the Chinese surname is edited.
				enLastNameEdit.setText(py);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		cnFirstNameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//中文转化为拼音，并且去掉音标
				String pinYin = pinyinConverter.getPinyin(s.toString());
				//只留下英文
				Pattern p = Pattern.compile(nonLetterPattern);
				java.util.regex.Matcher m = p.matcher(pinYin);
				String py = m.replaceAll("").trim();
				// Same rule for the given name: editing the Chinese given name replaces the
				// English given name.
				enFirstNameEdit.setText(py);
				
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
	 * 按钮监听器
	 */
		ClickThrottleListener submitClickListener = new ClickThrottleListener() {
			
			@Override
			public void onThrottledClick(View v) {
				// A fresh Intent per click; only the branches that open another screen use it.
				Intent intent = new Intent();
				switch (v.getId()) {
				case R.id.back:
					exit();
					break;
				case R.id.membership_help:
					intent.setClass(DirectMembershipActivity.this, MembershipHelp.class);
					startActivity(intent);
					break;
				// Province and city share one popup. It is built and initialised on first use, and
				// later taps toggle it between shown and dismissed.
				case R.id.province:
				case R.id.city:					
					//弹出Popupwindow
					if(addressPicker == null){					
						addressPicker = new AddressPickerPopup(DirectMembershipActivity.this);
						addressPicker.setAddressSelectListener(DirectMembershipActivity.this);
						addressPicker.init();
					}
					if (addressPicker.isShowing()) {
						addressPicker.dismiss();
					} else {
						addressPicker.setAnimationStyle(R.style.PopupAnimation);
						// 设置Popupwindow显示位置（从底部弹出）
						addressPicker.showAtLocation(backButton, Gravity.BOTTOM, 0, 0);
					}
					break;
				case R.id.nationality:
					intent.setClass(DirectMembershipActivity.this, NationListAlphaActivity.class);
					// Request code 10 marks the nationality result in onActivityResult; 12 is used
					// for country and 11 for the camera.
					startActivityForResult(intent, 10);
					break;
					//证件类型选择
				case R.id.certificate:
					new AlertDialog.Builder(DirectMembershipActivity.this)
					.setIcon(R.drawable.ic_dialog_menu_generic)
					.setTitle("证件类型")
					.setItems(AppConfig.CERTIFICATE_TYPE_NAMES, new DialogInterface.OnClickListener() {		 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						certificateEdit.setText(AppConfig.CERTIFICATE_TYPE_NAMES[which]);
						// The same index is used for the parallel arrays in AppConfig, so they
						// must share order and length.
						certificateCode = AppConfig.CERTIFICATE_TYPE_CODES[which];
						certificateTypeCode = AppConfig.CERTIFICATE_TYPE_CODES[which];
						// Picking a type may turn autofill on (身份证), so gender and birth date are
						// refilled from the current number straight away.
						fillFromCertificate();
					}}).show();;
					break;
				case R.id.birth:
					// The dialog is created once with the stored default. Later taps reuse the
					// same instance, so it reopens on the date last picked.
					if (birthPickerDialog == null) {
						birthPickerDialog = new DatePickerDialog(DirectMembershipActivity.this, dateSetListener, birthYear, birthMonth-1, birthDay);						
						birthPickerDialog.show();
					} else {
						if (!birthPickerDialog.isShowing()) {							
							birthPickerDialog.show();
						}
					}
					break;
				case R.id.gender:
					//点击性别，弹出选择框
					new AlertDialog.Builder(DirectMembershipActivity.this)
					.setIcon(R.drawable.ic_dialog_menu_generic)
					.setTitle("性别选择")
					.setItems(AppConfig.GENDER_NAMES, new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						genderEdit.setText(AppConfig.GENDER_NAMES[which]);
						// Uses the same index into the parallel gender arrays that
						// fillFromCertificate relies on: index 0 for 男 and index 1 for 女.
						genderCode = AppConfig.GENDER_CODES[which];
					}
						}).show();
					break;
				case R.id.country:
					intent.setClass(DirectMembershipActivity.this, NationListAlphaActivity.class);
					startActivityForResult(intent, 12);
					break;
				case R.id.camera://上传照片
					// With a photo present, the tap opens a large preview. Without one, it opens
					// the camera for request 11.
					if (photoPath != null && !"".equals(photoPath)) {
						//预览大图
						LargePhotoDialog dialog = new LargePhotoDialog(DirectMembershipActivity.this);
						dialog.setImagePath(photoPath);
						dialog.show();
					} else {						
						intent.setClass(DirectMembershipActivity.this, UseCameraActivity.class);
						startActivityForResult(intent, 11);
					}
					break;
				case R.id.delete_photo://删除照片
					// Clears the preview and the path only, so the next photo tap opens the camera
					// again and the submission sends no photo.
					if (photoPath != null && !("".equals(photoPath))) {
						photoView.setImageBitmap(null);
						deletePhotoButton.setVisibility(View.INVISIBLE);
						photoPath = null;
					}
					break;
				case R.id.submit_button:
					//判断是否为空值
					certificateType = certificateEdit.getText().toString();//证件类型
					certificateNumber = credentialNumberEdit.getText().toString();//证件号
					cnLastName = cnLastNameEdit.getText().toString();//中文名
					cnFirstName = cnFirstNameEdit.getText().toString();
					enLastName = enLastNameEdit.getText().toString();//英文名
					enFirstName = enFirstNameEdit.getText().toString();
					birthText = birthEdit.getText().toString();
					genderText = genderEdit.getText().toString();
					phoneNumber = phoneEdit.getText().toString();//电话
					email = emailEdit.getText().toString();//邮箱
					// Removes the hyphens so the shown date becomes a plain digit string. Both the
					// age check's parseInt and DateUtil.toServerDate receive that string.
					birthText = birthText.replace("-", "");//去掉日期的“-”号
					countryText = countryEdit.getText().toString();//国家
					
					// The typed province field is read even for China, because onAddressSelected
					// writes a Chinese pick into it as well. It is therefore non-empty whenever a
					// province has been given either way.
					provinceText = foreignProvinceEdit.getText().toString();
					// Outside China the typed province replaces the province code, so a foreign state is
					// sent as the typed name; a Chinese province keeps the picker's code.
					if(!StringUtils.isEmpty(provinceText) && !"中国".equals(countryText)) {
						provinceCode = provinceText;
					}
					// The city is likewise taken from the typed city field, which the popup also
					// fills.
					cityName = foreignCityEdit.getText().toString();
					street = streetEdit.getText().toString();//街道
					//截取街道，不超过20个字符
					street = StringUtils.truncate(street, 20);
					//检查注册信息的完整性
					if (StringUtils.isEmpty(certificateType)) {//证件类型
						ToastUtil.showToast(
								DirectMembershipActivity.this,
								R.string.toast_register_information_incomplete);
					}else if (StringUtils.isEmpty(certificateNumber)) {//证件号
						ToastUtil.showToast(
								DirectMembershipActivity.this,
								R.string.toast_register_information_incomplete);
					}else if (StringUtils.isEmpty(enLastName)) {//姓
						ToastUtil.showToast(
								DirectMembershipActivity.this,
								R.string.toast_register_information_incomplete);
					}else if (StringUtils.isEmpty(enFirstName)) {//名
						ToastUtil.showToast(
								DirectMembershipActivity.this,
								R.string.toast_register_information_incomplete);
					}else if (StringUtils.isEmpty(birthText)) {//生日
						ToastUtil.showToast(
								DirectMembershipActivity.this,
								R.string.toast_register_information_incomplete);
							
					}else if (StringUtils.isEmpty(genderText)) {//性别
						ToastUtil.showToast(
								DirectMembershipActivity.this,
								R.string.toast_register_information_incomplete);
					}else if (StringUtils.isEmpty(phoneNumber)) {//电话
						ToastUtil.showToast(
								DirectMembershipActivity.this,
								R.string.toast_register_information_incomplete);
					}else if (!StringUtils.isEmpty(email) && !(StringUtils.isValidEmail(email))) {//邮箱
						ToastUtil.showToast(
								DirectMembershipActivity.this,
								R.string.email_error);
					} else if (!StringUtils.isValidChineseName(cnLastName)) {//中文姓
						ToastUtil.showToast(
								DirectMembershipActivity.this,
								R.string.toast_register_error_CNFirstName);
					} else if (!StringUtils.isValidChineseName(cnFirstName)) {//中文名
						ToastUtil.showToast(
								DirectMembershipActivity.this,
								R.string.toast_register_error_CNLastName);
					} else if (StringUtils.hasIllegalChar(enLastName)
							|| StringUtils.containsChinese(enLastName)) {//英文姓
						ToastUtil.showToast(
								DirectMembershipActivity.this,
								R.string.toast_register_error_ENFirstName);
					} else if (StringUtils.hasIllegalChar(enFirstName)
							|| StringUtils.containsChinese(enFirstName)) {//英文名
						
						ToastUtil.showToast(
								DirectMembershipActivity.this,
								R.string.toast_register_error_ENLastName);
					} else {
						try {
							
							String nationality = nationalityEdit.getText().toString();
							//判断国籍是否为中国
							if (!StringUtils.isEmpty(nationality) && "中国".equals(nationality)) {
								//判断证件类型是否为身份证
								if (!StringUtils.isEmpty(certificateType) && "身份证".equals(certificateType)) {
									IdCardUtil testId = new IdCardUtil();
									//判断身份证是否正确
									boolean isCard = testId.isValid(certificateNumber);
									if (!isCard) {
										ToastUtil.showToast(
												DirectMembershipActivity.this,
												R.string.toast_register_certificateError);
										return;
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						//判断国家、州、城市、街道之间的完整性
						if ((StringUtils.isEmpty(street) && StringUtils.isEmpty(
								countryText) && StringUtils.isEmpty(provinceText) && StringUtils.isEmpty(
										cityName))
										||
										(!StringUtils.isEmpty(street)
												&& !StringUtils.isEmpty(countryText) && !StringUtils.isEmpty(provinceText) && !StringUtils.isEmpty(
														cityName))) {							
						} else {
							ToastUtil.showToast(
									DirectMembershipActivity.this,
									R.string.toast_register_country_province_city);
							return;
						}
						try {
							// Limits the typed street to 40 GBK bytes. A common Chinese character
							// takes 2 bytes, so 21 of them (42 bytes) are rejected, while 25 Latin
							// letters (25 bytes) pass.
							if (!StringUtils.isEmpty(street) && 
									streetEdit.getText().toString().getBytes("GBK").length > 40 ) {
								ToastUtil.showToast(
										DirectMembershipActivity.this,
										R.string.toast_register_street_length);
							return;
							}
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						//判断日期是否合法
						int y = calendar.get(Calendar.YEAR) - 12;//最小注册年龄12岁
						int m = calendar.get(Calendar.MONTH) + 1;
						int d = calendar.get(Calendar.DAY_OF_MONTH);
						int least = Integer.parseInt(formatDate(y, m, d));
						// The birth date as shown (picked or filled from the ID card), without "-".
						int now = Integer.parseInt(birthText);
						if (least < now) {
							ToastUtil.showToast(
									DirectMembershipActivity.this,
									R.string.toast_register_birth_error);
							return;
						}
						// The phone number must be exactly 11 characters long. InputKeyListener
						// limits which keys can be typed.
						if (phoneNumber.length() != 11) {
							ToastUtil.showToast(
									DirectMembershipActivity.this,
									R.string.toast_input_phone_error);
							return;
						}
						try {
							// A tap while the dialog is still showing only closes it and starts no
							// new query.
							if (loadingDialog != null && loadingDialog.isShowing()) {
								dismissLoadingDialog();
								return;
							}
							// The reply comes back on registerHandler. The dialog is created after
							// the call, and handleCheckResult dismisses it on every path except
							// moving on to registration.
							verificationSender.queryCard(DirectMembershipActivity.this, registerHandler, phoneNumber, "", "", "");
							loadingDialog = new LoadingDialog(
									DirectMembershipActivity.this, "");
							loadingDialog.init();
							loadingDialog
							.setOnKeyListener(new BackKeyListener());
							loadingDialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					break;
				default:
					break;
				}
			}
		};
		
		/**
		 * Turns the query reply into a result code. What 1 with a body uses its type, and a null
		 * body counts as "102". What -1 also maps to "102", and -2 maps to "-2", which only closes
		 * the dialog.
		 */
		Handler registerHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					queryCardResult = (QueryCard) msg.obj;
					if (queryCardResult != null) {
						handleCheckResult(queryCardResult.getType());
					} else {
						handleCheckResult("102");
					}
					break;
				case -1:
					handleCheckResult("102");
					break;
				case -2:
					handleCheckResult("-2");
					break;
					
				default:
					break;
				}
			}
		};
		
		/**
		 * "59970" with a non-empty result list means the phone is already a member. With an empty
		 * list, and for "59972" and "5997-2", registration goes ahead with the dialog still shown.
		 * Every other code, including null or empty, closes the dialog.
		 */
		private void handleCheckResult(String msgResult) {
			if (null != msgResult && !msgResult.equals("")) {
				if (msgResult.equals("59970")) {
					if (queryCardResult != null && queryCardResult.getResult().size() > 0) {//手机号已注册会员
						dismissLoadingDialog();
						ToastUtil.showToast(
								DirectMembershipActivity.this,
								R.string.toast_register_error_phoneRegistered);
					} else {//手机号未注册会员
						submitMembership();
					}
				} else if (msgResult
						.equals("102")) {
					dismissLoadingDialog();
					ToastUtil.showToast(DirectMembershipActivity.this,
							R.string.toast_error_web);
				} else if (msgResult
						.equals("5997101")) {
					dismissLoadingDialog();
					ToastUtil.showToast(DirectMembershipActivity.this,
							R.string.toast_systemException);
				} else if (msgResult
						.equals("101")) {
					dismissLoadingDialog();
					ToastUtil.showToast(DirectMembershipActivity.this,
							R.string.toast_systemException);
				} else if (msgResult.equals("-2")) {
					dismissLoadingDialog();
				} else if (msgResult.equals("59972")) {
					submitMembership();
				} else if (msgResult.equals("5997-2")) {
					submitMembership();
				} else {
					dismissLoadingDialog();
				}
			} else {
				dismissLoadingDialog();
			}

		}
		
		/**
		 * Builds the register parameters from the fields the submit branch filled. It stops with a
		 * toast when no login state is available.
		 */
		private void submitMembership() {
			Map<String, Object> params = new HashMap<String, Object>();
			LoginState state = LoginState.getInstance();
			if (state == null) {
				ToastUtil.showToast(DirectMembershipActivity.this, "数据有误,请退出重新登录");
				dismissLoadingDialog();
				return;
			}
			params.put("CRMMemberId", state.crmMemberId);
			params.put("SubmitPerson", state.cardNumber);
			params.put("DivisionId", divisionId);
			params.put("CNFirstName", cnFirstName);
			params.put("CNLastName", cnLastName);
			params.put("ENFirstName", enFirstName);
			params.put("ENLastName", enLastName);
			params.put("IDType", certificateCode);
			params.put("IDNumber", certificateNumber);
			params.put("gender", genderCode);
			params.put("phoneNum", phoneNumber);
			params.put("email", email);
			//国家
			params.put("country", countryCode);
			params.put("state", provinceCode);
			params.put("city", cityName);
			// Street is left out when empty. Every other value is put as it stands, even if null
			// or empty.
			if (!StringUtils.isEmpty(street)) {					
				params.put("street", street);
			}
			params.put("nationality", nationalityCode);
			params.put("registerSource", "手机");
			// Uses the hyphen-free birth string from the submit step.
			params.put("birth", DateUtil.toServerDate(birthText));
			requestRegister(params, photoPath);
		}
		
		private void requestRegister(final Map<String, Object> params, final String filePath) {
			// Created on the calling thread, the main thread when reached from handleCheckResult,
			// so handleMessage and handleRegisterResult run there.
			final Handler handler = new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case -1:
						handleRegisterResult("102");
						break;
					case 1:
						if (registerResult != null) {
							handleRegisterResult(registerResult.getType());
						} else {
							handleRegisterResult("ERROR_RESULT_NULL");
						}
						break;
					case -2:
						handleRegisterResult("-2");
						break;
					default:
						break;
					}
				}
			};
			// The photo compression and the network call both run off the main thread.
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					try {
						String path = "";
						if (filePath != null && !"".equals(filePath)) {							
							// saveCompressedPhoto returns null on any failure, and that null is
							// then passed to register as the path.
							path = saveCompressedPhoto(filePath);
						}
						registerResult = memberApi.register(DirectMembershipActivity.this, params, path);
						msg.what = 1;
						msg.obj = registerResult;
					} catch (Exception e) {
						// An exception whose message is "shutdown" is reported as -2; any other
						// exception is reported as -1, which the handler turns into "102".
						String errMessage = e.getMessage();
						if (errMessage != null
								&& errMessage.equals("shutdown")) {
							msg.what = -2;
						} else {
							msg.what = -1;
						}
						msg.obj = registerResult;
						e.printStackTrace();
					}
					// A message is sent on success and on failure, so the dialog is closed either
					// way.
					handler.sendMessage(msg);
				};
			}.start();
		}

		/**
		 * 处理注册结果
		 */
		private void handleRegisterResult(String msgResult) {
			// Dismisses first, so the dialog is closed whatever the result.
			dismissLoadingDialog();
			Intent intent = new Intent();
			if (msgResult != null) {
				if (msgResult.equals("30030")) {//注册成功
					// Success needs at least one result entry; its member number is passed to the
					// success screen before this screen exits.
					if(registerResult.getResult().size()>0){
						RegisterBean.RegisterResult r =  (RegisterBean.RegisterResult) registerResult.getResult().get(0);
						intent.setClass(DirectMembershipActivity.this, MembershipSuccessActivity.class);
						intent.putExtra("cardNum", r.getMemberNumber());
						startActivity(intent);
						exit();
					} else {
						ToastUtil.showToast(
								DirectMembershipActivity.this,
								R.string.toast_register_error);
					}
				} else if (msgResult
						.equals("102")) {//网络错误
					ToastUtil.showToast(DirectMembershipActivity.this,
							R.string.toast_error_web);
				}  else if (msgResult.equals("30031")) {
					ToastUtil.showToast(DirectMembershipActivity.this,
							"必填参数缺失");
				} else if (msgResult.equals("300303")) {//邮箱不正确
					ToastUtil.showToast(DirectMembershipActivity.this,
							R.string.email_error);
				} else if (msgResult.equals("300304")) {//证件号不正确
					ToastUtil.showToast(
							DirectMembershipActivity.this,
							R.string.toast_register_certificateError);
				} else if (msgResult.equals("300307")) {//您的卡已存在
					ToastUtil.showToast(DirectMembershipActivity.this,
							R.string.toast_register_error_CardHaveExistence);
				} else if (msgResult.equals("300321")) {//手机号已存在
					ToastUtil.showToast(DirectMembershipActivity.this,
							R.string.toast_register_error_phoneRegistered);
				} else if (msgResult.equals("3003-0002")) {//注册失败
					ToastUtil.showToast(DirectMembershipActivity.this,
							R.string.toast_register_no_membership);
				} else if (msgResult.equals("3003-0001")) {//分配会员失败
					ToastUtil.showToast(DirectMembershipActivity.this,
							R.string.toast_register_AssignNumberWithout);
				}  else if (msgResult
						.equals("101")) {
					ToastUtil.showToast(DirectMembershipActivity.this,
							R.string.toast_systemException);
				} else if (msgResult
						.equals("3003101")) {
					ToastUtil.showToast(DirectMembershipActivity.this,
							R.string.toast_systemException);
				} else if (msgResult.equals("9011804")) {
					ToastUtil.showToast(DirectMembershipActivity.this, R.string.verification_code_error);
				} else if (msgResult.equals("9011805")) {
					ToastUtil.showToast(DirectMembershipActivity.this, R.string.verification_code_timeout);
				} else if (msgResult.equals("ERROR_RESULT_NULL")) {
					ToastUtil.showToast(DirectMembershipActivity.this, R.string.toast_error_web);
				} else {
					ToastUtil.showToast(
							DirectMembershipActivity.this,
							R.string.toast_register_error);
				}
			} else {
				ToastUtil.showToast(DirectMembershipActivity.this,
						R.string.toast_register_error);
			}
		}
		
		private void dismissLoadingDialog() {
			try {
				// Skipped while the activity is finishing. A null dialog or a failed dismiss is
				// caught and printed.
				if (this != null && !isFinishing()) {					
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Pads month and day to two digits: month 3 and day 5 become 03 and 05, giving the year
		 * followed by 0305. The number order then matches the date order.
		 */
		private String formatDate(int year, int month, int day) {
			String m = String.valueOf(month);
			String d = String.valueOf(day);
			if (month < 10) {
				m = "0" + month;
			}
			if (day < 10) {
				d = "0" + day;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(year).append(m).append(d);
			return sb.toString();
		}
	
		
		
		/**
		 * 选择日期
		 */
		private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				//判断出生日期是否合法
				int y = calendar.get(Calendar.YEAR) - 12;
				int m = calendar.get(Calendar.MONTH) + 1;
				int d = calendar.get(Calendar.DAY_OF_MONTH);
				int least = Integer.parseInt(formatDate(y, m, d));
				int now = Integer.parseInt(formatDate(year, monthOfYear + 1, dayOfMonth));
				if (least < now) {//最小注册年龄为12岁
					ToastUtil.showToast(DirectMembershipActivity.this, 
							R.string.toast_register_birth_error);
				}
				birthYear = year;
				// Converts the picker's 0-based month back to the 1-based form kept in birthMonth.
				birthMonth = monthOfYear + 1;
				birthDay = dayOfMonth;
				String date = DateUtil.dateConversionOne(birthYear, birthMonth, birthDay);
				birthEdit.setText(date);
			}
		};
		
		/**
		 * 照相、国家和国籍的返回结果
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// resultCode -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED; the request code then
			// tells which screen answered.
			switch (resultCode) {
			case -1:
				if (requestCode == 11 && data != null) {
					photoPath = data.getStringExtra("image_path");
					showPhoto(photoPath);
				} else {
					if (requestCode == 12 && data != null) {
						countryName = data.getStringExtra("countryname");
						countryCode = data.getStringExtra("countryinfo");
						countryEdit.setText(countryName);
						// A new country clears any earlier province and city, and switches between
						// the picker fields and the typed fields.
						updateAddressFields(countryName);
					} else if (requestCode == 10 && data != null){
						nationalityEdit.setText(data.getStringExtra("countryname"));
						nationalityCode = data.getStringExtra("countryinfo");
						// Changing nationality can turn ID card autofill on or off, so it runs
						// again.
						fillFromCertificate();
					}
				}
				break;
			case 0:
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
		
		/**
		 * 中国省份的监听
		 */
		@Override
		public void onAddressSelected(String provinceName, String provinceInfo, String cityInfo) {
			// Fills both the picker fields and the typed fields, because submit reads province and
			// city from the typed ones whichever pair is visible.
			provinceEdit.setText(provinceName);
			foreignProvinceEdit.setText(provinceName);
			cityEdit.setText(cityInfo);
			foreignCityEdit.setText(cityInfo);
			provinceCode = provinceInfo;
			this.provinceName = provinceName;
		}
		/**
		 * 保存证件类型
		 */
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// The keys must match the ones onCreate reads back.
			outState.putString("certificateCode", certificateCode);
			outState.putString("ficateTypesCode", certificateTypeCode);
		}

		private void updateAddressFields(String country) {
			// A non-empty country clears the previous province and city so values from another
			// country are not kept. China shows the popup-driven fields; any other country shows
			// the free-text fields.
			if (country != null && !"".equals(country)) {
				provinceEdit.setClickable(true);
				cityEdit.setClickable(true);
				provinceEdit.setText("");
				foreignProvinceEdit.setText("");
				cityEdit.setText("");
				foreignCityEdit.setText("");
				provinceName = "";
				provinceCode = "";
				if ("中国".equals(country)) {
					provinceEdit.setVisibility(View.VISIBLE);
					foreignProvinceEdit.setVisibility(View.GONE);
					cityEdit.setVisibility(View.VISIBLE);
					foreignCityEdit.setVisibility(View.GONE);
				} else {
					foreignProvinceEdit.setVisibility(View.VISIBLE);
					provinceEdit.setVisibility(View.GONE);
					foreignCityEdit.setVisibility(View.VISIBLE);
					cityEdit.setVisibility(View.GONE);
				}
				
				
			} else {
				// With no country, province and city taps do nothing, so the popup cannot open.
				provinceEdit.setClickable(false);
				cityEdit.setClickable(false);
			}
		}
		
		class CredentialNumberWatcher implements TextWatcher {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every keystroke. fillFromCertificate ignores numbers that do not
				// validate, so partial input leaves gender and birth alone.
				fillFromCertificate();
			}

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
		};
		/**
		 * 如果证件类型是身份证，根据认证号填充性别和出生日期
		 */
		private void fillFromCertificate() {
			String nationality = nationalityEdit.getText().toString();
			if (!StringUtils.isEmpty(nationality) && "中国".equals(nationality)) {
				String certificate = certificateEdit.getText().toString();
				if (!StringUtils.isEmpty(certificate) && "身份证".equals(certificate)) {
					String certificate_number = credentialNumberEdit.getText().toString();
					if (!StringUtils.isEmpty(certificate_number)) {
						IdCardUtil testId = new IdCardUtil();
						// A 15-digit number is upgraded to 18 digits before validation. If the
						// upgrade returns empty, the original number is used.
						if (certificate_number.length() == 15) {
							String to18 = testId.upgradeTo18Digits(19, certificate_number);
							if (!StringUtils.isEmpty(to18)) {
								certificate_number = to18;
							}
						}
						if (testId.isValid(certificate_number)) {
							// 男 and 女 map to indexes 0 and 1 of the parallel gender arrays. Any
							// other value leaves gender unchanged.
							if (testId.getGender(certificate_number).equals("男")) {
								genderEdit.setText(AppConfig.GENDER_NAMES[0]);
								genderCode = AppConfig.GENDER_CODES[0];
							} else if (testId.getGender(certificate_number).equals("女")) {
								genderEdit.setText(AppConfig.GENDER_NAMES[1]);
								genderCode = AppConfig.GENDER_CODES[1];
							}
							String birthday = testId.getBirthday(certificate_number);
							birthEdit.setText(birthday);
						}
					}
				}  
			}
		}
		
		/**
		 * 点击空白处，隐藏键盘
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean b = false;
			try {
				// Hides the keyboard for the focused view. With no focused view the call throws,
				// the exception is caught, and false is returned.
				b = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A true result, meaning the keyboard was hidden, consumes this touch, so it does not
			// reach the view's own touch handling.
			return b;
		}
		
		private String saveCompressedPhoto(String photoPath) {
			byte[] photo = null;
			FileOutputStream fos = null;
			try {
				photo = FileUtil.readBytes(photoPath);
				recycleBitmap();
				// Any earlier bitmap is recycled first, so only one decoded copy is held at a
				// time.
				photoBitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
				String f = FillPhotoAdd.prepareImageDir();
				File file = new File(f + FillPhotoAdd.createImageFileName());
				try {
					fos = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// Re-encodes as JPEG at quality 70 into a new file in FillPhotoAdd's image
				// directory. If the stream could not be opened, compress fails, the outer catch
				// handles it, and null is returned.
				photoBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
				return file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		public void showPhoto(String photoPath) {
			// Loads the picked photo into the preview and reveals the delete button, which the
			// delete branch hides again.
			ImageLoader imageLoader = ImageLoader.getInstance(3,
					ImageLoader.QueueType.LIFO);
			imageLoader.loadImage(photoPath, photoView);
			deletePhotoButton.setVisibility(View.VISIBLE);
		}

		
		private void recycleBitmap() {
			try {
				// Guarded so it can run both before each decode and in onDestroy without touching
				// a bitmap twice.
				if (photoBitmap != null && !photoBitmap.isRecycled()) {
					photoBitmap.recycle();
					photoBitmap = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
}
