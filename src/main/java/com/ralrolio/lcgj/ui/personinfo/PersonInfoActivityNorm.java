/*
 * Shows a member's profile in three tabs (base details, contact details and address) that a radio
 * group swaps in and out of one container, and lets the contact and address tabs switch to
 * editable copies. onCreate reads the cached user record from the application object, inflates all
 * five page views once and fills them; clicks then move between read and edit pages, open pickers
 * and child screens, and start saves. A save first copies the edit boxes into instance fields
 * through validateContact or validateAddress. A worker thread then posts the request and sends a
 * status string to modifyHandler on the main thread, which updates the cached record, restores the
 * read page and closes the loading dialog. A contact save that adds a first email also refetches
 * the whole record through loadUserInfo, and the email, language and address fields are shared
 * state read by those threads and the handler.
 */
package com.ralrolio.lcgj.ui.personinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.listener.AddressSelectListener;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.listener.OnLanguageSelectListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.util.PhoneMasker;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.RequestParamBuilder;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.net.bean.UserinfoBean.UserinfoResult;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.UI_tools.MyTextView2;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.personinfo.MobileModifyMenu.PageSelectListener;
import com.ralrolio.lcgj.ui.pickview.AddressPickerPopup;
import com.ralrolio.lcgj.ui.pickview.LanguagePickerPopup;
import com.ralrolio.lcgj.ui.pickview.data.RegionLookup;
import com.ralrolio.lcgj.ui.security.OpenPhoneLogin;
import com.ralrolio.lcgj.ui.security.SendModifyPhone;
import com.ralrolio.lcgj.ui.security.UnboundPhoneLogin;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for everything it registers, so one onClick switch serves every
 * button and edit box, and the picker popups call back into onAddressSelected and
 * onLanguageSelected.
 */
public class PersonInfoActivityNorm extends BaseActivity implements OnClickListener, OnCheckedChangeListener, AddressSelectListener, OnLanguageSelectListener{

	/**
	 * Created lazily by showLoading and set back to null by dismissLoading, so each load after a
	 * dismiss builds a fresh dialog.
	 */
	private LoadingDialog progressDialog;

	private TextView cardNumView;
	private TextView cardTypeView;
	private TextView genderTitleView;
	private TextView enFamilyNameView;
	private TextView enGivenNameView;
	private TextView cnFamilyNameView;
	private TextView cnGivenNameView;
	private TextView genderView;
	private TextView birthDateView;
	private TextView credentialTypeView;
	private TextView credentialNumView;
	private TextView nationalityView;
	private LinearLayout parentNumLayout;
	private TextView parentNumView;
	private Button baseNextButton;	
	
	private Button contactMobileModifyButton;
	private TextView contactMobileNumView;
	private TextView emailView;
	private TextView languageView;
	/**
	 * On both the read and edit pages, the label of each next button decides in onClick whether a
	 * click swaps pages, saves or does nothing.
	 */
	private Button contactNextButton;
	
	private View contactMobileLine;
	private Button firstContactMobileModifyButton;
	private TextView firstContactMobileView;
	private RelativeLayout firstContactMobileLayout;
	private EditText emailEdit;
	private EditText languageEdit;
	private Button firstContactNextButton;
	

	private MyTextView2 companyView;
	private MyTextView2 departmentView;
	private TextView nationView;
	private TextView provinceView;
	private TextView townView;
	private MyTextView2 mailboxView;
	private TextView zipcodeView;
	private Button addressNextButton;
	
	private EditText nationEdit;
	private EditText provinceEdit;
	private EditText townEdit;
	private EditText provinceNoCnEdit;
	private EditText townNoCnEdit;
	
	private EditText companyEdit;
	private EditText departmentEdit;
	private EditText mailboxEdit;
	private EditText zipcodeEdit;
	private Button firstAddressNextButton;
	
	/**
	 * Snapshot of the edited contact and address values. validateContact, validateAddress, the
	 * pickers and onActivityResult write them, and the worker threads and modifyHandler read them
	 * after a save starts.
	 */
	private String emailAddr;
	private String language;
	private String stateName;
	private String company;
	private String department;
	private String city;
	private String street;
	private String postalCode;
	private String runNumber;
	private String country;
	private String countryName;
	private String stateCode;
	
	/**
	 * Set on the contact worker thread when the record had no email and the request adds one;
	 * modifyHandler then refetches the record, and loadUserInfo clears the flag on a 40010 reply.
	 */
	private boolean emailNewFlag = false;
	
	private RadioGroup infoTypeGroup;
	private RadioButton extraBonusRadio;
	private RadioButton priorityWaitRadio;
	private RadioButton priorityCheckInRadio;
	
	private TextView instructionsView;
	
	/**
	 * Both pickers are created on first use in onClick and then reused for later clicks.
	 */
	private AddressPickerPopup provincePicker;
	private LanguagePickerPopup languagePicker;
	private List<String> languageList;
	
	private ImageButton backButton;
	
	private LinearLayout contentLayout;
	private View baseInfoView;
	private View contactInfoView;
	private View addressInfoView;

	private LinearLayout cnAddressLayout;
	private LinearLayout noCnAddressLayout;
	private View firstContactInfoView;
	private View firstAddressInfoView;
	/**
	 * The cached record from ZYHApplication; after each successful save or refetch it is stored
	 * back and read again from the application.
	 */
	private UserinfoResult userinfoResult;
	
	private ApiService networkApi = null;
	private UserinfoBean userinfoBean;
	private ResultMsg modifyResult;
	private ResultMsg addressModifyResult;
	
	private InputMethodManager inputMethodManager;
	
	/**
	 * Rebuilt on every phone-modify click; instructionsPopup is built once in onCreate and dimmed
	 * and undimmed through dismissListener.
	 */
	private MobileModifyMenu phoneModifyPopup;
	private PopupWindow instructionsPopup;
	private PopupWindow.OnDismissListener dismissListener;

	/**
	 * Created on the main thread with the default looper, so messages from both save threads are
	 * handled on the UI thread. Each message carries a status string in obj. 60000 marks a contact
	 * save and 100 an address save; submitAddressInfo renames its success so the two can share
	 * this handler. Other codes only close the loading dialog, with a toast for 101,
	 * ERROR_RESULT_NULL, 102 and 600016 and none for -2.
	 */
	private Handler modifyHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if (msg.obj.equals("60000")) {
				MobclickAgent.onEvent(PersonInfoActivityNorm.this, "tjcg004");

				// emailAddr and language were set by validateContact, but language has already
				// been turned into a code such as CN by the worker thread, while the read view
				// below shows the edit box text.
				userinfoResult.setEmailAddr(emailAddr);					
				userinfoResult.setLanguage(language);
				
				((ZYHApplication)getApplication()).setUserInfo(userinfoResult);
				// Re-read so the field holds whatever the application now returns as the cached
				// record.
				userinfoResult = ((ZYHApplication)getApplication()).getUserInfo();
				contentLayout.removeAllViews();
				contentLayout.addView(contactInfoView);
				emailView.setText(emailEdit.getText().toString());
				languageView.setText(languageEdit.getText().toString());
				// When the save added a first email the record is fetched again; loadUserInfo's
				// handler then closes the dialog and shows the success toast, so neither is done
				// in this branch.
				if (emailNewFlag) {
					loadUserInfo(PersonInfoActivityNorm.this, userinfoResult.getCardNum(), userinfoResult.getCRMMemberId());
				} else {
					dismissLoading();
					ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.modify_success);
				}
			}else if (msg.obj.equals("100")){
				dismissLoading();
				ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.modify_success);
				MobclickAgent.onEvent(PersonInfoActivityNorm.this, "tjcg003");
				// Copies the values captured by validateAddress into the record before it is
				// stored back in the application.
				applyAddressToUserinfo();
				((ZYHApplication)getApplication()).setUserInfo(userinfoResult);
				contentLayout.removeAllViews();
				contentLayout.addView(addressInfoView);
				
				nationView.setText(countryName);
				provinceView.setText(stateName);
				townView.setText(city);
				companyView.setTextWithEllipsis(company, 2);
				departmentView.setTextWithEllipsis(department, 2);
				zipcodeView.setText(postalCode);
				// The regex matches the literal three characters |+|, so a stored street A|+|B is
				// shown as AB.
				mailboxView.setText(street.replaceAll("\\|\\+\\|", ""));
			}else if(msg.obj.equals("ERROR_RESULT_NULL") || msg.obj.equals("101")){
				dismissLoading();
				ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.modify_fail);
			}else if (msg.obj.equals("102")){
				dismissLoading();
				ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.toast_error_web);
			}else if(msg.obj.equals("-2")){
				dismissLoading();
			}else if(msg.obj.equals("600016")){
				dismissLoading();
				ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.toast_error_email);
			}
		}
	};

	/**
	 * Without a cached record out() is called and nothing else is set up, so the later methods
	 * assume userinfoResult is non-null. Order matters here: findViews must run before
	 * setListeners and the bind methods, all five pages must be inflated and bound before the
	 * first tab is checked, and createDismissListener must run before createInstructionsPopup,
	 * which stores the listener reference it finds at that moment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info_norm);
		
		userinfoResult = ((ZYHApplication)getApplication()).getUserInfo();
		if (userinfoResult == null){
			out();
		} else{
			
			networkApi = new ApiService();
			// Copies the country and state codes and names from the record before bindAddressInfo
			// reads countryName and stateName.
			initAddressFields();
			// The two display names offered by the language picker; onLanguageSelected indexes
			// into this list and submitContactInfo maps these exact strings to codes.
			languageList = new ArrayList<String>();
			languageList.add("中文");
			languageList.add("英文");
			this.findViews();
			this.setListeners();
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			
			// Inflated without a parent so each page can be added to and removed from
			// contentLayout as tabs change.
			baseInfoView = inflater.inflate(R.layout.activity_base_info_normal, null);
			
			bindBaseInfo();
			contactInfoView = inflater.inflate(R.layout.activity_contact_info_normal, null);
			bindContactInfo();
			firstContactInfoView = inflater.inflate(R.layout.activity_contact_info_first, null);
			bindFirstContactInfo();
				
			addressInfoView = inflater.inflate(R.layout.activity_address_info_normal, null);
			bindAddressInfo();
			firstAddressInfoView = inflater.inflate(R.layout.activity_address_info_first, null);
			bindFirstAddressInfo();
			contentLayout.addView(baseInfoView);
			
			// Checking the button notifies the group listener, so onCheckedChanged runs now and
			// uses the edit boxes bound above.
			extraBonusRadio.setChecked(true);
			createDismissListener();
			createInstructionsPopup();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}
	
	/**
	 * Reloads the address selection from the record. It runs on create and whenever the address
	 * tab is chosen, which drops any unsaved country or state pick.
	 */
	private void initAddressFields(){
		country = userinfoResult.getCountry();
		countryName = userinfoResult.getCountryName();
		stateCode = userinfoResult.getState();
		stateName = userinfoResult.getStateName();
	}
	
	/**
	 * Refetches the member record by card number and CRM id on a worker thread and replaces the
	 * cached record with the first result. It is only reached after a contact save, which is why
	 * its handler always closes the loading dialog and shows the success toast first. It then acts
	 * on 40010 or shows a network toast on 102; any other code leaves the record unchanged.
	 */
	private void loadUserInfo(Context context, final String cardNum, final String cRMMemberId){
		final Context appContext = context;
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				dismissLoading();
				ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.modify_success);
				if (msg.obj.equals("40010")){
					emailNewFlag = false;
					List<UserinfoResult> userinfoResults = userinfoBean.getResult();
					// With an empty result list the cached record is kept as it was.
					if (userinfoResults.size() > 0){
						// This local shadows the field; the field is written only through
						// PersonInfoActivityNorm.this below.
						UserinfoResult userinfoResult = userinfoResults.get(0);
						//国籍码转名字
						String nationality = (String) RegionLookup.getCountryMap(PersonInfoActivityNorm.this).get(userinfoResult.getNationality());
						userinfoResult.setNationalityName(nationality);
						//州码转名字
						String stateName = (String) RegionLookup.getStateMap(PersonInfoActivityNorm.this).get(userinfoResult.getState());
						userinfoResult.setStateName(stateName);
						//国家码转名字
						String countryName = (String) RegionLookup.getCountryMap(PersonInfoActivityNorm.this).get(userinfoResult.getCountry());
						userinfoResult.setCountryName(countryName);

						((ZYHApplication)getApplication()).setUserInfo(userinfoResult);
						PersonInfoActivityNorm.this.userinfoResult = ((ZYHApplication)getApplication()).getUserInfo();
					}
				}else if(msg.obj.equals("102")){
					ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.toast_error_web);
				}
			}
		};
		showLoading();
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				Message msg = Message.obtain();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("MemberNumber", cardNum);
				params.put("CRMMemberId", cRMMemberId);
				try{
					// The bean is kept in a field so the handler can read its result list after
					// the message arrives.
					userinfoBean = networkApi.queryUserInfo(appContext, params);
					if (userinfoBean == null){
						msg.obj = "ERROR_RESULT_NULL";
					} else {
						msg.obj = userinfoBean.getType();
					}
				}catch (Exception e){
					// Any exception is reported as 102, which the handler turns into a network
					// error toast.
					msg.obj = "102";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		};
		new Thread(runnable).start();
	}
	
	/**
	 * Looks up the base page widgets and fills them from the record, passing the card and
	 * credential numbers through PhoneMasker before display.
	 */
	private void bindBaseInfo(){
		cardNumView = (TextView) baseInfoView.findViewById(R.id.tv_normal_card_num);
		cardTypeView = (TextView) baseInfoView.findViewById(R.id.tv_normal_card_type);
		genderTitleView = (TextView) baseInfoView.findViewById(R.id.tv_normal_card_mm);
		enFamilyNameView = (TextView) baseInfoView.findViewById(R.id.tv_normal_en_family_name);
		enGivenNameView = (TextView) baseInfoView.findViewById(R.id.tv_normal_en_name);
		cnFamilyNameView = (TextView) baseInfoView.findViewById(R.id.tv_normal_cn_family_name);
		cnGivenNameView = (TextView) baseInfoView.findViewById(R.id.tv_normal_cn_second_name);
		genderView = (TextView) baseInfoView.findViewById(R.id.tv_normal_gender);
		birthDateView = (TextView) baseInfoView.findViewById(R.id.tv_base_date_birth);
		credentialTypeView = (TextView) baseInfoView.findViewById(R.id.tv_normal_credential_type);
		credentialNumView = (TextView) baseInfoView.findViewById(R.id.tv_normal_credential_num);
		nationalityView = (TextView) baseInfoView.findViewById(R.id.tv_normal_nationality);
		parentNumLayout = (LinearLayout)baseInfoView.findViewById(R.id.ll_person_info_parent_num);
		parentNumView = (TextView) baseInfoView.findViewById(R.id.tv_normal_parent_num);
		baseNextButton = (Button) baseInfoView.findViewById(R.id.bt_base_next);
		baseNextButton.setOnClickListener(this);
		
		if (userinfoResult != null)  {
			String cardnum = userinfoResult.displayCardNUm();
			cardnum = PhoneMasker.mask(cardnum);
			cardNumView.setText(cardnum);
			
			String card_type = userinfoResult.getCardType();
			cardTypeView.setText(card_type);
			cnFamilyNameView.setText(userinfoResult.getCNLastName());
			cnGivenNameView.setText(userinfoResult.getCNFirstName());
			enFamilyNameView.setText(userinfoResult.getENlastName());
			enGivenNameView.setText(userinfoResult.getENfirstName());
			
			String gender = userinfoResult.getGender();
			// An empty code leaves the title blank and shows an empty gender. A code equal to
			// GENDER_CODES[0] shows GENDER_NAMES[0] with the title 先生, and any other code shows
			// GENDER_NAMES[1] with 女士.
			if (gender.equals("")){
				genderTitleView.setText("");
			}else{
				if(gender.equals(AppConfig.GENDER_CODES[0])){
					gender = AppConfig.GENDER_NAMES[0];
					genderTitleView.setText("先生");
				}else{
					gender = AppConfig.GENDER_NAMES[1];
					genderTitleView.setText("女士");
				}
			}
			genderView.setText(gender);
	
			String dateOfBirth = userinfoResult.getDateofBirth();
			birthDateView.setText(DateUtils.formatDate(dateOfBirth));
			
			String credential_type = userinfoResult.getCredentialType();
			if (credential_type.equals("")){
				credentialTypeView.setText("");
			}else{
				// The code is read as a 1-based position. For "2", the entry at index 1 of
				// CERTIFICATE_TYPE_CODES is compared, and on a match the name at index 1 of
				// CERTIFICATE_TYPE_NAMES is shown; with no match the view keeps its layout text.
				if (credential_type.equals(AppConfig.CERTIFICATE_TYPE_CODES[Integer.valueOf(credential_type) - 1])){
					credential_type = AppConfig.CERTIFICATE_TYPE_NAMES[Integer.valueOf(credential_type) - 1];
					credentialTypeView.setText(credential_type);
				}	
			}
			
		
			String credentialNum = userinfoResult.getCredentialNum();
			credentialNum = PhoneMasker.mask(credentialNum);
			credentialNumView.setText(credentialNum);
			
			nationalityView.setText(userinfoResult.getNationalityName());
			
			// Only the card type 儿童卡 shows the parent member number row; every other type hides
			// it.
			if (card_type.equals("儿童卡")){
				parentNumLayout.setVisibility(View.VISIBLE);
				parentNumView.setText(userinfoResult.getParentMemberNum());
			}else{
				parentNumLayout.setVisibility(View.GONE);
			}
		}
	}
		
	/**
	 * Fills the read-only contact page. When the masked phone is null or empty, the modify button
	 * is made unclickable and greyed with no shadow; otherwise the masked number is shown and the
	 * button stays clickable.
	 */
	private void bindContactInfo(){
		contactMobileNumView = (TextView)contactInfoView.findViewById(R.id.tv_normal_contact_mobile_num);
		emailView = (TextView)contactInfoView.findViewById(R.id.tv_contact_email_num);
		languageView = (TextView) contactInfoView.findViewById(R.id.tv_contact_lan);
		contactNextButton = (Button) contactInfoView.findViewById(R.id.bt_normal_contact_next);
		contactMobileModifyButton = (Button) contactInfoView.findViewById(R.id.tv_normal_contact_mobile_modify);
		contactNextButton.setOnClickListener(this);
		contactMobileModifyButton.setOnClickListener(this);
		if (userinfoResult != null) {
			emailView.setText(userinfoResult.getEmailAddr());
			languageView.setText(userinfoResult.displayLan());
			String phoneText = PhoneMasker.mask(userinfoResult.getPhoneNum());
			if(phoneText == null || phoneText.equals("")){
				contactMobileModifyButton.setClickable(false);
				contactMobileModifyButton.setShadowLayer((float) 0.0, (float) 0.0, (float) 0.0, Color.parseColor("#000000"));
				contactMobileModifyButton.setBackgroundResource(R.drawable.button1_no);
				contactMobileModifyButton.setTextColor(getResources().getColor(R.color.gray_color3));
			}else{
				contactMobileNumView.setText(PhoneMasker.mask(userinfoResult.getPhoneNum()));
				contactMobileModifyButton.setClickable(true);
			}
		}
	}
	
	/**
	 * Fills the editable contact page with the same greyed-button rule as bindContactInfo. It
	 * reads the phone before any null check, so it depends on onCreate having found a record.
	 */
	private void bindFirstContactInfo(){
		firstContactMobileLayout = (RelativeLayout) firstContactInfoView.findViewById(R.id.ll_first_contact_mobile_num);
		firstContactMobileLayout.setVisibility(View.VISIBLE);
		contactMobileLine = firstContactInfoView.findViewById(R.id.contact_mobile_num_line);
		contactMobileLine.setVisibility(View.VISIBLE);
		firstContactMobileView = (TextView) firstContactInfoView.findViewById(R.id.tv_first_contact_mobile_num);
		firstContactMobileModifyButton = (Button) firstContactInfoView.findViewById(R.id.tv_first_contact_mobile_modify);
		firstContactMobileModifyButton.setOnClickListener(this);
		String phoneText = PhoneMasker.mask(userinfoResult.getPhoneNum());
		if (phoneText == null || phoneText.equals("")) {
			firstContactMobileModifyButton.setClickable(false);
			firstContactMobileModifyButton.setShadowLayer((float) 0.0, (float) 0.0, (float) 0.0, Color.parseColor("#000000"));
			firstContactMobileModifyButton.setBackgroundResource(R.drawable.button1_no);
			firstContactMobileModifyButton.setTextColor(getResources().getColor(R.color.gray_color3));
		}
		
		emailEdit = (EditText) firstContactInfoView.findViewById(R.id.et_contact_email_num);
		// On touch the box becomes focusable; returning false leaves the touch unconsumed, so the
		// EditText still handles it itself.
		emailEdit.setOnTouchListener(new EditText.OnTouchListener() {
		      @Override
		      public boolean onTouch(View v, MotionEvent event) {
		        emailEdit.setFocusable(true);
		        emailEdit.setFocusableInTouchMode(true);
		        return false;
		      }
		});
		languageEdit = (EditText) firstContactInfoView.findViewById(R.id.et_contact_lan);
		
		firstContactNextButton = (Button) firstContactInfoView.findViewById(R.id.bt_contact_next);
		// A click on the language box opens the language picker through onClick.
		languageEdit.setOnClickListener(this);
		firstContactNextButton.setOnClickListener(this);
		if (userinfoResult != null) {
			firstContactMobileView.setText(PhoneMasker.mask(userinfoResult.getPhoneNum()));
			
			emailEdit.setText(userinfoResult.getEmailAddr());
			languageEdit.setText(userinfoResult.displayLan());
		}
	}
	
	/**
	 * Binds the read-only address page; fillAddressText takes the country and state names from the
	 * fields set by initAddressFields and everything else from the record.
	 */
	private void bindAddressInfo(){
		nationView = (TextView) addressInfoView.findViewById(R.id.tv_address_nation);
		provinceView = (TextView) addressInfoView.findViewById(R.id.tv_address_province);
		townView = (TextView) addressInfoView.findViewById(R.id.tv_address_town);
		mailboxView = (MyTextView2) addressInfoView.findViewById(R.id.tv_address_mailbox);
		zipcodeView = (TextView) addressInfoView.findViewById(R.id.tv_address_zipcode);
		companyView = (MyTextView2) addressInfoView.findViewById(R.id.tv_address_company);
		departmentView = (MyTextView2) addressInfoView.findViewById(R.id.tv_address_department);
		addressNextButton = (Button) addressInfoView.findViewById(R.id.bt_normal_address_next);
		addressNextButton.setOnClickListener(this);
		if (userinfoResult != null){
			fillAddressText();
		}
	}
	
	private void fillAddressText(){
		nationView.setText(countryName);
		provinceView.setText(stateName);
		townView.setText(userinfoResult.getCity());
		zipcodeView.setText(userinfoResult.getPostalCode());
		companyView.setTextWithEllipsis(userinfoResult.getCompany(), 2);
		departmentView.setTextWithEllipsis(userinfoResult.getDepartment(), 2);
		mailboxView.setText(userinfoResult.getStreet().replaceAll("\\|\\+\\|", ""));
	}
	
	/**
	 * Binds the editable address page. The nation, province and town boxes route clicks to
	 * onClick, which opens the country list or the province picker; the non-China province and
	 * town boxes get no click handler here.
	 */
	private void bindFirstAddressInfo(){
		EditText nationEditLocal = (EditText) firstAddressInfoView.findViewById(R.id.et_address_nation);
		provinceEdit = (EditText) firstAddressInfoView.findViewById(R.id.et_address_province);
		townEdit = (EditText) firstAddressInfoView.findViewById(R.id.et_address_town);
		provinceNoCnEdit = (EditText) firstAddressInfoView.findViewById(R.id.et_address_province_noCN);
		townNoCnEdit = (EditText) firstAddressInfoView.findViewById(R.id.et_address_town_noCN);
		mailboxEdit = (EditText) firstAddressInfoView.findViewById(R.id.et_address_mailbox);
		zipcodeEdit = (EditText) firstAddressInfoView.findViewById(R.id.et_address_zipcode);
		companyEdit = (EditText) firstAddressInfoView.findViewById(R.id.et_address_company);
		departmentEdit = (EditText) firstAddressInfoView.findViewById(R.id.et_address_department);
		cnAddressLayout = (LinearLayout)firstAddressInfoView.findViewById(R.id.ll_CN);
		noCnAddressLayout = (LinearLayout)firstAddressInfoView.findViewById(R.id.ll_noCN);
		firstAddressNextButton = (Button) firstAddressInfoView.findViewById(R.id.bt_first_address_next);
		firstAddressNextButton.setOnClickListener(this);
		provinceEdit.setOnClickListener(this);
		townEdit.setOnClickListener(this);
		 nationEditLocal.setOnClickListener(this);
		nationEdit = nationEditLocal;
		if (userinfoResult != null){
			fillFirstAddressText();
			setupCountryViews();
		}
	}
	
	private void fillFirstAddressText(){
		nationEdit.setText(userinfoResult.getCountryName());
		zipcodeEdit.setText(userinfoResult.getPostalCode());
		companyEdit.setText(userinfoResult.getCompany());
		departmentEdit.setText(userinfoResult.getDepartment());
		mailboxEdit.setText(userinfoResult.getStreet().replaceAll("\\|\\+\\|", ""));
	}
	/**
	 * Chooses the China or non-China province and town boxes when the edit page opens and fills
	 * them from the record. An empty or null country shows the non-China pair but fills the China
	 * boxes, and sets countryName to an empty string. 中国 shows and fills the China pair, and any
	 * other name shows and fills the non-China pair.
	 */
	private void setupCountryViews(){
		if (countryName == null || countryName.equals("")) {
			cnAddressLayout.setVisibility(View.GONE);
			noCnAddressLayout.setVisibility(View.VISIBLE);
			nationEdit.setText("");
			countryName = "";
			provinceEdit.setText(userinfoResult.getStateName());
			townEdit.setText(userinfoResult.getCity());
		}else if("中国".equals(countryName)){
			cnAddressLayout.setVisibility(View.VISIBLE);
			noCnAddressLayout.setVisibility(View.GONE);
			provinceEdit.setText(userinfoResult.getStateName());
			townEdit.setText(userinfoResult.getCity());
		} else {
			cnAddressLayout.setVisibility(View.GONE);
			noCnAddressLayout.setVisibility(View.VISIBLE);
			provinceNoCnEdit.setText(userinfoResult.getStateName());
			townNoCnEdit.setText(userinfoResult.getCity());
		}
	}
	/**
	 * 在编辑地址页请选择国籍 时该方法控制省市 布局
	 */
	private void resetAddressViews() {
		// Runs after a country is picked. Unlike setupCountryViews, an empty country shows the
		// China pair, and a real pick clears stateName and city so the old state and city are not
		// submitted with the new country.
		if (countryName == null || countryName.equals("")) {
			cnAddressLayout.setVisibility(View.VISIBLE);
			noCnAddressLayout.setVisibility(View.GONE);
			nationEdit.setText("");
			countryName = "";
			provinceEdit.setText(userinfoResult.getStateName());
			townEdit.setText(userinfoResult.getCity());
		}else if("中国".equals(countryName)){
			cnAddressLayout.setVisibility(View.VISIBLE);
			noCnAddressLayout.setVisibility(View.GONE);
			stateName = "";
			city = "";
			provinceEdit.setText(stateName);
			townEdit.setText(city);
		} else {
			cnAddressLayout.setVisibility(View.GONE);
			noCnAddressLayout.setVisibility(View.VISIBLE);
			stateName = "";
			city = "";
			provinceNoCnEdit.setText(stateName);
			townNoCnEdit.setText(city);
	
		}
	}
	
	private void findViews(){
		backButton = (ImageButton) findViewById(R.id.ib_back_normal);
		infoTypeGroup = (RadioGroup)findViewById(R.id.rg_per_info);
		instructionsView = (TextView)findViewById(R.id.instructions);
		extraBonusRadio = (RadioButton) findViewById(R.id.rb_extra_bonus_per_info);
		priorityWaitRadio = (RadioButton) findViewById(R.id.rb_priority_wait__per_info);
		priorityCheckInRadio = (RadioButton) findViewById(R.id.rb_priority_check_in_per_info);
		// The single container that the tab pages and edit pages are swapped into.
		contentLayout = (LinearLayout)findViewById(R.id.ll_person_info_contain);
	}
	
	private void setListeners(){
		infoTypeGroup.setOnCheckedChangeListener(this);
		instructionsView.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	/**
	 * Each tab hides the keyboard for the edit boxes and clears their focus, then empties
	 * contentLayout and adds that tab's page, so exactly one page is shown. The manager is fetched
	 * first because hideKeyboardAndClearFocus reads this field. The address tab also calls
	 * initAddressFields, so a country picked but not saved is discarded.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(checkedId == R.id.rb_extra_bonus_per_info){
			hideKeyboardAndClearFocus();
	        contentLayout.removeAllViews();
	        contentLayout.addView(baseInfoView);
		} else if(checkedId == R.id.rb_priority_wait__per_info){
			hideKeyboardAndClearFocus();
	        contentLayout.removeAllViews();
	        contentLayout.addView(contactInfoView);
		} else if(checkedId == R.id.rb_priority_check_in_per_info){
			hideKeyboardAndClearFocus();
	        contentLayout.removeAllViews();
	        
	        // The address page is added filling the container in both directions; the other tabs
	        // use addView's default params.
	        LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			contentLayout.addView(addressInfoView, p);
			initAddressFields();
		}
	}
	
	/**
	 * Needs inputMethodManager set by onCheckedChanged and the five edit boxes bound in onCreate;
	 * other boxes such as the company and department boxes keep their focus.
	 */
	private void hideKeyboardAndClearFocus(){
		inputMethodManager.hideSoftInputFromWindow(emailEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputMethodManager.hideSoftInputFromWindow(mailboxEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputMethodManager.hideSoftInputFromWindow(zipcodeEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputMethodManager.hideSoftInputFromWindow(provinceNoCnEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		inputMethodManager.hideSoftInputFromWindow(townNoCnEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		emailEdit.clearFocus();
		mailboxEdit.clearFocus();
		zipcodeEdit.clearFocus();
		provinceNoCnEdit.clearFocus();
		townNoCnEdit.clearFocus();
	}

	/**
	 * One switch for every registered view id. A read page moves to its edit page only when the
	 * button text equals personinfo_first_contact_modify. An edit page saves only when its text
	 * equals personinfo_first_address_next, so changing those strings or labels changes whether a
	 * click does anything.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_base_next:
			priorityWaitRadio.setChecked(true);
			break;
		case R.id.tv_normal_contact_mobile_modify:
		case R.id.tv_first_contact_mobile_modify:
			// The menu's page index picks the screen. Pages 0 and 1 start activities without a
			// result. Page 2 passes the unmasked phone number and waits for a result under request
			// code 2; onActivityResult refreshes the phone views on result code -2.
			phoneModifyPopup = new MobileModifyMenu(PersonInfoActivityNorm.this,null);
			phoneModifyPopup.setPageSelectListener(new PageSelectListener() {
				@Override
				public void onPageSelected(int page) {
					switch (page) {
					case 0:
						Intent openIntent = new Intent();
						openIntent.setClass(PersonInfoActivityNorm.this,OpenPhoneLogin.class);
						startActivity(openIntent);
						break;
					case 1:
						Intent unboundIntent = new Intent();
						unboundIntent.setClass(PersonInfoActivityNorm.this, UnboundPhoneLogin.class);
						startActivity(unboundIntent);
						break;
					case 2:
						Intent sendIntent = new Intent(Intent.ACTION_GET_CONTENT);
						sendIntent.setClass(PersonInfoActivityNorm.this, SendModifyPhone.class);
						sendIntent.putExtra("phone", userinfoResult.getPhoneNum());
						startActivityForResult(sendIntent, 2);
						break;

					default:
						break;
					}
				}
			});
			phoneModifyPopup.showAtLocation((View) findViewById(R.id.activity_person_layout),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.et_contact_lan:
			// Created once and reused; a click while it is showing only dismisses it, so repeated
			// clicks toggle it.
			if(languagePicker == null){
				languagePicker = new LanguagePickerPopup(this, languageList);
				languagePicker.setLanguageSelectListener(this);
				languagePicker.init();
			}
			if (languagePicker.isShowing()){
				languagePicker.dismiss();
				return;	
			}
			languagePicker.setAnimationStyle(R.style.PopupAnimation);
			languagePicker.showAtLocation((View) findViewById(R.id.et_contact_lan), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.et_address_nation:
			Intent intent = new Intent(PersonInfoActivityNorm.this, NationListAlphaActivity.class);
			// Request code 100; onActivityResult treats a RESULT_OK reply as the picked country.
			startActivityForResult(intent, 100);
			break;
		case R.id.et_address_province:
		case R.id.et_address_town:
			// Same toggle as the language picker. It is anchored to whichever box was clicked, and
			// either way onAddressSelected fills both the province and the town.
			if(provincePicker == null){
				provincePicker = new AddressPickerPopup(this);
				provincePicker.setAddressSelectListener(this);
				provincePicker.init();
			}
			if (provincePicker.isShowing()){
				provincePicker.dismiss();
				return;	
			}
			provincePicker.setAnimationStyle(R.style.PopupAnimation);
			provincePicker.showAtLocation(v.getId() == R.id.et_address_town ? townEdit : provinceEdit, Gravity.BOTTOM, 0, 0);
			
			break;
		case R.id.bt_normal_contact_next:
			// Swaps to the editable contact page and refills it from the record, so edits left
			// there earlier are discarded.
			if(contactNextButton.getText().equals(getString(R.string.personinfo_first_contact_modify))){
				contentLayout.removeAllViews();
				LayoutParams p2 = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				contentLayout.addView(firstContactInfoView, p2);
				firstContactNextButton.setText(getString(R.string.personinfo_first_address_next));
				if (userinfoResult != null) {
					firstContactMobileView.setText(PhoneMasker.mask(userinfoResult.getPhoneNum()));
					emailEdit.setText(userinfoResult.getEmailAddr());
					languageEdit.setText(userinfoResult.displayLan());
				}
			}
			break;
		case R.id.bt_contact_next:
			if(firstContactNextButton.getText().equals(getString(R.string.personinfo_first_address_next))){
				// validateContact stores emailAddr and language before submitContactInfo starts
				// the thread that reads them.
				if (validateContact()){
					submitContactInfo(userinfoResult);
				}
			} 
			break;
		case R.id.bt_normal_address_next:
			if(addressNextButton.getText().equals(getString(R.string.personinfo_first_contact_modify))){
				contentLayout.removeAllViews();
				LayoutParams p3 = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				contentLayout.addView(firstAddressInfoView, p3);
				firstAddressNextButton.setText(getString(R.string.personinfo_first_address_next));
				// setupCountryViews runs before the copies, so nationEdit ends with the read
				// page's nation text even when it was cleared for an empty country.
				if(userinfoResult != null) {
					setupCountryViews();
					nationEdit.setText(nationView.getText());
					zipcodeEdit.setText(zipcodeView.getText());
					companyEdit.setText(companyView.getText());
					departmentEdit.setText(departmentView.getText());
					mailboxEdit.setText(mailboxView.getText());
				}
			}
			break;
		case R.id.bt_first_address_next:
			if (firstAddressNextButton.getText().equals(getString(R.string.personinfo_first_address_next))) {
				// validateAddress fills the shared address fields that submitAddressInfo and the
				// handler read, so it must run first.
				if (validateAddress()) {
					submitAddressInfo(userinfoResult);
				}
			}
			break;
		case R.id.instructions:
			if (instructionsPopup.isShowing()){
				instructionsPopup.dismiss();
			}else{
				// The loop lowers the window alpha in steps of 0.01 from 1.0 and stops at the
				// first value below 0.4, ending near 0.39 after 61 steps; dismissListener sets it
				// back to 1.0.
				instructionsPopup.showAsDropDown(instructionsView);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				float alpha = 1.0f;
				Window window = getWindow();
				boolean keepGoing = true;
				while (keepGoing) {
					alpha = alpha - 0.01f;
					lp.alpha = alpha;
					window.setAttributes(lp);
					if (alpha < 0.4) {
						keepGoing = false;
					}
				}
			}
			break;
		case R.id.ib_back_normal:
			exit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stores the entered email and language in fields that submitContactInfo and the handler read.
	 * Returns true only when both are non-empty and the email has no Chinese or special characters
	 * and passes StringUtils.isValidEmail. Otherwise one toast is shown for the first failing
	 * check.
	 */
	private boolean validateContact(){
		boolean contactValid = false;
		emailAddr = emailEdit.getText().toString();
		language = languageEdit.getText().toString() ;
		 
		if (TextUtils.isEmpty(emailAddr)
				&& TextUtils.isEmpty(language)) {
			ToastUtil.showToast(PersonInfoActivityNorm.this,
					R.string.toast_input_null);
		} else if (TextUtils.isEmpty(emailAddr)) {
			ToastUtil.showToast(PersonInfoActivityNorm.this,
					R.string.input_email_again);
		} else if (TextUtils.isEmpty(language)) {
			ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.input_lan_again);			
		} else if (StringUtils.containsChinese(emailAddr)
				|| !StringUtils.isValidEmail(emailAddr)
				|| StringUtils.hasIllegalChar(emailAddr)) {
			ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.email_error);
		}else {
			contactValid  = true;
		}
		return contactValid;
	}	
	
	/**
	 * Copies the edit page into the shared fields and checks them in a fixed order (country,
	 * state, city, postal code, company, department, street), with one toast for the first empty
	 * one. For 中国 only the city is read from a box, because stateName and stateCode come from
	 * onAddressSelected. For other countries the typed province, after InfoValidator.sanitize,
	 * becomes both stateName and stateCode.
	 */
	private boolean validateAddress(){
		boolean addressValid = false;
		if("中国".equals(countryName)){
			city = townEdit.getText().toString();
		} else {
			stateName = provinceNoCnEdit.getText().toString().trim();
			stateName = InfoValidator.sanitize(stateName);
			stateCode = stateName;
			city = townNoCnEdit.getText().toString();
			city = InfoValidator.sanitize(city); 
		}
		postalCode = zipcodeEdit.getText().toString();
		company = companyEdit.getText().toString();
		company = InfoValidator.sanitize(company);
		department = departmentEdit.getText().toString();
		department = InfoValidator.sanitize(department);
	
		street = mailboxEdit.getText().toString();
		street = InfoValidator.sanitize(street);
		if (TextUtils.isEmpty(countryName)) { // 国家为空，提示
			ToastUtil.showToast(getApplicationContext(),
					getString(R.string.input_nation_again));
		}  
		else if (TextUtils.isEmpty(stateName)) { // 省份为空，提示
			ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.input_provice_again);
		} else if (TextUtils.isEmpty(city)) { // 城市为空，提示
			ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.input_town_again);

		} else if (TextUtils.isEmpty(postalCode)) { // 邮编为空，提示
			ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.input_zipcode_again);
		} else if (TextUtils.isEmpty(company)) { // 公司为空，提示
			ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.input_company_again);
		} else if (TextUtils.isEmpty(department)) { // 部门为空，提示
			ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.input_department_again);
		} else if (TextUtils.isEmpty(street)) { // 邮寄地址为空，提示
			ToastUtil.showToast(PersonInfoActivityNorm.this,	R.string.input_mailbox_again);
		} else {
			// The street goes through StringUtils.truncate with a length of 20 before the postal
			// code checks, and this value is what is sent, stored and shown after a successful
			// save.
			street = StringUtils.truncate(street, 20);
			if (StringUtils.containsChinese(postalCode)
					|| !InfoValidator.isValidZipcode(postalCode)
					|| StringUtils.hasIllegalChar(postalCode)) {
				ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.zipcode_error);
			}  else if (TextUtils.isEmpty(runNumber)){
				addressValid = true;
			} else if (StringUtils.containsChinese(runNumber)
					|| !InfoValidator.isValidRunNumber(runNumber)
					|| StringUtils.hasIllegalChar(runNumber)) {
					ToastUtil.showToast(PersonInfoActivityNorm.this, R.string.run_number_error);
			} 
			else {
				addressValid  = true;
			}
		}
		return addressValid;
	}

	/**
	 * Posts the contact change on a worker thread with phone and address operations of 4. The
	 * email operation is 1 with type Personal and an empty id when the record had no email,
	 * otherwise 3. A reply of type 60000 is passed on as 60000 and any other type as
	 * ERROR_RESULT_NULL.
	 */
	private void submitContactInfo(final UserinfoResult userinfo){
		showLoading();
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				Message msg = Message.obtain();
				try{
					// language is rewritten in place: 中文 becomes CN, 英文 becomes EN and other text
					// is sent as typed; modifyHandler later stores the rewritten value in the
					// record.
					if (language.equals("中文")) {
						language = "CN";
					} else if (language.equals("英文")) {
						language = "EN";
					}
					else {
						language=language;
					}
					Map<String, Object> params = RequestParamBuilder.buildParams(userinfo);
					params.put("PhoneOperation", "4");
					if (userinfo.getEmailAddr() == null || "".equals(userinfo.getEmailAddr())) {
						params.put("EmailOperation", "1");
						params.put("EmailType", "Personal");
						params.put("EmailId", "");
						// Written on this worker thread and read by modifyHandler only after the
						// message below is sent.
						emailNewFlag = true;
					} else {
						params.put("EmailOperation", "3");
					}
					params.put("AddressOperation", "4");
					addPhoneParams(params);
					
					modifyResult = networkApi.submitUserInfo(PersonInfoActivityNorm.this, params);
					if(modifyResult != null){
						 if(modifyResult.getType().equals("60000")) {
							msg.obj = "60000";
						} else{
							msg.obj = "ERROR_RESULT_NULL";
						} 
					}else {
						msg.obj = "ERROR_RESULT_NULL";
					}
				}catch (Exception e){
					// An exception whose message is exactly shutdown becomes -2, which only closes
					// the dialog; any other exception becomes 102.
					String errMessage = e.getMessage();
					if (errMessage != null && errMessage.equals("shutdown")){
						msg.obj = "-2";   				
					}
					else{
						msg.obj = "102";
					}
					e.printStackTrace();
				}
				modifyHandler.sendMessage(msg);
			}
		};
		new Thread(runnable).start();
	}
	
	
	/**
	 * Posts the address change on a worker thread with phone and email operations of 4 and an
	 * address operation of 3, using the fields set by validateAddress, the pickers and
	 * onActivityResult. A 60000 reply becomes 100 and any other type becomes 101, so modifyHandler
	 * can tell it apart from a contact save.
	 */
	private void submitAddressInfo(final UserinfoResult userinfo) {
		showLoading();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				try {
					Map<String, Object> params = RequestParamBuilder.buildParams(userinfo);
					params.put("PhoneOperation", "4");
					params.put("EmailOperation", "4");
					params.put("AddressOperation", "3");
					addAddressParams(params);
					
					addressModifyResult = networkApi.submitUserInfo(
							PersonInfoActivityNorm.this, params);
					if (addressModifyResult != null) { 
						if (addressModifyResult.getType().equals("60000")) {
							msg.obj = "100";
						} else {
							msg.obj = "101";
						}
					} else {
						msg.obj = "ERROR_RESULT_NULL";
					}
				} catch (Exception e) {
					String errMessage = e.getMessage();
					if (errMessage != null && errMessage.equals("shutdown")) {
						msg.obj = "-2";
					} else {
						msg.obj = "102";
					}
					e.printStackTrace();
				}
				modifyHandler.sendMessage(msg);
			}
		};
		new Thread(runnable).start();
	}

	
	/**
	 * Creates the dialog on first use, or after dismissLoading cleared it, with a BackKeyListener
	 * as its key listener; an existing dialog is shown only if it is hidden.
	 */
	private void showLoading(){
		if (progressDialog == null){
			progressDialog = new LoadingDialog(PersonInfoActivityNorm.this, null);
			progressDialog.init();
			progressDialog.setOnKeyListener(new BackKeyListener());
			progressDialog.show();
		}else{
			if (!progressDialog.isShowing()){
				progressDialog.show();
			}
		}
	}

	/**
	 * Does nothing when no dialog is showing or the activity is finishing; otherwise it drops the
	 * dialog so showLoading builds a new one.
	 */
	private void dismissLoading(){
		if (progressDialog != null  && progressDialog.isShowing() && PersonInfoActivityNorm.this != null  && !PersonInfoActivityNorm.this.isFinishing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Called only from the 100 branch of modifyHandler, after validateAddress, the pickers and
	 * onActivityResult have set every field read here.
	 */
	private void applyAddressToUserinfo() {
		userinfoResult.setStateName(stateName);
		userinfoResult.setCountryName(countryName);
		userinfoResult.setCountry(country);
		userinfoResult.setState(stateCode);
		userinfoResult.setCity(city);
		userinfoResult.setPostalCode(postalCode);
		userinfoResult.setCompany(company);
		userinfoResult.setDepartment(department);
		userinfoResult.setStreet(street);
	}

	/**
	 * RESULT_OK is read as a country pick: the name and code extras go into countryName and
	 * country, nationEdit shows the name, and resetAddressViews swaps the province and town boxes.
	 * Result code -2 reloads the cached record and refreshes the masked phone on both contact
	 * pages.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			countryName = data.getStringExtra("countryname");
			country = data.getStringExtra("countryinfo");
			nationEdit.setText(countryName);
			resetAddressViews();
		} else if (resultCode == -2) {
			userinfoResult = ((ZYHApplication)getApplication()).getUserInfo();
			contactMobileNumView.setText(PhoneMasker.mask(userinfoResult.getPhoneNum()));
			firstContactMobileView.setText(PhoneMasker.mask(userinfoResult.getPhoneNum()));
		}
	}

	/**
	 * Called by the province picker. provinceInfo goes into stateCode, which is sent as State;
	 * provinceName goes into stateName; and validateAddress later reads the city back from
	 * townEdit.
	 */
	@Override
	public void onAddressSelected(String provinceName, String provinceInfo,
			String cityInfo) {
		provinceEdit.setText(provinceName);
		townEdit.setText(cityInfo);
		stateCode = provinceInfo;
		stateName = provinceName;
	}

	/**
	 * lan indexes languageList, so 0 gives 中文 and 1 gives 英文, which submitContactInfo maps to CN
	 * and EN.
	 */
	@Override
	public void onLanguageSelected(int lan) {
		languageEdit.setText(languageList.get(lan));
	}
		
	/**
	 * Adds the record's current phone id, type and number unchanged, with the validated email and
	 * the language after submitContactInfo converted it.
	 */
	private void addPhoneParams(Map<String, Object> params){
		params.put("PhoneId", userinfoResult.getPhoneId());
		params.put("PhoneType", userinfoResult.getPhoneType());
		params.put("PhoneNum", userinfoResult.getPhoneNum());
		params.put("PhonePrimaryFlg", "Y");
		params.put("Language", language);
		params.put("EmailAddr", emailAddr);
		params.put("EmailPrimaryFlg", "Y");
	}
	
	/**
	 * Every address value comes from the shared fields rather than the record; country and
	 * stateCode are codes from initAddressFields, onActivityResult, the province picker or the
	 * typed non-China province.
	 */
	private void addAddressParams(Map<String, Object> params){
		params.put("AddressId", userinfoResult.getAddressId());
		params.put("AddressType", userinfoResult.getAddressType());
		params.put("AddressPrimaryFlg", "Y");
		params.put("Country", country);
		params.put("State", stateCode);
		params.put("City", city);
		params.put("Street", street);
		params.put("PostalCode", postalCode);
		params.put("Company", company);
		params.put("Department", department);
	}
	
	/**
	 * Builds a scrolling text popup for the reminder string that takes focus and also closes on
	 * outside touches. dismissListener must already exist here, because setOnDismissListener keeps
	 * the reference passed at this moment.
	 */
	private void createInstructionsPopup(){
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout layout  = new LinearLayout(this);
		layout.setLayoutParams(ll);
		layout.setBackgroundResource(R.drawable.bg_popupwindow);
		
		ScrollView scrollView = new ScrollView(this);
		TextView text = new TextView(this);
		String reminderText  = getResources().getString(R.string.personal_information_reinder);
		text.setText(reminderText);
		text.setTextSize(17);
		scrollView.addView(text);
		layout.addView(scrollView,ll);
		
		instructionsPopup = new PopupWindow(layout);
		instructionsPopup.setOnDismissListener(dismissListener);
		instructionsPopup.setFocusable(true);
		instructionsPopup.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		instructionsPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		instructionsPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_bj));
		instructionsPopup.setOutsideTouchable(true);
	}
	
	/**
	 * Restores full window alpha when the instructions popup closes, undoing the dimming loop in
	 * onClick.
	 */
	private void createDismissListener(){
		dismissListener = new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss(){
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		};
	}
}
