/*
 * Runs a membership card application form for one airline: it shows the airline's logo and name
 * and collects Chinese and romanized names, gender, ID number, mobile number and an SMS code. The
 * SMS button posts the mobile number. A successful reply stores a host and port and starts a
 * 60-second countdown, whose ticks arrive through timerHandler and relabel the button. Submission
 * checks the fields in a fixed order, then posts them together with that host and port, which stay
 * empty strings unless a code request succeeded or saved state supplied them. Typing a Chinese
 * name fills the matching English field with letters-only pinyin. On success a dialog offers
 * either returning home or copying the new card number, depending on login state.
 */
package com.ralrolio.lcgj.view.cz;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.CountDownThread;
import com.ralrolio.lcgj.utils.IdCardUtil;
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.utils.PinyinConverter;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AgreementActivity;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 申请会员卡
 */
public class ApplyCzCardActivity extends BaseActivity implements View.OnTouchListener{
    /**
     * Airline logo URL, display name and id, taken from the launching intent's extras or from
     * restored state; airId is sent with both requests.
     */
    private String airIcon;
    private String airName;
    private String airId;
    /**
     * Gender code sent as the named parameter. initViews resets it to the first entry of
     * AirlineTables.genderValues, and the radio group switches it between the first two entries.
     */
    private int gender = 2;
    private ImageView airLogo;
    private TextView airTypeText;

    private EditText lastNameInput;
    private EditText firstNameInput;
    private EditText lastNameEnInput;
    private EditText firstNameEnInput;
    private EditText licenseNoInput;
    private EditText mobileInput;
    private EditText verificationCodeInput;
    private TextView sendSmsButton;
    private TextView agreementView;
    private Button submitButton;
    private ScrollView scrollView;

    private RadioGroup genderGroup;
    private RadioButton radioMale;
    private RadioButton radioFemale;

    private PinyinConverter pinyinConverter;
    /**
     * Matches every character outside A to Z and a to z; the name watchers delete all such matches
     * from the converted text.
     */
    private static String NON_ALPHA_REGEX = "[^a-zA-Z]";

    private HttpClient httpClient;
    private InputMethodManager inputMethodManager;

    /**
     * Created whenever a countdown starts; the same key, the button id concatenated with the class
     * string, is used both to start and to cancel it.
     */
    private CountDownThread countDownManager;
    /**
     * 发送验证码返回的内容
     */
    public static String resultContent;
    /**
     * Static, so it outlives a single instance; 60000 means no countdown is running, and
     * timerHandler stores each tick here so a recreated activity can tell that one was in
     * progress.
     */
    public static long remainingMillis = 60*1000;

    /**
     * Host and port from a successful code request, saved across recreation and sent with
     * registration.
     */
    private String resultHost = "";;
    private String resultPort= "";;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored values are read before super.onCreate; when the intent carries extras, the
        // airline values from it replace the restored ones below.
        if (savedInstanceState != null) {
            airIcon = savedInstanceState.getString("airIcon");
            airId = savedInstanceState.getString("airId");
            airName = savedInstanceState.getString("airName");
            gender = savedInstanceState.getInt("gender");

            resultHost = savedInstanceState.getString("resultHost");
            resultPort = savedInstanceState.getString("resultPort");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_cz_card);
        httpClient = LCGJApplication.getInstance().getHttpClient();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            airIcon = bundle.getString("airIcon");
            airName = bundle.getString("airName");
            airId = bundle.getString("airId");
        }

        // Views are looked up before initHeader fills the logo, name and agreement text and before
        // the name watchers are attached.
        initTitleBar();
        initViews();
        initHeader();

        // The converter is created before the watchers are attached because every text change
        // calls it.
        pinyinConverter = new PinyinConverter();
        initTextWatchers();

        // Any value other than 60000 means an earlier instance was mid-countdown. For example,
        // after 15 ticks it holds 45000, so this instance starts a fresh 60-second timer with
        // 1-second ticks under the same key, and those ticks keep the button disabled.
        if (remainingMillis != (60*1000)) {
            countDownManager = CountDownThread.newInstance();
            countDownManager.startTimer(sendSmsButton.getId()+getClass().toString(), 60*1000, 1000, timerHandler);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Values are written after super has saved view state; an exception is printed instead of
        // being thrown.
        try {
            outState.putString("airIcon", airIcon);
            outState.putString("airId", airId);
            outState.putString("airName", airName);
            outState.putInt("gender", gender);

            outState.putString("resultHost", resultHost);
            outState.putString("resultPort", resultPort);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both request methods tag their calls with this activity, so this cancels whichever of
        // them is still pending.
        if (httpClient != null) {
            httpClient.cancelByTag(this);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the onPause call to report this screen's analytics session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // getCurrentFocus can be null when nothing has focus; the resulting exception is caught
        // and the keyboard is left as it is.
        try{
            inputMethodManager.hideSoftInputFromWindow(ApplyCzCardActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Binds every form view, sets the default gender and wires the gender group, key listeners and
     * click handlers; the touch listener on the scroll view hides the keyboard.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        airLogo = (ImageView)findViewById(R.id.air_logo);
        airTypeText = (TextView)findViewById(R.id.air_type);

        lastNameInput = (EditText)findViewById(R.id.lastName);
        firstNameInput = (EditText)findViewById(R.id.firstName);
        lastNameEnInput = (EditText)findViewById(R.id.lastNameEn);
        firstNameEnInput = (EditText)findViewById(R.id.firstNameEn);
        licenseNoInput = (EditText) findViewById(R.id.licenseNo);
        mobileInput = (EditText)findViewById(R.id.mobile);
        verificationCodeInput = (EditText)findViewById(R.id.verification_code);
        sendSmsButton = (TextView)findViewById(R.id.send_sms);
        agreementView = (TextView) findViewById(R.id.agreement);
        submitButton = (Button)findViewById(R.id.submit);

        genderGroup = (RadioGroup) findViewById(R.id.gender);
        radioMale = (RadioButton) findViewById(R.id.radioMale);
        radioFemale = (RadioButton) findViewById(R.id.radioFemale);

        // The default matches the male option; a checked id other than the two buttons leaves
        // gender unchanged.
        gender = AirlineTables.genderValues[0];
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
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

        mobileInput.setKeyListener(new InputKeyListener());
        verificationCodeInput.setKeyListener(new InputKeyListener());

        scrollView.setOnTouchListener(this);
        // The SMS, agreement and submit views share one listener that dispatches on view id.
        sendSmsButton.setOnClickListener(clickListener);
        agreementView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    /**
     * Shows the back icon, title, and right-hand icon and text; back and both right-hand views
     * feed clickListener, where the two right-hand views open the same bundled introduction page.
     */
    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        ImageView mBtnRight = (ImageView) findViewById(R.id.btn_right_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        TextView mBtnRightText = (TextView) findViewById(R.id.btn_right_text);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mBtnRight.setBackgroundResource(R.mipmap.logo24);
        mTitleCenter.setText(getResources().getString(R.string.my_apply_card));
        mBtnRightText.setText(getResources().getString(R.string.introduction));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRightText.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(clickListener);
        mBtnRight.setOnClickListener(clickListener);
        mBtnRightText.setOnClickListener(clickListener);
    }

    private void initHeader(){
        // The placeholder shows while the logo loads; centerCrop fills the view and crops the
        // image as needed.
        Glide.with(this)
                .load(airIcon)
                .centerCrop()
                .placeholder(R.mipmap.default_logo)
                .crossFade()
                .into(airLogo);
        airTypeText.setText(airName);

        String agreementText = getResources().getString(R.string.submit_application_agreement);

        // Colors characters 11 through 16 orange because the end index 17 is exclusive; the string
        // resource must be at least 17 characters long or setSpan throws
        // IndexOutOfBoundsException.
        SpannableStringBuilder style = new SpannableStringBuilder(agreementText);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_orange)),11
                ,17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementView.setText(style);
    }

    /**
     * 中文姓名转拼音,填入英文姓名
     */
    private void initTextWatchers() {
        lastNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,int befor,int count){
                // Each edit reconverts the whole Chinese field, so any manual edit to the English
                // last name is overwritten; stripping non-letters would turn converted text such
                // as "Li 1" into "Li".
                String pinYin = pinyinConverter.getPinyin(s.toString());
                Pattern p = Pattern.compile(NON_ALPHA_REGEX);
                String py =p.matcher(pinYin).replaceAll("").trim();
                lastNameEnInput.setText(py);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        firstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,int befor,int count){
                // Same conversion for the given name: each change rewrites the English first name
                // field entirely.
                String pinYin = pinyinConverter.getPinyin(s.toString());
                Pattern p = Pattern.compile(NON_ALPHA_REGEX);
                String py =p.matcher(pinYin).replaceAll("").trim();
                firstNameEnInput.setText(py);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Handles every click on the screen by view id; the send and submit paths stop at the first
     * failing check and show one toast.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
                case R.id.btn_right_img:
                case R.id.btn_right_text:
                    // Logs an analytics event, then opens the bundled introduction page in
                    // AgreementActivity.
                    MobclickAgent.onEvent(ApplyCzCardActivity.this,"012");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "file:///android_asset/club/club_mzjlb.html");
                    BaseActivity.showActivity(ApplyCzCardActivity.this, AgreementActivity.class, bundle);
                    break;
                case R.id.send_sms:
                    String airMobile = mobileInput.getText().toString();
                    // Only presence and a length of exactly 11 characters are checked here; for
                    // instance, a 10-character entry stops with the correct-phone toast.
                    if (StringUtils.isEmpty(airMobile)) {
                        ToastUtil.showToast(ApplyCzCardActivity.this, R.string.input_mobile);
                        return;
                    }
                    if (airMobile.length()!=11){
                        ToastUtil.showToast(ApplyCzCardActivity.this, R.string.input_correct_phone);
                        return;
                    }
                    // The button is disabled and greyed before the request so another tap cannot
                    // start a second one while it is pending; the callbacks restore the color and,
                    // on failure or a non-success code, clickability.
                    sendSmsButton.setClickable(false);
                    sendSmsButton.setTextColor(getResources().getColor(R.color.text_grey));
                    sendVerificationCode(airId, airMobile,"86");
                    break;
                case R.id.agreement:
                    Bundle bundle4 = new Bundle();
                    // The agreement text opens the bundled service agreement in the same viewer
                    // activity.
                    bundle4.putString("url", "file:///android_asset/service_agreement.html");
                    BaseActivity.showActivity(ApplyCzCardActivity.this, AgreementActivity.class, bundle4);
                    break;
                case R.id.submit:
                    String lastname = lastNameInput.getText().toString();
                    String firsname = firstNameInput.getText().toString();
                    String lastnameen = lastNameEnInput.getText().toString();
                    String firstnameen = firstNameEnInput.getText().toString();
                    String licenseNo = licenseNoInput.getText().toString();
                    String mobile = mobileInput.getText().toString();
                    String verificationCode = verificationCodeInput.getText().toString();

                    // Order of checks: both Chinese names, both English names and the ID for
                    // emptiness, then ID validity, then mobile and code for emptiness, then name
                    // characters, then mobile length. Only the first failure is reported.
                    if (StringUtils.isEmpty(lastname)) {
                        ToastUtil.showToast(ApplyCzCardActivity.this, R.string.input_lastName);
                        return;
                    }
                    if (StringUtils.isEmpty(firsname)) {
                        ToastUtil.showToast(ApplyCzCardActivity.this, R.string.input_firstName);
                        return;
                    }
                    if (StringUtils.isEmpty(lastnameen)) {
                        ToastUtil.showToast(ApplyCzCardActivity.this, R.string.please_lastName);
                        return;
                    }
                    if (StringUtils.isEmpty(firstnameen)) {
                        ToastUtil.showToast(ApplyCzCardActivity.this, R.string.please_firstName);
                        return;
                    }
                    if (StringUtils.isEmpty(licenseNo)) {
                        ToastUtil.showToast(ApplyCzCardActivity.this, R.string.input_idCard);
                        return;
                    }
                    IdCardUtil testId = new IdCardUtil();
                    // A 15-character ID is replaced by the helper's 18-character result when that
                    // result is non-empty, and that upgraded form is both validated and sent;
                    // otherwise the original text is validated as it is.
                    if (licenseNo.length() == 15) {
                        String to18 = testId.upgradeTo18Digits(19,licenseNo);
                        if (!StringUtils.isEmpty(to18)) {
                            licenseNo = to18;
                        }
                    }
                    if (!testId.isValid(licenseNo)){
                        ToastUtil.showToast(ApplyCzCardActivity.this,R.string.input_correct_idcard);
                        return;
                    }
                    if (StringUtils.isEmpty(mobile)) {
                        ToastUtil.showToast(ApplyCzCardActivity.this, R.string.input_phone_number);
                        return;
                    }
                    if (StringUtils.isEmpty(verificationCode)) {
                        ToastUtil.showToast(ApplyCzCardActivity.this, R.string.input_verification_code);
                        return;
                    }
                    // A name passes only if isChinese holds and it has neither illegal characters
                    // nor spaces; anything else shows the matching name error.
                    if (!(StringUtils.isChinese(lastname) && !StringUtils.hasIllegalChar(lastname) && !StringUtils.containsSpace
                            (lastname))) {
                        ToastUtil.showToast(ApplyCzCardActivity.this, R.string.lastName_error);
                        return;
                    }
                    if (!(StringUtils.isChinese(firsname) && !StringUtils.hasIllegalChar(firsname) && !StringUtils.containsSpace
                            (firsname))) {
                        ToastUtil.showToast(ApplyCzCardActivity.this, R.string.firstName_error);
                        return;
                    }

                    // Mobile length is checked again here because the field may have been edited
                    // after the code was sent.
                    if (mobile.length()!=11){
                        ToastUtil.showToast(ApplyCzCardActivity.this,R.string.input_correct_phone);
                        return;
                    }

                    // The account id is sent only for a logged-in account of type 1; otherwise an
                    // empty string goes out.
                    String aid = "";
                    LCGJApplication lcgj = (LCGJApplication)ApplyCzCardActivity.this.getApplication();
                    if(lcgj!=null&&lcgj.isLogin()&&"1".equals(lcgj.getAccountType())){
                       aid = lcgj.getAid();
                    }
                    // The loading indicator is dismissed in both registration callbacks.
                    showLoading();
                    // Channel is fixed to 1, and the host and port from the code request go along
                    // with the form.
                    registerCard(mobile,verificationCode,lastname,firsname,lastnameen,
                            firstnameen,gender,licenseNo,"1",airId,aid,resultHost,resultPort);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives countdown ticks: what 1 carries the remaining milliseconds as a Long, and what -1
     * marks the end. For example, 45000 is stored in remainingMillis and shown as 45 through the
     * once_again_to_get format; integer division also turns 45999 into 45.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    long second = (Long) msg.obj;
                    String text = String.format(getString(R.string.once_again_to_get), "" + second / 1000);
                    remainingMillis = second;
                    sendSmsButton.setText(text);
                    sendSmsButton.setClickable(false);
                    break;
                case -1:
                    // Resetting to 60000 tells the next onCreate that no countdown is running, and
                    // the button becomes clickable and orange again.
                    remainingMillis = 60*1000;
                    sendSmsButton.setClickable(true);
                    sendSmsButton.setTextColor(getResources().getColor(R.color.text_orange));
                    sendSmsButton.setText(getResources().getString(R.string.get_verification_code));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returning true consumes the touch, so a touch that actually hides the keyboard is not passed
     * on to the scroll view; with no focused view the exception is caught and false lets the touch
     * through.
     */
    public boolean onTouch(View v, MotionEvent event) {
        boolean isHide = false;
        try { //隐藏键盘
            isHide =inputMethodManager.hideSoftInputFromWindow(ApplyCzCardActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }catch (Exception e){
            e.printStackTrace();
        }
        return isHide;
    }
    /**
     * Posts the airline id, mobile number and country code; the reply's host and port are needed
     * later by registerCard.
     */
    private void sendVerificationCode(String airId,String airMobile,String countryCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("airId", airId);
        params.put("airMobile", airMobile);
        params.put("countryCode", countryCode);
        ((FormPost) httpClient.newFormPost().url("http://api.example/accountAirCompany/006.lcgj"))
                .setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolAirVid>() {
            @Override
            public void onSuccess(int statusCode,ProtocolAirVid response1) {
                // The server message is toasted for any non-null reply. Only result code 1 keeps
                // the reply fields and starts the 60-second countdown; other codes re-enable the
                // button.
                if (response1 != null) {
                    ToastUtil.showToast(ApplyCzCardActivity.this,response1.getResultMsg());
                    if (response1.getResultCode().equals("1")) {
                        resultContent = response1.getResultContent();
                        resultHost = response1.getResultHost();
                        resultPort = response1.getResultPort();
                        countDownManager = CountDownThread.newInstance();
                        countDownManager.startTimer(sendSmsButton.getId()+ApplyCzCardActivity.this.getClass().toString(), 60*1000, 1000, timerHandler);
                    } else {
                        sendSmsButton.setClickable(true);
                    }
                }
                // The orange color is restored on every success callback, including a null reply.
                sendSmsButton.setTextColor(getResources().getColor(R.color.text_orange));
            }

            @Override
             public void onFailure(int statusCode, String errorMsg) {
                sendSmsButton.setClickable(true);
                sendSmsButton.setTextColor(getResources().getColor(R.color.text_orange));
                // Only the three known error keys produce a toast; any other key, or null, shows
                // nothing.
                String errormsg = ErrorMessages.getErrorMessage(statusCode, errorMsg);
                if(errormsg!=null){
                    if(errormsg.equals("generic_error")){
                        ToastUtil.showToast(ApplyCzCardActivity.this ,R.string.network_error);
                    }
                    if(errormsg.equals("no_internet")){
                        ToastUtil.showToast(ApplyCzCardActivity.this ,R.string.unnetwork_connection);
                    }
                    if(errormsg.equals("generic_server_down")){
                        ToastUtil.showToast(ApplyCzCardActivity.this , R.string.network_slow);
                    }
                }
            }
        });
    }

    /**
     * Sends the full form; named carries the gender code as a string, and homeCountryCode is
     * fixed.
     */
    private void registerCard(String airMobile,String mobileCode,String lastName,String firstName,
                                     String lastNameEn,String firstNameEn,int named,String idCard,
                                     String channel,String airId ,String aid,String host,String port){

        Map<String, String> params = new HashMap<String, String>();
        params.put("airMobile", airMobile);
        params.put("mobileCode", mobileCode);
        params.put("lastName", lastName);
        params.put("firstName", firstName);
        params.put("lastNameEn", lastNameEn);
        params.put("firstNameEn", firstNameEn);
        params.put("named", String.valueOf(named));
        params.put("idCard", idCard);
        params.put("channel", channel);
        params.put("airId", airId);
        params.put("aid", aid);
        params.put("host", host);
        params.put("port", port);
        params.put("homeCountryCode","86");
        ((FormPost) httpClient.newFormPost().url("https://api.example/accountAirCompany/007.lcgj"))
                .setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolRegisterCard>() {
            @Override
            public void onSuccess(int statusCode, final ProtocolRegisterCard response) {
                dismissLoading();
                if (response!=null){
                    // On result code 1 the countdown is cancelled under the key it was started
                    // with. The dialog then depends on login: a logged-in account of type 1 gets a
                    // return-home choice, and anyone else gets the new card number to copy.
                    if (response.getResultCode().equals("1")){
                        if (countDownManager != null) {
                            countDownManager.cancel(sendSmsButton.getId()+ApplyCzCardActivity.this.getClass().toString());
                        }
                        LCGJApplication app = (LCGJApplication) getApplication();
                        if(app!=null&&app.isLogin()&&"1".equals(app.getAccountType())){
                            final Resources resources = ApplyCzCardActivity.this.getResources();
                            ConfirmDialog cd = new ConfirmDialog(ApplyCzCardActivity.this, resources.getString(R.string.warm_prompt)
                                    ,resources.getString(R.string.register_success_home_check_card_details),resources.getString(R.string.close)
                                    ,resources.getString(R.string.return_home));
                            cd.setClickListener(new ConfirmDialog.ButtonClickListener() {

                                @Override
                                public void onButtonClick(int position) {
                                    // Position 1 just exits; any other position finishes all
                                    // activities, brings the home screen back and posts
                                    // CardEvent(0).
                                    if(position==1){
                                        exit();
                                    }else{
                                        finishAllActivity();
                                        ActivityTracker.getInstance().getHomeActivity().backToHome();
                                        EventBus.getDefault().post(new CardEvent(0));
                                    }

                                }
                            });

                            cd.show();
                        }else {
                            Resources resources = ApplyCzCardActivity.this.getResources();
                            // The airline name and the card number from the reply fill the two
                            // format arguments of the success text.
                            String sFinalAge = String.format(resources.getString(R.string.register_success_copy_card),
                                    resources.getString(R.string.airline_cz),response.getAirNo());
                            ConfirmDialog cd = new ConfirmDialog(ApplyCzCardActivity.this, resources.getString(R.string.warm_prompt)
                                    ,sFinalAge,resources.getString(R.string.close)
                                    ,resources.getString(R.string.copy_card));
                            cd.setClickListener(new ConfirmDialog.ButtonClickListener() {

                                @Override
                                public void onButtonClick(int position) {
                                    // Either button exits; any position other than 1 first copies
                                    // the card number to the clipboard.
                                    if(position==1){
                                        exit();
                                    }else{
                                        copyToClipboard(response.getAirNo());
                                        exit();
                                    }

                                }
                            });
                            cd.show();
                        }
                    }else{
                        // A result code other than 1 only shows the server message and leaves the
                        // form filled in for another try.
                        ToastUtil.showToast(ApplyCzCardActivity.this,response.getResultMsg());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                dismissLoading();
                // Re-enables the SMS button and maps the failure to a toast the same way the code
                // request does.
                sendSmsButton.setClickable(true);
                String errormsg = ErrorMessages.getErrorMessage(statusCode, errorMsg);
                if (errormsg.equals("generic_error")) {
                    ToastUtil.showToast(ApplyCzCardActivity.this,R.string.network_error);
                }
                if (errormsg.equals("no_internet")) {
                    ToastUtil.showToast(ApplyCzCardActivity.this,R.string.unnetwork_connection);
                }
                if (errormsg.equals("generic_server_down")) {
                    ToastUtil.showToast(ApplyCzCardActivity.this,R.string.network_slow);
                }
            }
        });
    }
    @SuppressLint("NewApi")
    private void copyToClipboard(String content) {
        // Replaces the primary clip with an unlabelled plain-text clip holding the card number.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
    }
}
