/*
 * Runs a three-step personal-information form: a read-only base-info view with masked card and
 * credential numbers, a contact view (email, language, phone-change menu) and an address view
 * (country list, province/city picker or free text, company fields). The three views are inflated
 * once in initViews and swapped in and out of contentLayout by the radio group and the Next
 * buttons, so text typed in one step survives a switch. Address and contact values go into working
 * fields that start from the cached user record, are updated by the pickers, and are read back by
 * validateAddress and validateContact. submitUserInfo sends them on a worker thread, and uiHandler
 * handles the result on the main thread, writing the values back into the cached record on
 * success. The "isFirst" extra (entryMode) sets the first step shown and the birth-date format,
 * and when it is 2, success or Back clears other activities and opens the home page.
 */
package com.ralrolio.lcgj.ui.personinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.listener.AddressSelectListener;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.listener.OnLanguageSelectListener;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.PhoneMasker;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.RequestParamBuilder;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.view.base.ActivityStack;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.HomePage;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.pickview.AddressPickerPopup;
import com.ralrolio.lcgj.ui.pickview.LanguagePickerPopup;
import com.ralrolio.lcgj.ui.security.OpenPhoneLogin;
import com.ralrolio.lcgj.ui.security.SendModifyPhone;
import com.ralrolio.lcgj.ui.security.UnboundPhoneLogin;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 个人信息页
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AddressSelectListener, OnLanguageSelectListener {

	// /////////////////////////////////////////////////////变量声名///////////////////////////////////////////////
	private ImageButton backButton;
	private RadioGroup stepRadioGroup;
	private TextView instructionsView;
	/**
	 * Tab for the base-info view; onCheckedChanged maps this button to baseInfoView,
	 * priorityWaitRadio to contactInfoView and checkInRadio to addressInfoView.
	 */
	private RadioButton bonusRadio;
	private RadioButton priorityWaitRadio;
	private RadioButton checkInRadio;
	// 本页面显示的三个子界面
	private View baseInfoView;
	private View contactInfoView;
	private View addressInfoView;
	// /////基本信息///////////
	// 个人信息子界面所需数据
	private TextView tvCnFamilyName;
	private TextView tvCnSecondName;
	private TextView tvEnFamilyName;
	private TextView tvEnSecondName;
	private TextView tvGender;
	private TextView tvBirthDate;
	private TextView tvCredentialType;
	private TextView tvCredentialNum;
	private TextView tvNationality;
	private Button btBaseNext;
	private TextView baseShowText;
	private TextView tvCardNum;
	private TextView tvCardType;
	private TextView tvGenderLabel;
	// /////联系信息///////////
	// 联系信息需要输入和显示的数据
	private TextView tvMobileNum;
	private EditText etContactEmail;
	private EditText etContactLan;
	// 按钮
	private Button btMobileModify;
	private Button btContactNext;
	// ////地址信息//////////
	private LinearLayout llCn;
	private LinearLayout llNoCn;
	private EditText etNation;
	private EditText etProvince;
	private EditText etTown;
	private EditText etZipcode;
	private EditText etMailbox;
	private EditText etCompany;
	private EditText etDepartment;
	private EditText etProvinceNoCn;
	private EditText etTownNoCn;
	private Button btAddressNext;
	// 输入地址所需参数
	private String countryCode;
	private String countryName;
	private String stateCode;
	private String stateName;
	private String city;
	private String street;
	private String postalCode;
	private String company;
	private String department;
	// 输入联系信息所需参数
	private String email;
	private String language;
	// ////
	private LoadingDialog loadingDialog;
	/**
	 * Same object the application holds, so setters called on it in updateLocalUserInfo change the
	 * cached record directly.
	 */
	private UserinfoBean.UserinfoResult userInfo;
	// 选择省、市
	private AddressPickerPopup provincePopup;
	// 选择语言
	private LanguagePickerPopup languagePopup;
	private List<String> languageList;

	// 修改手机号菜单
	private MobileModifyMenu mobileModifyMenu;

	// 管理输入法
	private InputMethodManager inputMethodManager;
	// 说明弹出窗
	private PopupWindow instructionsPopup;
	/**
	 * Must exist before initInstructionsPopup runs, because that method hands this field to the
	 * popup; onCreate keeps that order.
	 */
	private PopupWindow.OnDismissListener popupDismissListener;
	// 入口标志，为2时提交成功后跳转至主页
	private int entryMode;
	// 该界面所有子布局显示的容器
	private LinearLayout contentLayout;
	// 提交结果
	private ResultMsg submitResult;
	private ApiService apiClient = null;

	// ////////////////////////////////////////////////////逻辑处理//////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		inputMethodManager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
		// With no cached user the rest of setup is skipped, so no view or popup field is assigned
		// on that path.
		userInfo = ((ZYHApplication) this.getApplication()).getUserInfo();
		apiClient = new ApiService();
		if (userInfo == null) {
			out();
		} else {
			// Seeding these lets a submit carry the stored country and state codes even if the
			// user never opens the country list or province picker.
			countryCode = userInfo.getCountry();
			countryName = userInfo.getCountryName();
			stateCode = userInfo.getState();
			stateName = userInfo.getStateName();

			// Index 0 and 1 match the index passed to onLanguageSelected, and these exact strings
			// are what submitUserInfo turns into "CN" and "EN".
			languageList = new ArrayList<String>();
			languageList.add("中文");
			languageList.add("英文");
			// initViews must come after userInfo and the address fields are set, because the bind
			// methods fill the views from them.
			initViews();
			initPopupDismissListener();
			initInstructionsPopup();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 友盟页面统计
		ActivityTracker.onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	private void initViews() {
		backButton = (ImageButton) this.findViewById(R.id.ib_back);
		stepRadioGroup = (RadioGroup) this.findViewById(R.id.rg_per_info);
		instructionsView = (TextView) this.findViewById(R.id.instructions);
		bonusRadio = (RadioButton) this.findViewById(R.id.rb_extra_bonus_per_info);
		priorityWaitRadio = (RadioButton) this.findViewById(R.id.rb_priority_wait__per_info);
		checkInRadio = (RadioButton) this.findViewById(R.id.rb_priority_check_in_per_info);
		baseShowText = (TextView) this.findViewById(R.id.tv_base_show);

		stepRadioGroup.setOnCheckedChangeListener(this);
		backButton.setOnClickListener(this);
		instructionsView.setOnClickListener(this);

		contentLayout = (LinearLayout) this.findViewById(R.id.ll_person_info_contain);

		// Each step view is inflated once and kept; switching only detaches and reattaches it, so
		// unsaved edits stay in the fields.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseInfoView = inflater.inflate(R.layout.activity_base_info_first, null);
		// Binding must follow inflation, since each bind method looks up its widgets inside the
		// inflated view.
		bindBaseInfoViews();

		contactInfoView = inflater.inflate(R.layout.activity_contact_info_first, null);
		bindContactViews();

		addressInfoView = inflater.inflate(R.layout.activity_address_info_first, null);
		bindAddressViews();

		// The base view is attached first, but initEntryState then checks a radio. That fires
		// onCheckedChanged, which may replace it (with isFirst 2 the contact view ends up shown).
		contentLayout.addView(baseInfoView);
		// 根据入口标志设置初始显示状态
		initEntryState();
	}

	/**
	 * 根据入口标志重置基础信息提示的可见状态
	 */
	private void initEntryVisibility() {
		// Unlike initEntryState it checks no radio, so it can run inside onCheckedChanged without
		// raising another change event.
		entryMode = getIntent().getIntExtra("isFirst", 1);
		if (entryMode == 2) {
			baseShowText.setVisibility(View.VISIBLE);
			bonusRadio.setVisibility(View.VISIBLE);
		} else {
			baseShowText.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据入口标志设置初始显示状态及选中的子界面
	 */
	private void initEntryState() {
		// Example: isFirst absent gives 1, so bonusRadio is checked and the base view is
		// reattached. isFirst 2 checks priorityWaitRadio, which attaches the contact view.
		entryMode = getIntent().getIntExtra("isFirst", 1);
		if (entryMode == 2) {
			baseShowText.setVisibility(View.VISIBLE);
			bonusRadio.setVisibility(View.VISIBLE);
			priorityWaitRadio.setChecked(true);
		} else {
			baseShowText.setVisibility(View.GONE);
			bonusRadio.setChecked(true);
		}
	}

	/**
	 * 切换子界面
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every branch hides the keyboard first so it does not stay over the newly attached view.
		if (checkedId == R.id.rb_extra_bonus_per_info) {
			hideKeyboardAndClearFocus();
			// A view can have only one parent, so the container is emptied before a kept sub-view
			// is added; adding a still-attached view would throw IllegalStateException.
			contentLayout.removeAllViews();
			contentLayout.addView(baseInfoView);
			initEntryVisibility();
			// The button is already checked here, so this call does not raise the event again.
			bonusRadio.setChecked(true);
		} else if (checkedId == R.id.rb_priority_wait__per_info) {
			hideKeyboardAndClearFocus();
			contentLayout.removeAllViews();
			// -1 is MATCH_PARENT for both width and height, so the step fills the container.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -1);
			contentLayout.addView(contactInfoView, p);
			priorityWaitRadio.setChecked(true);
			baseShowText.setVisibility(View.GONE);
		} else if (checkedId == R.id.rb_priority_check_in_per_info) {
			hideKeyboardAndClearFocus();
			contentLayout.removeAllViews();
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -1);
			contentLayout.addView(addressInfoView, p);
			checkInRadio.setChecked(true);
			baseShowText.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏软键盘和清除焦点
	 */
	private void hideKeyboardAndClearFocus() {
		// All fields share one window, so any of their tokens hides the keyboard whichever field
		// opened it; clearing focus keeps a detached field from holding focus.
		inputMethodManager.hideSoftInputFromWindow(etContactEmail.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		inputMethodManager.hideSoftInputFromWindow(etMailbox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputMethodManager.hideSoftInputFromWindow(etZipcode.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputMethodManager.hideSoftInputFromWindow(etProvinceNoCn.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputMethodManager.hideSoftInputFromWindow(etTownNoCn.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		etContactEmail.clearFocus();
		etMailbox.clearFocus();
		etZipcode.clearFocus();
		etProvinceNoCn.clearFocus();
		etTownNoCn.clearFocus();
	}

	// 绑定基础信息界面
	private void bindBaseInfoViews() {
		tvCardNum = (TextView) baseInfoView.findViewById(R.id.tv_first_card_num);
		tvCardType = (TextView) baseInfoView.findViewById(R.id.tv_first_card_type);
		tvGenderLabel = (TextView) baseInfoView.findViewById(R.id.tv_first_card_mm);
		tvCnFamilyName = (TextView) baseInfoView.findViewById(R.id.tv_first_cn_family_name);
		tvCnSecondName = (TextView) baseInfoView.findViewById(R.id.tv_first_cn_second_name);
		tvEnFamilyName = (TextView) baseInfoView.findViewById(R.id.tv_first_en_family_name);
		tvEnSecondName = (TextView) baseInfoView.findViewById(R.id.tv_first_en_second_name);
		tvGender = (TextView) baseInfoView.findViewById(R.id.tv_first_gender);
		tvBirthDate = (TextView) baseInfoView.findViewById(R.id.tv_first_base_date_birth);
		tvCredentialType = (TextView) baseInfoView.findViewById(R.id.tv_first_credential_type);
		tvCredentialNum = (TextView) baseInfoView.findViewById(R.id.tv_first_credential_num);
		tvNationality = (TextView) baseInfoView.findViewById(R.id.tv_first_nationality);
		btBaseNext = (Button) baseInfoView.findViewById(R.id.bt_base_next);
		btBaseNext.setOnClickListener(this);
		// 判断用户基础信息是否为空
		if (userInfo != null) {
			// 显示卡号
			String cardnum = userInfo.displayCardNUm();
			// Only the masked form is shown; the raw card number stays in userInfo.
			cardnum = PhoneMasker.mask(cardnum);
			tvCardNum.setText(cardnum);
			// 卡类型
			tvCardType.setText(userInfo.getCardType());
			// 中文姓
			tvCnFamilyName.setText(userInfo.getCNLastName());
			// 中文名
			tvCnSecondName.setText(userInfo.getCNFirstName());
			// 英文姓
			tvEnFamilyName.setText(userInfo.getLastName());
			// 英文名
			tvEnSecondName.setText(userInfo.getFirstName());

			// 性别
			String gender = userInfo.getGender();
			// Empty gender leaves both labels blank; a value equal to GENDER_CODES[0] shows
			// GENDER_NAMES[0] with "先生"; any other value shows GENDER_NAMES[1] with "女士".
			if (gender.equals("")) {
				tvGenderLabel.setText("");
			} else if (gender.equals(AppConfig.GENDER_CODES[0])) {
				gender = AppConfig.GENDER_NAMES[0];
				tvGenderLabel.setText("先生");
			} else {
				gender = AppConfig.GENDER_NAMES[1];
				tvGenderLabel.setText("女士");
			}
			tvGender.setText(gender);

			// 出生年月日

			entryMode = getIntent().getIntExtra("isFirst", 1);

			// With isFirst 2 the record's own display form is used; otherwise the raw date goes
			// through DateUtils.formatDate.
			if (entryMode == 2) {
				tvBirthDate.setText(userInfo.displayBirth());
			} else {
				tvBirthDate.setText(DateUtils.formatDate(userInfo.getDateofBirth()));
			}

			// 证件类型
			String credential_type = userInfo.getCredentialType();
			// The type is a 1-based number string: "2" is compared with CERTIFICATE_TYPE_CODES[1]
			// and, if equal, shown as CERTIFICATE_TYPE_NAMES[1]; on a mismatch the field keeps the
			// layout's text.
			if (credential_type.equals("")) {
				tvCredentialType.setText("");
			} else if (credential_type.equals(AppConfig.CERTIFICATE_TYPE_CODES[Integer.valueOf(credential_type) - 1])) {
				credential_type = AppConfig.CERTIFICATE_TYPE_NAMES[Integer.valueOf(credential_type) - 1];
				tvCredentialType.setText(credential_type);
			}
			// 证件号
			String credentialNum = userInfo.getCredentialNum();
			credentialNum = PhoneMasker.mask(credentialNum);
			tvCredentialNum.setText(credentialNum);
			// 国籍
			tvNationality.setText(userInfo.getNationalityName());
		}

	}

	// 绑定联系信息界面
	private void bindContactViews() {
		tvMobileNum = (TextView) contactInfoView.findViewById(R.id.tv_first_contact_mobile_num);
		etContactEmail = (EditText) contactInfoView.findViewById(R.id.et_contact_email_num);
		etContactLan = (EditText) contactInfoView.findViewById(R.id.et_contact_lan);
		btMobileModify = (Button) contactInfoView.findViewById(R.id.tv_first_contact_mobile_modify);
		btMobileModify.setOnClickListener(this);
		btContactNext = (Button) contactInfoView.findViewById(R.id.bt_contact_next);

		// Focusability is turned back on before the touch is handled, and returning false lets the
		// normal handling run so the field then takes focus.
		etContactEmail.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				etContactEmail.setFocusable(true);
				etContactEmail.setFocusableInTouchMode(true);
				return false;
			}
		});

		etContactLan.setOnClickListener(this);
		btContactNext.setOnClickListener(this);

		// 判断用户基础信息是否为空
		if (userInfo != null) {
			// 邮箱地址
			etContactEmail.setText(userInfo.getEmailAddr());
			// 语言
			String lan = userInfo.displayLan();
			// An empty or null language shows "中文", so validateContact and submit then treat the
			// language as Chinese.
			if (lan != null && !lan.equals("")) {
				etContactLan.setText(userInfo.displayLan());
			} else {
				etContactLan.setText("中文");
			}
			// 手机号码显示
			String phoneText = PhoneMasker.mask(userInfo.getPhoneNum());
			// With no phone number the modify button is made unclickable and drawn in the disabled
			// style, so the change menu cannot open.
			if (phoneText != null && !phoneText.equals("")) {
				tvMobileNum.setText(phoneText);
				btMobileModify.setClickable(true);
			} else {
				btMobileModify.setClickable(false);
				btMobileModify.setShadowLayer(0, 0f, 0f, Color.parseColor("#000000"));
				btMobileModify.setBackgroundResource(R.drawable.button1_no);
				btMobileModify.setTextColor(this.getResources().getColor(R.color.gray_color3));
			}
		}

	}

	// 绑定地址信息界面
	private void bindAddressViews() {
		etNation = (EditText) addressInfoView.findViewById(R.id.et_address_nation);
		etProvince = (EditText) addressInfoView.findViewById(R.id.et_address_province);
		etTown = (EditText) addressInfoView.findViewById(R.id.et_address_town);
		etMailbox = (EditText) addressInfoView.findViewById(R.id.et_address_mailbox);
		etZipcode = (EditText) addressInfoView.findViewById(R.id.et_address_zipcode);
		etCompany = (EditText) addressInfoView.findViewById(R.id.et_address_company);
		etDepartment = (EditText) addressInfoView.findViewById(R.id.et_address_department);

		llCn = (LinearLayout) addressInfoView.findViewById(R.id.ll_CN);
		llNoCn = (LinearLayout) addressInfoView.findViewById(R.id.ll_noCN);
		etProvinceNoCn = (EditText) addressInfoView.findViewById(R.id.et_address_province_noCN);
		etTownNoCn = (EditText) addressInfoView.findViewById(R.id.et_address_town_noCN);

		btAddressNext = (Button) addressInfoView.findViewById(R.id.bt_first_address_next);

		etNation.setOnClickListener(this);
		etProvince.setOnClickListener(this);
		etTown.setOnClickListener(this);
		btAddressNext.setOnClickListener(this);

		// 判断用户基础信息是否为空
		if (userInfo != null) {
			// Chooses the picker layout or the free-text layout from countryName before filling
			// province and city.
			fillChinaAddressFields();
			// 邮编
			etZipcode.setText(userInfo.getPostalCode());
			// 公司
			etCompany.setText(userInfo.getCompany());
			// 部门
			etDepartment.setText(userInfo.getDepartment());
			// 街道
			etMailbox.setText(userInfo.getStreet().replaceAll("\\|\\+\\|", ""));
		}

	}

	/**
	 * 根据国家显示对应布局并填充省、市字段
	 */
	private void fillChinaAddressFields() {
		// Only countryName "中国" uses the picker-driven province/town fields (llCn); any other
		// country uses the free-text pair in llNoCn.
		if ("中国".equals(countryName)) {
			llCn.setVisibility(View.VISIBLE);
			llNoCn.setVisibility(View.GONE);
			etNation.setText(countryName);
			etProvince.setText(userInfo.getStateName());
			etTown.setText(userInfo.getCity());
		} else {
			llCn.setVisibility(View.GONE);
			llNoCn.setVisibility(View.VISIBLE);
			etProvinceNoCn.setText(userInfo.getStateName());
			etTownNoCn.setText(userInfo.getCity());
		}
	}

	/**
	 * 重置地址字段供下方重新填充
	 */
	private void resetAddressFields() {
		// Called after the country changes. Province and city are emptied in the fields and in
		// stateName/city, so validateAddress rejects the form until new ones are picked or typed;
		// stateCode is left as it was.
		if ("中国".equals(countryName)) {
			llCn.setVisibility(View.VISIBLE);
			llNoCn.setVisibility(View.GONE);
			stateName = "";
			city = "";
			etProvince.setText(stateName);
			etTown.setText(city);
		} else {
			llCn.setVisibility(View.GONE);
			llNoCn.setVisibility(View.VISIBLE);
			stateName = "";
			city = "";
			etProvinceNoCn.setText(stateName);
			etTownNoCn.setText(city);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No validation for the read-only step. Checking priorityWaitRadio runs onCheckedChanged,
		// which reattaches the contact view with full-size params and hides the keyboard.
		case R.id.bt_base_next:
			contentLayout.removeAllViews();
			contentLayout.addView(contactInfoView);
			priorityWaitRadio.setChecked(true);
			break;
		case R.id.tv_first_contact_mobile_modify:
			// The menu reports a page index: 0 opens OpenPhoneLogin, 1 opens UnboundPhoneLogin, 2
			// opens SendModifyPhone for a result with the current phone as the "phone" extra.
			mobileModifyMenu = new MobileModifyMenu(this, null);
			mobileModifyMenu.setPageSelectListener(new MobileModifyMenu.PageSelectListener() {
				@Override
				public void onPageSelected(int page) {
					switch (page) {
					case 0:// 开通手机
						Intent intent = new Intent();
						intent.setClass(PersonInfoActivity.this, OpenPhoneLogin.class);
						PersonInfoActivity.this.startActivity(intent);
						break;
					case 1:// 解绑手机
						Intent intent1 = new Intent();
						intent1.setClass(PersonInfoActivity.this, UnboundPhoneLogin.class);
						PersonInfoActivity.this.startActivity(intent1);
						break;
					case 2:// 修改手机
						Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
						intent2.setClass(PersonInfoActivity.this, SendModifyPhone.class);
						intent2.putExtra("phone", userInfo.getPhoneNum());
						// onActivityResult tells results apart by resultCode only; resultCode -2
						// reloads and redisplays the phone.
						PersonInfoActivity.this.startActivityForResult(intent2, 2);
						break;
					default:
						break;
					}
				}
			});
			mobileModifyMenu.showAtLocation((View) findViewById(R.id.activity_person), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.et_contact_lan:
			// The language picker is built on first use and reused; a second tap while it is open
			// closes it.
			if (languagePopup == null) {
				languagePopup = new LanguagePickerPopup(this, languageList);
				languagePopup.setLanguageSelectListener(this);
				languagePopup.init();
			}
			if (languagePopup.isShowing()) {
				languagePopup.dismiss();
			} else {
				languagePopup.setAnimationStyle(R.style.PopupAnimation);
				languagePopup.showAtLocation((View) findViewById(R.id.et_contact_lan), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.bt_contact_next:
			// Moves on only if email and language pass; validateContact has already shown a toast
			// for the first problem found.
			if (validateContact()) {
				contentLayout.removeAllViews();
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -1);
				contentLayout.addView(addressInfoView, p);
				checkInRadio.setChecked(true);
			}
			break;
		case R.id.et_address_nation:
			// The chosen country comes back through onActivityResult with RESULT_OK as the
			// "countryname" and "countryinfo" extras.
			Intent intent = new Intent(this, NationListAlphaActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.et_address_province:
			// Province and town share one picker, and a single choice fills both fields through
			// onAddressSelected.
			if (provincePopup == null) {
				provincePopup = new AddressPickerPopup(this);
				provincePopup.setAddressSelectListener(this);
				provincePopup.init();
			}
			if (provincePopup.isShowing()) {
				provincePopup.dismiss();
			} else {
				provincePopup.setAnimationStyle(R.style.PopupAnimation);
				provincePopup.showAtLocation(etProvince, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.et_address_town:

			if (provincePopup == null) {
				provincePopup = new AddressPickerPopup(this);
				provincePopup.setAddressSelectListener(this);
				provincePopup.init();
			}
			if (provincePopup.isShowing()) {
				provincePopup.dismiss();
			} else {
				provincePopup.setAnimationStyle(R.style.PopupAnimation);
				provincePopup.showAtLocation(etTown, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.bt_first_address_next:
			// validateAddress captures the address fields and the email. validateContact runs
			// after it because it is the method that captures language, which the worker thread in
			// submitUserInfo reads.
			if (validateAddress() && validateContact()) {
				contentLayout.removeAllViews();
				new LinearLayout.LayoutParams(-1, -1);
				contentLayout.addView(addressInfoView);
				// The current record supplies the base request parameters, and the working fields
				// override them.
				submitUserInfo(this.userInfo);
			}
			break;
		case R.id.ib_back:
			exitPersonInfo();
			break;
		case R.id.instructions:
			// Repeated taps toggle the popup; the dismiss listener undoes the dimming done below.
			if (instructionsPopup.isShowing()) {
				instructionsPopup.dismiss();
			} else {
				instructionsPopup.showAsDropDown(instructionsView);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				Window window = getWindow();
				boolean dimming = true;
				float alpha = 1;
				// 逐步调暗背景
				while (dimming) {
					alpha -= 0.01F;
					lp.alpha = alpha;
					window.setAttributes(lp);
					if (alpha < 0.4) {
						dimming = false;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Goes to the home page only when "PersonCenteredActivity" is not on the activity stack and
	 * entryMode is 2, since navigateToHome checks that itself; this activity exits in every case.
	 */
	public void exitPersonInfo() {
		ActivityStack activityStack = ActivityStack.getInstance();
		if (!activityStack.contains("PersonCenteredActivity")) {
			this.navigateToHome();
		}
		super.exit();
	}

	/**
	 * Checks in order (empty email, empty language, illegal characters or bad email format) and
	 * shows one toast for the first failure. Stores email and language as a side effect.
	 */
	private boolean validateContact() {
		boolean checkContact = false;
		email = etContactEmail.getText().toString();
		language = etContactLan.getText().toString();
		if (TextUtils.isEmpty(email)) {
			ToastUtil.showToast(this, R.string.input_email_again);
		} else if (TextUtils.isEmpty(language)) {
			ToastUtil.showToast(this, R.string.input_lan_again);
		} else {
			if (!StringUtils.hasIllegalChar(email) && StringUtils.isValidEmail(email)) {
				checkContact = true;
			} else {
				ToastUtil.showToast(this, R.string.email_error);
			}
		}
		return checkContact;
	}

	/**
	 * Reads every address field into the working copy before checking, so values are stored even
	 * when validation fails.
	 */
	private boolean validateAddress() {
		boolean checkAddress = false;
		// For China the city comes from etTown while stateName and stateCode come from the picker
		// callback; elsewhere the typed state is sanitized and sent as both name and code.
		if ("中国".equals(countryName)) {
			city = etTown.getText().toString();
		} else {
			stateName = etProvinceNoCn.getText().toString();
			stateName = InfoValidator.sanitize(stateName);
			stateCode = stateName;

			city = etTownNoCn.getText().toString();
			city = InfoValidator.sanitize(city);
		}
		postalCode = etZipcode.getText().toString();
		company = etCompany.getText().toString();
		company = InfoValidator.sanitize(company);
		department = etDepartment.getText().toString();
		department = InfoValidator.sanitize(department);
		street = etMailbox.getText().toString();
		street = InfoValidator.sanitize(street);

		email = etContactEmail.getText().toString();

		// 验证
		if (TextUtils.isEmpty(email)) {
			ToastUtil.showToast(this, R.string.input_email_again);
		} else if (TextUtils.isEmpty(countryName)) {
			ToastUtil.showToast(this, R.string.input_nation_again);
		} else if (TextUtils.isEmpty(stateName)) {
			ToastUtil.showToast(this, R.string.input_provice_again);
		} else if (TextUtils.isEmpty(city)) {
			ToastUtil.showToast(this, R.string.input_town_again);
		} else if (TextUtils.isEmpty(postalCode)) {
			ToastUtil.showToast(this, R.string.input_zipcode_again);
		} else if (TextUtils.isEmpty(company)) {
			ToastUtil.showToast(this, R.string.input_company_again);
		} else if (TextUtils.isEmpty(department)) {
			ToastUtil.showToast(this, R.string.input_department_again);
		} else if (TextUtils.isEmpty(street)) {
			ToastUtil.showToast(this, R.string.input_mailbox_again);
		} else {
			// 限制街道长度
			street = StringUtils.truncate(street, 20);
			if (!StringUtils.hasIllegalChar(email) && StringUtils.isValidEmail(email)) {
				if (!StringUtils.hasIllegalChar(postalCode) && InfoValidator.isValidZipcode(postalCode)) {
					checkAddress = true;
				} else {
					ToastUtil.showToast(this, R.string.zipcode_error);
				}
			} else {
				ToastUtil.showToast(this, R.string.email_error);
			}
		}
		return checkAddress;
	}

	private void submitUserInfo(final UserinfoBean.UserinfoResult userinfo) {
		// A non-null loadingDialog means a submit is in progress, so further taps do nothing;
		// dismissLoading clears it to allow another try.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "正在提交...");
			loadingDialog.init();
			loadingDialog.setOnKeyListener(new BackKeyListener());
			loadingDialog.show();
			// The network call must not run on the main thread, so it runs on a new thread and
			// reports back only through uiHandler.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					try {
						// 传输数据到服务器的格式
						if (language.equals("中文")) {
							language = "CN";
						} else if (language.equals("英文")) {
							language = "EN";
						} else {
							language = language;
						}
						// The record's own parameters come first, and every put below overrides or
						// adds a key.
						Map<String, Object> params = RequestParamBuilder.buildParams(userinfo);
						Intent intent = PersonInfoActivity.this.getIntent();
						entryMode = intent.getIntExtra("isFirst", 1);
						// Passes the entry mode on to the server as 1 or 2, rebuilt from the
						// intent extra.
						if (entryMode == 2) {
							params.put("isFirst", 2);
						} else {
							params.put("isFirst", 1);
						}
						// Phone, email and address blocks each carry fixed operation, type and
						// primary-flag strings next to the captured values.
						params.put("CRMMemberId", LoginState.getInstance().crmMemberId);
						params.put("isFull", LoginState.isFull);
						params.put("PhoneOperation", "4");
						params.put("PhoneType", "Mobile");
						params.put("PhoneNum", userinfo.getPhoneNum());
						params.put("PhonePrimaryFlg", "Y");
						params.put("Language", language);
						// 邮箱基本信息
						params.put("EmailOperation", "1");
						params.put("EmailType", "Business");
						params.put("EmailAddr", email);
						params.put("EmailPrimaryFlg", "Y");
						// 地址基本信息
						params.put("AddressOperation", "1");
						params.put("AddressType", "Company");
						params.put("AddressPrimaryFlg", "Y");
						params.put("Country", countryCode);
						params.put("State", stateCode);
						params.put("City", city);
						params.put("Street", street);
						params.put("PostalCode", postalCode);
						params.put("Company", company);
						params.put("Department", department);
						// A blocking call on the worker thread; its type string decides which
						// branch of uiHandler runs.
						submitResult = apiClient.submitUserInfo(PersonInfoActivity.this, params);
						if (submitResult == null) {
							msg.obj = "ERROR_RESULT_NULL";
						} else {
							msg.obj = submitResult.getType();
						}
					} catch (Exception e) {
						// An exception whose message is "shutdown" becomes "-2", which the handler
						// ignores with no toast; any other exception becomes "102", the
						// network-error toast.
						String errMessage = e.getMessage();
						if (errMessage != null && errMessage.equals("shutdown")) {
							msg.obj = "-2";
						} else {
							msg.obj = "102";
						}
						e.printStackTrace();
					}
					// Exactly one message is posted per run, so the loading dialog is always
					// dismissed.
					uiHandler.sendMessage(msg);
				}
			};
			new Thread(runnable).start();
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first for every outcome, which also resets the submit guard.
			dismissLoading();
			// "60000" is the only branch that changes state: analytics event, toast, working
			// fields copied into userInfo, the record stored back into the application, then
			// entryMode forced to 2 so the home page opens.
			if (msg.obj.equals("60000")) {
				MobclickAgent.onEvent(PersonInfoActivity.this, "tjcg005");
				ToastUtil.showToast(PersonInfoActivity.this, R.string.submit_success);
				updateLocalUserInfo();
				((ZYHApplication) PersonInfoActivity.this.getApplication()).setUserInfo(PersonInfoActivity.this.userInfo);
				entryMode = 2;
				navigateToHome();
			} else if (msg.obj.equals("102")) {
				ToastUtil.showToast(PersonInfoActivity.this, R.string.toast_error_web);
			} else if (msg.obj.equals("ERROR_RESULT_NULL")) {
				ToastUtil.showToast(PersonInfoActivity.this, R.string.submit_failed);
			} else if (msg.obj.equals("-2")) {
				// do nothing
			} else if (msg.obj.equals("600016")) {
				ToastUtil.showToast(PersonInfoActivity.this, R.string.toast_error_email);
			} else {
				ToastUtil.showToast(PersonInfoActivity.this, R.string.submit_failed);
			}
		}

		/**
		 * 更新本地用户信息。
		 */
		private void updateLocalUserInfo() {
			// Copies the submitted working values, including the already-converted language code
			// and the current LoginState.isFull, into the cached record.
			userInfo.setStateName(stateName);
			userInfo.setCountryName(countryName);
			userInfo.setEmailAddr(email);
			userInfo.setLanguage(language);
			userInfo.setCountry(countryCode);
			userInfo.setState(stateCode);
			userInfo.setCity(city);
			userInfo.setPostalCode(postalCode);
			userInfo.setCompany(company);
			userInfo.setDepartment(department);
			userInfo.setStreet(street);
			userInfo.setIsFull(LoginState.isFull);
		}
	};

	private void dismissLoading() {
		// The dialog is only dismissed, and the field only cleared, while the activity is not
		// finishing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			if (this != null && !isFinishing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is treated as a country choice: name and code are replaced, then the province
		// and city fields are cleared for the new country.
		if (resultCode == RESULT_OK) {
			countryName = data.getStringExtra("countryname");
			countryCode = data.getStringExtra("countryinfo");
			etNation.setText(countryName);
			resetAddressFields();
		} else if (resultCode == -2) {// 解绑成功重新显示手机号
			// Re-reads the record from the application so the displayed phone matches the change
			// made in the other screen.
			userInfo = ((ZYHApplication) this.getApplication()).getUserInfo();
			tvMobileNum.setText(PhoneMasker.mask(userInfo.getPhoneNum()));
		}
	}

	@Override
	public void onAddressSelected(String provinceName, String provinceInfo, String cityInfo) {
		// Only the China layout fields are filled; validateAddress reads city back from etTown.
		etProvince.setText(provinceName);
		etTown.setText(cityInfo);

		stateCode = provinceInfo;
		stateName = provinceName;
	}

	@Override
	public void onLanguageSelected(int lan) {
		// lan is an index into languageList: 0 shows "中文", 1 shows "英文".
		etContactLan.setText(languageList.get(lan));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes home only when entryMode is 2 (navigateToHome checks it); this activity exits
		// either way. Every key returns false.
		if (keyCode == event.KEYCODE_BACK) {
			navigateToHome();
			exit();
		}
		return false;
	}

	/**
	 * 进入主页
	 */
	private void navigateToHome() {
		// Only entry mode 2 leaves for the home page; other modes do nothing here and the caller
		// handles exit.
		if (entryMode == 2) {
			finishAllActivity(this);
			Intent intent = new Intent();
			intent.setClass(this, HomePage.class);
			intent.putExtra("HomePage", "PersonInfoActivity");
			// The "HomePage" extra names this screen as the caller.
			this.startActivity(intent);
			exit();
		}

	}

	/**
	 * 初始化说明弹出窗
	 */
	private void initInstructionsPopup() {

		// -1 is MATCH_PARENT width and -2 WRAP_CONTENT height; the same params serve the outer
		// layout and the scroll view.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(-1, -2);

		LinearLayout lTotal = new LinearLayout(this);
		lTotal.setLayoutParams(ll);
		lTotal.setBackgroundResource(R.drawable.bg_popupwindow);

		ScrollView sv = new ScrollView(this);
		TextView tv = new TextView(this);
		String reminderText = getResources().getString(R.string.personal_information_reinder);
		tv.setText(reminderText);
		tv.setTextSize(17);
		sv.addView(tv);

		lTotal.addView(sv, ll);
		// Focusable and outside-touchable with a background drawable, so tapping outside closes
		// the popup and fires the dismiss listener.
		instructionsPopup = new PopupWindow(lTotal);
		instructionsPopup.setOnDismissListener(popupDismissListener);
		instructionsPopup.setFocusable(true);
		instructionsPopup.setWidth(-1);
		instructionsPopup.setHeight(-2);
		instructionsPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bj));
		instructionsPopup.setOutsideTouchable(true);
	}

	/**
	 * 初始化弹出窗关闭时恢复窗口透明度的监听
	 */
	private void initPopupDismissListener() {
		// Puts window alpha back to 1.0 after the stepwise dimming in onClick, whichever way the
		// popup is closed.
		popupDismissListener = new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);

			}
		};
	}

}
