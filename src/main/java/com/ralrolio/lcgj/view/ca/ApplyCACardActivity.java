/*
 * Collects an applicant's name, birth date, identity document, nationality, six-digit password,
 * mobile number and home region, checks them locally, and posts them as a form to register an
 * airline card. When the screen is set up it requests a verification image, and the cookie, host
 * and port that come back are sent again with the typed code when the form is submitted. Picker
 * screens return through onActivityResult under request codes 21, 22, 103 and 104, filling
 * nationalityCode, countryInfo and provinceInfo. updateRegionFields switches province and city
 * between list pickers and free typing, depending on whether countryInfo equals the China string
 * resource. One throttled click listener handles every button, and a successful registration shows
 * a dialog that either returns home or copies the card number the server returned.
 */
package com.ralrolio.lcgj.view.ca;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocolRegisterCard;
import com.ralrolio.lcgj.bean.ProtocolVerificationCode;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.IdCardUtil;
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.utils.PinyinConverter;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AgreementActivity;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.mu.CityActivity;
import com.ralrolio.lcgj.view.user.NationalityActivity;
import com.ralrolio.lcgj.widget.ChooseDialog;
import com.ralrolio.lcgj.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Also serves as the ScrollView's touch listener, so that touching the form hides the soft
 * keyboard.
 */
public class ApplyCACardActivity extends BaseActivity implements View.OnTouchListener {
    /**
     * Shared client from the application; both requests are enqueued with tag(this), so onDestroy
     * can cancel them together.
     */
    private HttpClient requestEngine;
    private InputMethodManager inputMethodManager;
    /**
     * cookie, host and port stay empty until a verification image request returns result code "1".
     * submitRegistration then sends them back unchanged alongside the typed code.
     */
    private String cookie = "";
    private String host = "";
    private String port = "";
    private ScrollView scrollView;
    /**
     * Reassigned to a fresh Calendar on each submit, so the age check uses the current date rather
     * than the date the screen opened.
     */
    private Calendar calendar;
    private ImageView airLogo, verificationCodeImage, provinceArrow, cityArrow;
    private TextView airTypeLabel, agreementLabel;
    private EditText lastNameInput, firstNameInput, lastNameEnInput, firstNameEnInput, birthInput, licenseNoInput,
            passwordInput, confirmPasswordInput, mobileInput, mobileCodeInput, verificationCodeInput, provinceInput, cityInput,
            countryInput;
    private ProgressBar progressBar;
    /**
     * countryInfo and provinceInfo hold the codes from the "info" and "provinceInfo" picker
     * extras, not the displayed names. countryInfo is compared with the China string to choose the
     * region input mode, and provinceInfo is passed to the city picker and sent in place of the
     * province name for China.
     */
    private String airIconUrl, airName, airId, countryInfo, provinceInfo;
    /**
     * birthMonth is kept 1-based (1 to 12), unlike DatePicker and Calendar. gender holds a value
     * from AirlineTables.genderValues once bindViews runs, and it is sent as the "named" form
     * parameter.
     */
    private int birthYear, birthMonth, birthDay, gender = 2;
    private Button submitButton;
    private PinyinConverter pinyinHelper;
    /**
     * Matches any character that is not an ASCII letter; used to strip the pinyin output down to
     * letters only.
     */
    private static String nonLetterPattern = "[^a-zA-Z]";
    private EditText documentTypeInput, nationalityInput;
    /**
     * certificateType stays empty until a document type is picked, then holds the matching entry
     * of AirlineTables.certTypeNames. nationalityCode is set only by a request-code-21 result, and
     * submit refuses to proceed while it is empty.
     */
    private String certificateType = "",nationalityCode = "";
    private RadioGroup genderGroup;
    private RadioButton maleButton, femaleButton;

    /**
     * Snapshots of the field contents, refreshed at the start of every submit click before
     * validation reads them.
     */
    private String lastNameText = "", firstNameText = "", lastNameEnText = "",firstNameEnText = "",
            birthText = "", documentTypeText = "", licenseNoText = "",passwordText = "",
            confirmPasswordText = "", mobileText = "", mobileCodeText = "", cityText,verificationCodeText;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         // Restored values are read before super.onCreate so that they are in place before any
         // view setup reads them.
         if (savedInstanceState != null) {
             airIconUrl = savedInstanceState.getString("airIcon");
             airId = savedInstanceState.getString("airId");
             airName = savedInstanceState.getString("airName");
             gender = savedInstanceState.getInt("gender", 2);
             certificateType = savedInstanceState.getString("certificateType");
             countryInfo = savedInstanceState.getString("countryInfo");
             provinceInfo = savedInstanceState.getString("provinceInfo");
         }
         super.onCreate(savedInstanceState);

         setContentView(R.layout.apply_ca_card);

         // Taken after setContentView but before initContent, which already issues the first
         // network request through it.
         requestEngine = LCGJApplication.getInstance().getHttpClient();
         calendar = Calendar.getInstance();
         // The default birth date is today's day and month, thirty years back; Calendar.MONTH is
         // 0-based, hence the +1.
         birthYear = calendar.get(Calendar.YEAR) - 30;
         birthMonth = calendar.get(Calendar.MONTH) + 1;
         birthDay = calendar.get(Calendar.DAY_OF_MONTH);

         inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

         // Intent extras are read after the saved state, so on recreation the airline icon, name
         // and id from the launching intent replace the restored ones whenever the extras are
         // present.
         Bundle bundle = getIntent().getExtras();
         if (bundle != null) {
             airIconUrl = bundle.getString("airIcon");
             airName = bundle.getString("airName");
             airId = bundle.getString("airId");
         }
         
         // Order matters here: bindViews must run before initContent and updateRegionFields, which
         // use the bound views, and pinyinHelper must exist before the watchers that call it can
         // fire.
         initToolbar();
         bindViews();
         initContent();
         pinyinHelper = new PinyinConverter();
         setupPinyinWatchers();

         // Starts in free-text mode unless a restored country code selects list mode. Free-text
         // mode also removes the province and city click listeners that bindViews just attached.
         updateRegionFields(countryInfo);

     }
     
     @Override
     protected void onSaveInstanceState(Bundle savedInstanceState) {
         // Only the airline identity, gender, certificate type and region codes are stored; they
         // are read back at the top of onCreate under the same keys.
         super.onSaveInstanceState(savedInstanceState);
         try {
             savedInstanceState.putString("airIcon", airIconUrl);
             savedInstanceState.putString("airId", airId);
             savedInstanceState.putString("airName", airName);
             savedInstanceState.putInt("gender", gender);
             savedInstanceState.putString("certificateType", certificateType);
             savedInstanceState.putString("countryInfo", countryInfo);
             savedInstanceState.putString("provinceInfo", provinceInfo);
         } catch (Exception e) {
             e.printStackTrace();
         }
     }

     @Override
     protected void onDestroy() {
         super.onDestroy();
         // Cancels any captcha or registration request still pending under this activity's tag, so
         // neither of their callbacks runs after the views are gone.
         if (requestEngine != null)
             requestEngine.cancelByTag(this);
     }

     @Override
     protected void onPause() {
         super.onPause();
         try {
             // getCurrentFocus() returns null when no view has focus; the resulting exception is
             // caught, so pausing without a focused field just skips hiding the keyboard.
             inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
         } catch (Exception e) {
             e.printStackTrace();
         }
    }
     
    private void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        airLogo = (ImageView) findViewById(R.id.air_logo);
        airTypeLabel = (TextView) findViewById(R.id.air_type);

        lastNameInput = (EditText) findViewById(R.id.lastName);
        firstNameInput = (EditText) findViewById(R.id.firstName);
        lastNameEnInput = (EditText) findViewById(R.id.lastNameEn);
        firstNameEnInput = (EditText) findViewById(R.id.firstNameEn);
        birthInput = (EditText) findViewById(R.id.birth);

        documentTypeInput = (EditText) findViewById(R.id.document_type);
        licenseNoInput = (EditText) findViewById(R.id.licenseNo);
        nationalityInput = (EditText) findViewById(R.id.nationality);
        passwordInput = (EditText) findViewById(R.id.password);
        confirmPasswordInput = (EditText) findViewById(R.id.confirm_password);
        mobileInput = (EditText) findViewById(R.id.mobile);
        mobileCodeInput = (EditText) findViewById(R.id.mobile_code);
        verificationCodeInput = (EditText) findViewById(R.id.verification_code);
        verificationCodeImage = (ImageView) findViewById(R.id.verification_code_img);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        countryInput = (EditText) findViewById(R.id.country);
        provinceInput = (EditText) findViewById(R.id.province);
        cityInput = (EditText) findViewById(R.id.city);
        provinceArrow = (ImageView) findViewById(R.id.arrow1);
        cityArrow = (ImageView) findViewById(R.id.arrow2);
        agreementLabel = (TextView) findViewById(R.id.agreement);
        submitButton = (Button) findViewById(R.id.submit);

        genderGroup = (RadioGroup)findViewById(R.id.gender);
        maleButton = (RadioButton)findViewById(R.id.radioMale);
        femaleButton = (RadioButton)findViewById(R.id.radioFemale);
        
        // Sets the default to the first gender table value, which matches the male radio button's
        // branch below.
        gender = AirlineTables.genderValues[0];
        
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                
                // Maps each radio button to its table value; any other id leaves gender unchanged.
                switch (checkedId) {
                case R.id.radioMale:
                    gender = AirlineTables.genderValues[0];
                    break;
                case R.id.radioFemale:
                    gender = AirlineTables.genderValues[1];
                    break;
                default:
                    break;
                }
            }
        });
        
        // Shows a local placeholder in the verification image slot until loadVerificationCode
        // loads the server image.
        Glide.with(ApplyCACardActivity.this).load(R.mipmap.logo48).into(verificationCodeImage);
        // Every touch on the form goes through onTouch, which tries to hide the keyboard.
        scrollView.setOnTouchListener(this);
        // Key input on the password, confirm-password and mobile fields is filtered by
        // InputKeyListener instead of the fields' default key handling.
        passwordInput.setKeyListener(new InputKeyListener());
        confirmPasswordInput.setKeyListener(new InputKeyListener());
        mobileInput.setKeyListener(new InputKeyListener());
        // All clickable fields share clickListener and are dispatched by view id. The province and
        // city listeners may be removed again by updateRegionFields when free-text mode applies.
        birthInput.setOnClickListener(clickListener);
        documentTypeInput.setOnClickListener(clickListener);
        nationalityInput.setOnClickListener(clickListener);
        agreementLabel.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        provinceInput.setOnClickListener(clickListener);
        cityInput.setOnClickListener(clickListener);
        countryInput.setOnClickListener(clickListener);
        verificationCodeImage.setOnClickListener(clickListener);
    }

    private void initToolbar() {
        ImageView mBtnLeft, mBtnRight;
        TextView mTitleCenter, mBtnRightText;

        mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        mBtnRight = (ImageView) findViewById(R.id.btn_right_img);
        mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mBtnRightText = (TextView) findViewById(R.id.btn_right_text);

        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mBtnRight.setBackgroundResource(R.mipmap.logo22);

        mTitleCenter.setText(getResources().getString(R.string.my_apply_card));
        mBtnRightText.setText(getResources().getString(R.string.introduction));

        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnRight.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnRightText.setVisibility(View.VISIBLE);

        // The back image calls exit(), and both the right image and the right text open the
        // introduction page.
        mBtnLeft.setOnClickListener(clickListener);
        mBtnRight.setOnClickListener(clickListener);
        mBtnRightText.setOnClickListener(clickListener);
    }

    private void initContent() {
        // Loads the airline icon from the URL passed in the extras, showing the default logo while
        // it loads or if it is null.
        Glide.with(this).load(airIconUrl).centerCrop().placeholder(R.mipmap.default_logo).crossFade().into(airLogo);
        airTypeLabel.setText(airName);
        String agreementText = getResources().getString(R.string.submit_application_agreement);
        SpannableStringBuilder style = new SpannableStringBuilder(agreementText);
        // Colours characters 11 to 16 of the agreement text (the end index 17 is exclusive); the
        // string resource must be at least 17 characters long or setSpan throws.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_orange)), 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementLabel.setText(style);
        // Fills the birth field with the default date computed in onCreate, so the field is never
        // empty unless the user clears it.
        birthInput.setText(DateUtils.formatDate(birthYear, birthMonth, birthDay));
        // The first verification image is requested as soon as the content is filled, with an
        // empty airNo.
        loadVerificationCode(airId, "");
    }

     @Override
     public boolean onTouch(View v, MotionEvent event) {
         // A true result consumes the touch event, so the ScrollView skips its own handling of
         // that event. When no view has focus, the NullPointerException is caught and false lets
         // the touch through.
         boolean result = false;
         try {
             result = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                     InputMethodManager.HIDE_NOT_ALWAYS);
         } catch (Exception e) {
             e.printStackTrace();
         }
         return result;
     }

     /**
      * Every click from the toolbar and form arrives in onThrottledClick, which branches on the
      * view id.
      */
     ClickThrottleListener clickListener = new ClickThrottleListener() {
         
         @Override
         public void onThrottledClick(View v) {
             switch (v.getId()) {
             case R.id.birth:
                // DatePickerDialog expects a 0-based month, so birthMonth is converted back by
                // subtracting 1.
                new DatePickerDialog(ApplyCACardActivity.this, dateSetListener, birthYear, birthMonth - 1, birthDay).show();
                break;
            case R.id.document_type:
                 try {
                     Resources res = getResources();
                     // The chosen index is applied both to the displayed certificate array and to
                     // AirlineTables.certTypeNames, so both arrays must list the document types in
                     // the same order.
                     final String[] certificate = res.getStringArray(R.array.certificate);
                     ChooseDialog alert = new ChooseDialog(ApplyCACardActivity.this, certificate,
                             R.string.text_credential_type);
                     alert.setListener(new ChooseDialog.ItemSelectListener() {

                         @Override
                         public void onItemSelected(int which) {
                             documentTypeInput.setText(certificate[which]);
                             certificateType = AirlineTables.certTypeNames[which];
                         }
                     });
                     alert.show();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }

                 break;
             case R.id.nationality:
                 // Request code 21 is handled in onActivityResult, which fills the nationality
                 // text and nationalityCode.
                 showActivityForResult(ApplyCACardActivity.this, NationalityActivity.class, 21);
                 break;
             case R.id.agreement:
                 Bundle bundle4 = new Bundle();
                 bundle4.putString("url", "file:///android_asset/service_agreement.html");
                 showActivity(ApplyCACardActivity.this, AgreementActivity.class, bundle4);
                 break;
             case R.id.submit:
                 // All field text is read first, then the checks run in a fixed order; the first
                 // failing check shows its toast and returns without sending anything.
                 lastNameText = lastNameInput.getText().toString();
                 firstNameText = firstNameInput.getText().toString();
                 lastNameEnText = lastNameEnInput.getText().toString();
                 firstNameEnText = firstNameEnInput.getText().toString();
                 birthText = birthInput.getText().toString();
                 documentTypeText = documentTypeInput.getText().toString();
                 licenseNoText = licenseNoInput.getText().toString();
                 passwordText = passwordInput.getText().toString();
                 confirmPasswordText = confirmPasswordInput.getText().toString();
                 mobileText = mobileInput.getText().toString();
                 mobileCodeText = mobileCodeInput.getText().toString();
                 String countryText = countryInput.getText().toString();
                 String provinceText = provinceInput.getText().toString();
                 cityText = cityInput.getText().toString();
                 verificationCodeText = verificationCodeInput.getText().toString();
                 
                 if (StringUtils.isEmpty(lastNameText)) {
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.input_lastName);
                     return;
                 }
                 if (StringUtils.isEmpty(firstNameText)) {
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.input_firstName);
                     return;
                 }
                 if (StringUtils.isEmpty(lastNameEnText)) {
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.please_lastName);
                     return;
                 }

                 if(StringUtils.isEmpty(firstNameEnText)){
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.please_firstName);
                     return;
                 }
                 // Tests certificateType, not the displayed text, so a document type must have
                 // been picked from the dialog.
                 if(StringUtils.isEmpty(certificateType)){
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.select_the_type_of_document);
                     return;
                 }
                 if(StringUtils.isEmpty(licenseNoText)){
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.input_licenseNo);
                     return;
                 }
                 // the applicant must be at least 12 years old
                 calendar = Calendar.getInstance();
                 int intCurrentYear = calendar.get(Calendar.YEAR) - 12;
                 int intCurrentMonth =  calendar.get(Calendar.MONTH) + 1;
                 int intCurrentDay = calendar.get(Calendar.DAY_OF_MONTH);
                 // Both dates become integers from formatDateCompact and are compared numerically.
                 // The cutoff is today minus 12 years, a birth date after the cutoff gives the
                 // larger number and is rejected, and a birth date on exactly the cutoff day
                 // passes because the test is strict.
                 int sPastTimeInt = Integer.parseInt(DateUtils.formatDateCompact(intCurrentYear,intCurrentMonth,intCurrentDay));
                 int sNowTimeInt = Integer.parseInt(DateUtils.formatDateCompact(birthYear,birthMonth,birthDay));
                 
                 if(sPastTimeInt <sNowTimeInt){
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.input_register_birth_error);
                     return;
                 }
                 // Only the first document type gets ID number validation. A 15-character number
                 // is first passed to upgradeTo18Digits and replaced by the result when that
                 // result is non-empty, so the upgraded number is the one validated and sent.
                 if (certificateType.equals(AirlineTables.certTypeNames[0])) {
                     IdCardUtil testId = new IdCardUtil();
                     String result;
                     if(licenseNoText.length()== 15){
                         result = testId.upgradeTo18Digits(19,licenseNoText);
                         if(!StringUtils.isEmpty(result)){
                             licenseNoText = result;
                         }
                   }
                    if(!testId.isValid(licenseNoText)){
                        ToastUtil.showToast(ApplyCACardActivity.this, R.string.input_correct_idcard);
                        return;
                    }
                 }
                 
                 if (StringUtils.isEmpty(nationalityCode)) {
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.select_nationality);
                     return;
                 }
                 if (StringUtils.isEmpty(passwordText)) {
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.input_six_bit_password);
                     return;
                 }
                 if (StringUtils.isEmpty(confirmPasswordText)) {
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.input_confirm_six_bit_password);
                     return;
                 }
                 if (StringUtils.isEmpty(mobileText)) {
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.input_phone_number);
                     return;
                 }
                 if(StringUtils.isEmpty(countryText)){
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.text_register_country_province_city);
                     return;
                 }
                 if(StringUtils.isEmpty(provinceText)){
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.text_register_country_province_city);
                     return;
                 }
                 if(StringUtils.isEmpty(cityText)){
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.text_register_country_province_city);
                     return;
                 }
                 if (StringUtils.isEmpty(verificationCodeText)) {
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.input_verification_code);
                     return;
                 }
                 // Each Chinese name must pass isChinese and must have no illegal characters and
                 // no spaces; the English names are only checked for being non-empty.
                 if (!(StringUtils.isChinese(lastNameText)&&!StringUtils.hasIllegalChar(lastNameText)&&
                         !StringUtils.containsSpace(lastNameText))) {
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.lastName_error);
                     return;
                 }
                 if (!(StringUtils.isChinese(firstNameText)&&!StringUtils.hasIllegalChar(firstNameText)&&
                         !StringUtils.containsSpace(firstNameText))) {
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.firstName_error);
                     return;
                 }
                 
                 // A mismatch is reported before the length check. After this point the two
                 // passwords are equal, so checking confirmPasswordText covers both.
                 if (!passwordText.equals(confirmPasswordText)) {
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.toast_lnput_password_confirm_error);
                     return;
                 }
                 
                 if (confirmPasswordText.length() != 6) {
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.input_correct_password);
                     return;
                 }
                 
                 // Passwords that are an ascending run, a descending run or one repeated character
                 // are rejected even when they are six characters long.
                 if(StringUtils.isAscendingSequence(confirmPasswordText)||StringUtils.isDescendingSequence(confirmPasswordText)||StringUtils.isAllSameChar(confirmPasswordText)){
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.toast_lnput_password_format_error);
                     return;
                 }
                 
                 // The mobile number is accepted only at exactly 11 characters; its content is
                 // left to InputKeyListener.
                 if (mobileText.length() != 11) {
                     ToastUtil.showToast(ApplyCACardActivity.this, R.string.input_correct_phone);
                     return;
                 }

                 // When logged in with login type "1", the card list is marked changed before the
                 // request is sent, whatever the outcome, and the new card goes to this account.
                 String aid = "";
                 LCGJApplication app =(LCGJApplication) getApplication();
                 if(app!=null){
                    if((app.isLogin())&&("1".equals(app.getAccountType()))){
                         app.setCardList(null);
                         aid = app.getAid();
                    }
                 }
                // for China the province code is sent instead of the province name
                if (countryInfo.equals(getResources().getString(R.string.text_en_china)))
                    provinceText = provinceInfo;
                 // The loading indicator is dismissed in both the success and failure callbacks of
                 // submitRegistration.
                 showLoading();
                // The literal "1" is passed as the channel. countryInfo, the possibly replaced
                // provinceText, and the cookie, host and port from the last successful image load
                // go in the same call.
                submitRegistration(mobileText, mobileCodeText, lastNameText, firstNameText, lastNameEnText,
                        firstNameEnText, birthText, gender, certificateType, licenseNoText, nationalityCode, confirmPasswordText, "1",
                         airId, aid,countryInfo,provinceText,cityText,cookie,verificationCodeText,
                         host,port);
                break;
            case R.id.verification_code_img:
                // Requests a fresh image; loadVerificationCode makes the image unclickable until a
                // response arrives, so taps during loading are ignored.
                loadVerificationCode(airId, "");
                break;
            case R.id.btn_left_img:
                exit();
				break;
			 case R.id.btn_right_img:
             case R.id.btn_right_text:
				 // Records an analytics event before opening the introduction page in
				 // AgreementActivity.
				 MobclickAgent.onEvent(ApplyCACardActivity.this, "012");
				 Bundle bundle5 = new Bundle();
				 bundle5.putString("url", "file:///android_asset/club/club_fhzyh.html");
				 showActivity(ApplyCACardActivity.this, AgreementActivity.class, bundle5);
				 break;
			case R.id.country:
                Bundle bundle = new Bundle();
                // The "Area" flag opens the nationality screen for a country choice, and its
                // result comes back as request code 22.
                bundle.putBoolean("Area", true);
                showActivityForResult(ApplyCACardActivity.this, NationalityActivity.class, bundle, 22);
                break;
             case R.id.province:
                 // Request code 103 returns province name, city and province code together.
                 showActivityForResult(ApplyCACardActivity.this, ProvinceCaActivity.class, 103);
                 break;
             case R.id.city:
                 // Without a province code the city tap falls back to the province picker, which
                 // also returns a city.
                 if (StringUtils.isEmpty(provinceInfo)) {
                     showActivityForResult(ApplyCACardActivity.this, ProvinceCaActivity.class, 103);
                 } else {
                     Bundle bundleCity = new Bundle();
                     bundleCity.putString("Area", provinceInfo);
                     showActivityForResult(ApplyCACardActivity.this, CityActivity.class, bundleCity, 104);
                 }
                 break;
             default:
                 break;
            
            }
         }
     };

     
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is 0-based, so it is stored +1. The stored fields drive both the age
            // check and the next dialog's starting date.
            birthYear = year;
            birthMonth = monthOfYear + 1;
            birthDay = dayOfMonth;
            birthInput.setText(DateUtils.formatDate(birthYear, birthMonth, birthDay));
        }
    };

    // Fills the English name fields with the pinyin of the Chinese names
    private void setupPinyinWatchers() {
        lastNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change to the Chinese name and overwrites the English field, so
                // manual edits to the English name are lost on the next keystroke in the Chinese
                // field. The pattern removes every non-letter, so spaces in the converted text are
                // dropped as well.
                String pinYin = pinyinHelper.getPinyin(s.toString());
                Pattern pattern = Pattern.compile(nonLetterPattern);
                Matcher matcher = pattern.matcher(pinYin);
                String nonLetterString = matcher.replaceAll("");
                String str = nonLetterString.trim();
                lastNameEnInput.setText(str);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        firstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pinYin = pinyinHelper.getPinyin(s.toString());
                Pattern pattern = Pattern.compile(nonLetterPattern);
                Matcher matcher = pattern.matcher(pinYin);
                String nonLetterString = matcher.replaceAll("");
                String str = nonLetterString.trim();
                firstNameEnInput.setText(str);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    private void submitRegistration(String airMobile,String mobileCode,String lastName,String firstName, String lastNameEn,
                                    String firstNameEn, String birthDt, int named, String licenseType, String licenseNo, String country,String airPwd,
                                    String Channel, String airId,String Aid,String Country,String province,String city,String cookie,String imgcode, String host, String port) {
        // Builds one flat form map; every argument is sent as a string, and the integer gender is
        // converted with String.valueOf.
        Map<String, String> params = new HashMap<String, String>();
        params.put("airMobile", airMobile);
        params.put("mobileCode", mobileCode);
        params.put("lastName", lastName);
        params.put("firstName", firstName);
        params.put("lastNameEn", lastNameEn);
        params.put("firstNameEn", firstNameEn);
        params.put("birthDt", birthDt);
        params.put("named", String.valueOf(named));
        
        params.put("contactLanguage", "1");

        // The document number goes under one of five keys, picked by matching licenseType against
        // certTypeNames at indices 0 to 4. If no entry matches, no document number key is sent at
        // all.
        if (licenseType.equals(AirlineTables.certTypeNames[0])) {
            params.put("idCard", licenseNo);
        } else if (licenseType.equals(AirlineTables.certTypeNames[1])) {
            params.put("extEnterPermits", licenseNo);
        } else if (licenseType.equals(AirlineTables.certTypeNames[2])) {
            params.put("militaryCard", licenseNo);
        } else if (licenseType.equals(AirlineTables.certTypeNames[3])) {
            params.put("passport", licenseNo);
        } else if (licenseType.equals(AirlineTables.certTypeNames[4])) {
            params.put("otherCard", licenseNo);
        }
        // "country" carries the nationality code, while "homeCountryCode" carries the region
        // country code from the area picker.
        params.put("country", country);
        params.put("pwd", airPwd);
        params.put("channel", Channel);
        params.put("airId", airId);
        params.put("aid", Aid);
        params.put("homeCountryCode", Country);
        params.put("homeProvinceCode", province);
        params.put("homeCityCode", city);
        params.put("addressType","1");
        // The cookie, host and port from the last image response are sent with the typed image
        // code.
        params.put("cookie", cookie);
        params.put("imgcode", imgcode);
        
        params.put("host",host);
        params.put("port",port);

        String url = "https://api.example/accountAirCompany/007.lcgj";
        ((FormPost) requestEngine.newFormPost().url(url)).setParams(params).tag(this)
                .enqueue2(new JsonResponseCallback<ProtocolRegisterCard>() {
                    @Override
                    public void onSuccess(int statusCode, final ProtocolRegisterCard response) {
                        if (response != null) {
                            String ProtocolRegisterCardResultCode = response.getResultCode();
                            String ProtocolRegisterCardResultMsg = response.getResultMsg();
                            final String mileageNumber = response.getAirNo();
                            // Only result code "1" counts as success; any other code shows the
                            // server's message as a toast. A null response shows nothing, and only
                            // the loading indicator is dismissed.
                            if (ProtocolRegisterCardResultCode.equals("1")) {
                                LCGJApplication app =(LCGJApplication) getApplication();
                                // Logged-in users with account type "1" get a dialog offering to
                                // close or return home. Everyone else gets a message with the
                                // returned card number and a copy button.
                                if(app!=null&&(app.isLogin())&&("1".equals(app.getAccountType()))){
                                       Resources res =getResources();
                                       ConfirmDialog cd = new ConfirmDialog(ApplyCACardActivity.this,res.getString(R.string.warm_prompt), res.getString(R.string.register_success_home_check_card_details), res.getString(R.string.close), res.getString(R.string.return_home));
                                       cd.setClickListener(new ConfirmDialog.ButtonClickListener() {
                                           
                                           @Override
                                           public void onButtonClick(int position) {
                                               
                                               // Position 1 closes this screen. The other button
                                               // finishes all activities, sends the home activity
                                               // back to its start and posts CardEvent(0) to
                                               // EventBus.
                                               if(position ==1){
                                                   exit();
                                               }else{
                                                   finishAllActivity();
                                                   ActivityTracker.getInstance().getHomeActivity().backToHome();
                                                   EventBus.getDefault().post(new CardEvent(0));
                                               }
                                           }
                                       });
                                       cd.show();
                                    }else{
                                        Resources res =getResources();
                                        // Fills the format string with the airline name resource
                                        // and the card number from getAirNo().
                                        String sFinalAge = String.format(res.getString(R.string.register_success_copy_card), res.getString(R.string.airline_ca),mileageNumber);
                                        ConfirmDialog cd = new ConfirmDialog(ApplyCACardActivity.this,res.getString(R.string.warm_prompt), sFinalAge, res.getString(R.string.close), res.getString(R.string.copy_card));
                                        cd.setClickListener(new ConfirmDialog.ButtonClickListener() {
                                            
                                            @Override
                                            public void onButtonClick(int position) {
                                                
                                                // Position 1 just closes the screen. The other
                                                // button copies the card number and then closes.
                                                if(position ==1){
                                                    exit();
                                                }else{
                                                    copyToClipboard(mileageNumber);
                                                    exit();
                                                }
                                            }
                                        });
                                        cd.show();
                                        
                                    }
                            } else {
                                ToastUtil.showToast(ApplyCACardActivity.this, ProtocolRegisterCardResultMsg);
                            }
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Error keys from ErrorMessages map to three toasts; any other key, or
                        // null, shows nothing.
                        dismissLoading();
                        String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                        if (errormsg != null) {
                            if (errormsg.equals("generic_error")) {
                                ToastUtil.showToast(ApplyCACardActivity.this, R.string.network_error);
                            }
                            if (errormsg.equals("no_internet")) {
                                ToastUtil.showToast(ApplyCACardActivity.this, R.string.unnetwork_connection);
                            }
                            if (errormsg.equals("generic_server_down")) {
                                ToastUtil.showToast(ApplyCACardActivity.this, R.string.network_slow);
                            }
                        }
                    }
                });
    }

    private void loadVerificationCode(String airId, String airNo) {
        // Shows the spinner and disables taps on the image until either callback restores them, so
        // only one image request is started from the image at a time.
        progressBar.setVisibility(View.VISIBLE);
        verificationCodeImage.setClickable(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("airId", airId);
        params.put("airNo", airNo);

        String url = "https://api.example/accountAirCompany/009.lcgj";
        ((FormPost) requestEngine.newFormPost().url(url)).setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolVerificationCode>() {
            @Override
            public void onSuccess(int statusCode, final ProtocolVerificationCode response) {
                verificationCodeImage.setClickable(true);
                progressBar.setVisibility(View.GONE);
                if (response != null) {
                    String policyResultCode = response.getResultCode();
                    String policyResultMsg = response.getResultMsg();
                    // The server's message is toasted on every non-null response, whether it
                    // succeeded or not.
                    ToastUtil.showToast(ApplyCACardActivity.this, policyResultMsg);
                    // Only on success are cookie, host and port replaced. On failure the values
                    // from the last successful load remain and are the ones submitRegistration
                    // sends.
                    if (policyResultCode.equals("1")) {
                        cookie = response.getResultCookie();
                        host = response.getResultHost();
                        port = response.getResultPort();
                        Glide.with(ApplyCACardActivity.this).load(response.getResultImg()).dontAnimate().placeholder(R.mipmap.logo48).into(verificationCodeImage);
                    } else {
                        Glide.with(ApplyCACardActivity.this).load(response.getResultImg()).dontAnimate().placeholder(R.mipmap.logo49).into(verificationCodeImage);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                try {
                    verificationCodeImage.setClickable(true);
                    progressBar.setVisibility(View.GONE);
                    // Loading an empty string makes Glide fall back to the error placeholder.
                    Glide.with(ApplyCACardActivity.this).load("").dontAnimate().placeholder(R.mipmap.logo49).into(verificationCodeImage);
                    String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                    // If getErrorMessage returns null, equals throws here and the catch swallows
                    // it, so no toast appears.
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.showToast(ApplyCACardActivity.this, R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.showToast(ApplyCACardActivity.this, R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.showToast(ApplyCACardActivity.this, R.string.network_slow);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    @SuppressLint("NewApi")
    private void copyToClipboard(String content){
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is stored with a null label and the card number as plain text.
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; cancelled pickers leave every field and code
        // unchanged.
        switch (resultCode) {
        case Activity.RESULT_OK:
            switch (requestCode) {
            case 21:
                nationalityInput.setText(data.getStringExtra("name"));
                nationalityCode = data.getStringExtra("info");
                break;
            case 22:
                // A country result may also carry a province name and city. Each one replaces the
                // current text only when it is non-empty, so text already typed is kept otherwise.
                countryInput.setText(data.getStringExtra("name"));

                String provinceName = data.getStringExtra("provinceName");
                String city = data.getStringExtra("city");

                if (!StringUtils.isEmpty(provinceName))
                    provinceInput.setText(provinceName);

                if (!StringUtils.isEmpty(city))
                    cityInput.setText(city);

                // The codes are updated before updateRegionFields runs, so the new country decides
                // whether province and city become list pickers.
                countryInfo = data.getStringExtra("info");
                provinceInfo = data.getStringExtra("provinceInfo");

                updateRegionFields(countryInfo);

                break;
            case 103:
                // Sets the province and city together with the province code, which a later city
                // tap passes to the city picker.
                provinceInput.setText(data.getStringExtra("provinceName"));
                cityInput.setText(data.getStringExtra("city"));
                provinceInfo = data.getStringExtra("provinceInfo");
                break;
            case 104:
                // A city result replaces only the city text; provinceInfo is unchanged.
                cityInput.setText(data.getStringExtra("city"));
                break;

            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    // Province and city are picked from lists for China and typed in for other countries
    private void updateRegionFields(String country) {
        // An empty country or any country other than China gives free text. The fields become
        // focusable and lose their click listeners, so a tap opens the keyboard instead of a
        // picker.
        if (StringUtils.isEmpty(country) || !country.equals(getResources().getString(R.string.text_en_china))) {
            provinceInput.setFocusable(true);
            provinceInput.setFocusableInTouchMode(true);
            provinceInput.setOnClickListener(null);
            cityInput.setFocusable(true);
            cityInput.setOnClickListener(null);
            cityInput.setFocusableInTouchMode(true);

            provinceArrow.setVisibility(View.GONE);
            cityArrow.setVisibility(View.GONE);
        } else {
            // For China the fields cannot take focus, so a tap reaches clickListener and opens the
            // province or city picker, and the arrows mark them as selectable.
            provinceInput.setFocusable(false);
            provinceInput.setFocusableInTouchMode(false);
            provinceInput.setOnClickListener(clickListener);
            cityInput.setFocusable(false);
            cityInput.setOnClickListener(clickListener);
            cityInput.setFocusableInTouchMode(false);

            provinceArrow.setVisibility(View.VISIBLE);
            cityArrow.setVisibility(View.VISIBLE);
        }
    }
}
