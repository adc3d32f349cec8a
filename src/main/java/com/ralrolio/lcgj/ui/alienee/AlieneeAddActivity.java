/*
 * Collects a new beneficiary's details on a form and sends them to the server through ApiService
 * on a background thread. onCreate binds the views and seeds the date picker with today's month
 * and day thirty years back. It also schedules an instructions popup that is shown at most once
 * per stored day key. Watchers keep the confirm button clickable only while six required fields
 * are non-empty, and they fill the Latin name fields from the pinyin of the Chinese ones.
 * Pick-list fields show display text in their EditText and keep a separate code in a field, and
 * the code is what gets submitted. The worker thread hands its outcome to a main-thread Handler,
 * which maps result codes to toasts and, on success, sets result code 6 and exits.
 */
package com.ralrolio.lcgj.ui.alienee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.util.DateUtils;
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.utils.PinyinConverter;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.Alienee.AddAlienee;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.personinfo.NationListAlphaActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 添加受益人
 * 
 */
public class AlieneeAddActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Made visible only after a tier is picked from the dialog; clicking it clears both the tier
     * text and primaryTierCode, so the two never disagree.
     */
    private ImageView clearButton;// 会员级别清空
    /**
     * Both Chinese-name watchers use this to strip every character outside a-z and A-Z from the
     * pinyin before copying it into a Latin name field.
     */
    private static String NON_LETTER_PATTERN = "[^a-zA-Z]"; // 匹配非字母
    /**
     * These *Text fields are snapshots taken only when confirm is clicked and are read only within
     * that click.
     */
    private String lastNameText;
    private String firstNameText;
    private String genderText;
    private String birthDateText;
    private String credentialTypeText;
    private String credentialNumberText;
    /**
     * Set only by dateSetListener, in the parameter format, in the same step that fills the
     * visible birth date; it stays null until a date is picked.
     */
    private String birthDateCode;

    private RelativeLayout rootLayout;
    private ImageView returnButton;
    private ScrollView scrollView;
    private LoadingDialog loadingDialog;
    private TextView instructionsText;
    private EditText lastNameInput;
    private EditText firstNameInput;
    private EditText cnLastNameInput;
    private EditText cnFirstNameInput;
    private EditText spLastNameInput;
    private EditText spFirstNameInput;
    private EditText memberNumberInput;
    private EditText primaryTierInput;
    private EditText genderInput;
    private EditText birthDateInput;
    private EditText nationalityInput;
    private EditText credentialTypeInput;
    private EditText credentialNumberInput;
    private Button confirmButton;

    private InputMethodManager inputMethodManager;

    /**
     * All four codes start empty and are submitted as they are if the user never picks;
     * nationality and tier are not required by the confirm checks, so empty codes can be sent for
     * them.
     */
    private String genderCode = ""; // 性别代码
    private String credentialTypeCode = ""; // 证件类型代码
    private String nationalityCode = ""; // 国籍代码
    private String primaryTierCode = ""; // 会员卡级别代码

    // popupWindow相关
    private PopupWindow instructionsPopup; // 提示语窗口
    /**
     * Must exist before initInstructionsPopup runs, because that method attaches it; onCreate
     * calls the two in that order.
     */
    private PopupWindow.OnDismissListener popupDismissListener;

    // 生日相关
    private int birthYear;
    /**
     * Month is kept 1-based here; it is converted to 0-based for DatePickerDialog and back in
     * onDateSet.
     */
    private int birthMonth;
    private int birthDay;
    Calendar calendar;
    /**
     * If the application returns null here, confirm shows an error toast instead of submitting.
     */
    UserinfoBean.UserinfoResult userInfo;
    PinyinConverter pinyinConverter;

    private SharedPreferences preferences;

    private ApiService apiService = null;
    /**
     * Written by the worker thread in submitAlienee and read by the Handler after the message
     * arrives; it is only reassigned when the call returns without throwing.
     */
    private AddAlienee addResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alienee_add);
        // Held for onTouch, which hides the keyboard when the scroll view is touched.
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // 默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        bindViews();
        // 初始化日历对象
        calendar = Calendar.getInstance();
        // For example, if today's Calendar month index is 2 and the day is 15, the fields become
        // year minus 30, month 3 and day 15.
        birthYear = calendar.get(Calendar.YEAR) - 30;// 生日默认显示30年前
        birthMonth = calendar.get(Calendar.MONTH) + 1;
        birthDay = calendar.get(Calendar.DATE);

        // Order matters: the dismiss listener is built first so the popup can take it, and
        // showFirstUseHint needs both the popup and the birth fields set above.
        initPopupDismissListener();
        initInstructionsPopup();
        showFirstUseHint();

        // 从 Application 获取用户信息
        userInfo = ((ZYHApplication)getApplication()).getUserInfo();
        pinyinConverter = new PinyinConverter();
        // Runs after pinyinConverter is created, because the watchers call it on every keystroke.
        bindNameWatchers();
        apiService = new ApiService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onStop call so ActivityTracker sees both ends of this screen's visible
        // period.
        ActivityTracker.onActivityResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.onActivityStop(this);
    }

    /**
     * 绑定相关事件
     */
    private void bindViews() {
        clearButton = (ImageView)findViewById(R.id.alienee_add_PrimaryTierName_clear);
        rootLayout = (RelativeLayout)findViewById(R.id.alienee_add_rl);
        scrollView = (ScrollView)findViewById(R.id.alienee_add_scrollView);
        returnButton = (ImageView)findViewById(R.id.alienee_add_return);
        instructionsText = (TextView)findViewById(R.id.alienee_add_instructions);
        lastNameInput = (EditText)findViewById(R.id.alienee_add_LastName);
        firstNameInput = (EditText)findViewById(R.id.alienee_add_FirstName);
        cnLastNameInput = (EditText)findViewById(R.id.alienee_add_CNLastName);
        cnFirstNameInput = (EditText)findViewById(R.id.alienee_add_CNFirstName);
        spLastNameInput = (EditText)findViewById(R.id.alienee_add_SPLastName);
        spFirstNameInput = (EditText)findViewById(R.id.alienee_add_SPFirstName);
        memberNumberInput = (EditText)findViewById(R.id.alienee_add_MemberNumber);
        primaryTierInput = (EditText)findViewById(R.id.alienee_add_PrimaryTierName);
        genderInput = (EditText)findViewById(R.id.alienee_add_Gender);
        birthDateInput = (EditText)findViewById(R.id.alienee_add_DateofBirth);
        nationalityInput = (EditText)findViewById(R.id.alienee_add_Nationality);
        credentialTypeInput = (EditText)findViewById(R.id.alienee_add_CredentialType);
        credentialNumberInput = (EditText)findViewById(R.id.alienee_add_CredentialNumber);
        confirmButton = (Button)findViewById(R.id.alienee_add_ConfirmAdd);

        // Every view registered here is handled by a case in onClick, keyed by its view id.
        clearButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        instructionsText.setOnClickListener(this);
        primaryTierInput.setOnClickListener(this);
        genderInput.setOnClickListener(this);
        birthDateInput.setOnClickListener(this);
        nationalityInput.setOnClickListener(this);
        credentialTypeInput.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Confirm starts unclickable; only ConfirmButtonWatcher makes it clickable, once all six
        // watched fields have text.
        confirmButton.setClickable(false);
        // Touches on the scroll view go to onTouch, which hides the keyboard.
        scrollView.setOnTouchListener(this); // 点击空白区域隐藏输入法

        memberNumberInput.setKeyListener(new InputKeyListener());

        // 文本框文字变化监听
        lastNameInput.addTextChangedListener(new ConfirmButtonWatcher());
        // Each of the six required fields gets its own watcher, and any change rechecks all six;
        // nationality, tier and the Chinese names are not watched.
        firstNameInput.addTextChangedListener(new ConfirmButtonWatcher());
        genderInput.addTextChangedListener(new ConfirmButtonWatcher());
        birthDateInput.addTextChangedListener(new ConfirmButtonWatcher());
        credentialTypeInput.addTextChangedListener(new ConfirmButtonWatcher());
        credentialNumberInput.addTextChangedListener(new ConfirmButtonWatcher());
    }

    private void showFirstUseHint() {
          // The hint key is built from the birth fields while they still hold onCreate's default
          // date, so this must run before any date is picked.
          preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // 读取上次显示说明的日期
        String udate = preferences.getString("UserInstructions", "1");

          // 用日期判断今天是否已显示过说明
           String nowDate = "" + birthYear + birthMonth + birthDay;

          // The default "1" never equals a built key, so the first run always shows the hint;
          // afterwards the hint appears only when the stored key differs from today's.
          if (!nowDate.equals(udate)) {

           // 延迟显示popupWindow
           popupHandler.sendEmptyMessageDelayed(0, 1000L);

           // 记录本次显示的日期
           preferences.edit().putString("UserInstructions", nowDate).commit();
          }

    }

    /**
     * 绑定中文姓名监听
     */
    private void bindNameWatchers() {
        // Every change to the Chinese surname overwrites the Latin surname, so edits made by hand
        // in the Latin field are replaced on the next change here.
        cnLastNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /*
                 * 获得姓（中文姓名）的汉字拼音，填入英文姓
                 */
                String pinYin = pinyinConverter.getPinyin(s.toString());

                // 去掉字符串中的非字母字符
                Pattern p = Pattern.compile(NON_LETTER_PATTERN);
                // For example, if the converter returned "li 1", the pattern removes the space and
                // the digit, leaving "li".
                pinYin = p.matcher(pinYin).replaceAll("").trim();

                // Setting the text also fires that field's ConfirmButtonWatcher, so typing a
                // Chinese name can make confirm clickable.
                lastNameInput.setText(pinYin);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cnFirstNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /*
                 * 获得名（中文姓名）的汉字拼音，填入英文名
                 */
                String pinYin = pinyinConverter.getPinyin(s.toString());

                // 去掉字符串中的非字母字符
                Pattern p = Pattern.compile(NON_LETTER_PATTERN);
                pinYin = p.matcher(pinYin).replaceAll("").trim();

                firstNameInput.setText(pinYin);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 点击空白区域隐藏输入法
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true only when the keyboard was actually hidden; false lets the scroll view
        // handle the touch as usual.
        boolean b = false;

        // If no view has focus, getCurrentFocus returns null; the exception is caught and printed,
        // and b stays false.
        try {
            b = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return b;
    }

    @Override
    public void onClick(View v) {
        // Only the nationality case uses this intent.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.alienee_add_return:
                exit();
                break;
            case R.id.alienee_add_instructions:
                // The same view both opens and closes the popup.
                if (instructionsPopup.isShowing()) {
                    instructionsPopup.dismiss();
                } else {
                    instructionsPopup.showAsDropDown(rootLayout);

                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    Window w = getWindow();

                    // 窗口背景透明度渐变
                    boolean b = true;
                    float f = 1.0f;
                    // Lowers the window alpha by 0.01 per pass inside this one call, about sixty
                    // passes, and stops just below 0.4; popupDismissListener later puts it back to
                    // 1.
                    while (b) {
                        f = f - 0.01f;
                        lp.alpha = f;
                        w.setAttributes(lp);
                        // 渐变目的地为0.4
                        if (f < 0.4) {
                            b = false;
                        }
                    }
                }
                break;
            case R.id.alienee_add_PrimaryTierName:
                // The tapped index picks from both AppConfig arrays, so primaryTierNames and
                // primaryTierCodes must stay the same length and order.
                new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_menu_generic).setTitle("\u4f1a\u5458\u5361\u7ea7\u522b\u9009\u62e9").setItems(AppConfig.primaryTierNames, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        primaryTierInput.setText(AppConfig.primaryTierNames[which]);
                        primaryTierCode = AppConfig.primaryTierCodes[which];
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }).show();
                break;
            case R.id.alienee_add_PrimaryTierName_clear:
                clearButton.setVisibility(View.INVISIBLE);
                primaryTierInput.setText("");
                primaryTierCode = "";
                break;
            case R.id.alienee_add_Gender:
                // Uses the same parallel-array rule: GENDER_NAMES and GENDER_CODES are indexed
                // together.
                new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_menu_generic).setTitle("\u6027\u522b\u9009\u62e9").setItems(AppConfig.GENDER_NAMES, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        genderInput.setText(AppConfig.GENDER_NAMES[which]);
                        genderCode = AppConfig.GENDER_CODES[which];
                    }
                }).show();
                break;
            case R.id.alienee_add_DateofBirth:
                // 日期选择器，传入当前选择的年月日
                new DatePickerDialog(this, dateSetListener, birthYear, birthMonth - 1, birthDay).show();
                break;
            case R.id.alienee_add_Nationality:
                intent.setClass(AlieneeAddActivity.this, NationListAlphaActivity.class);
                // The "db" extra tells NationListAlphaActivity which screen opened it; the result
                // comes back in onActivityResult.
                intent.putExtra("db", "AlieneeAddActivity");
                startActivityForResult(intent, 1);
                break;
            case R.id.alienee_add_CredentialType:
                // CERTIFICATE_TYPE_NAMES and CERTIFICATE_TYPE_CODES are indexed together, like the
                // other pick lists.
                new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_menu_generic).setTitle("\u8bc1\u4ef6\u7c7b\u578b").setItems(AppConfig.CERTIFICATE_TYPE_NAMES, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        credentialTypeInput.setText(AppConfig.CERTIFICATE_TYPE_NAMES[which]);
                        credentialTypeCode = AppConfig.CERTIFICATE_TYPE_CODES[which];
                    }
                }).show();
                break;
            case R.id.alienee_add_ConfirmAdd:
                // Snapshots the six required fields; they are checked again here even though the
                // button should only be clickable when all six are filled.
                lastNameText = lastNameInput.getText().toString();
                firstNameText = firstNameInput.getText().toString();
                genderText = genderInput.getText().toString();
                birthDateText = birthDateInput.getText().toString();
                credentialTypeText = credentialTypeInput.getText().toString();
                credentialNumberText = credentialNumberInput.getText().toString();
                // The Chinese names are not in this emptiness check; whether they may be empty is
                // decided by StringUtils.isValidChineseName below.
                if (StringUtils.isEmpty(lastNameText) || StringUtils.isEmpty(firstNameText) || StringUtils.isEmpty(genderText) || StringUtils.isEmpty(birthDateText) || StringUtils.isEmpty(credentialTypeText) || StringUtils.isEmpty(credentialNumberText)) {
                    ToastUtil.showToast(AlieneeAddActivity.this, "\u5fc5\u586b\u9879\u4e0d\u80fd\u4e3a\u7a7a");
                } else if (!StringUtils.isValidChineseName(cnLastNameInput.getText().toString())) {
                    ToastUtil.showToast(AlieneeAddActivity.this, R.string.toast_register_error_CNFirstName);
                } else if (!StringUtils.isValidChineseName(cnFirstNameInput.getText().toString())) {
                    ToastUtil.showToast(AlieneeAddActivity.this, R.string.toast_register_error_CNLastName);
                } else {
                    if (null != userInfo) {
                        // Sends codes, not display text, for tier, gender, birth date, nationality
                        // and credential type; the tier parameter receives primaryTierCode, and
                        // the parameter after it receives an empty string.
                        submitAlienee(AlieneeAddActivity.this, userInfo.getCRMMemberId(), userInfo.getCardNum(), lastNameText, firstNameText, cnLastNameInput.getText().toString(), cnFirstNameInput.getText().toString(), spLastNameInput.getText().toString(), spFirstNameInput.getText().toString(), memberNumberInput.getText().toString(), primaryTierCode, "", genderCode, birthDateCode, nationalityCode, credentialTypeCode, credentialNumberText, "01");
                        // The analytics event is recorded as soon as submission starts, before any
                        // result is known.
                        MobclickAgent.onEvent(this, "bc004");
                    } else { // 用户信息不存在
                        ToastUtil.showToast(AlieneeAddActivity.this, "\u6570\u636e\u6709\u8bef,\u8bf7\u91cd\u65b0\u767b\u5f55");
                    }

                }
                break;
        }
    }

    /**
     * 提交受益人信息
     */
    private void submitAlienee(final Context context, final String CRMMemberId, final String MemberNumber, final String LastName, final String FirstName, final String CNLastName, final String CNFirstName, final String SPLastName, final String SPFirstName, final String AlieneeMemberNumber, final String AlieneePrimaryTierName, final String MM, final String Gender, final String DateofBirth, final String Nationality, final String CredentialType, final String CredentialNumber, final String CredentialExteralId) {
        // loadingDialog also acts as a guard: while it is non-null, repeated confirm clicks start
        // no new request, and only dismissLoading sets it back to null.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this, "\u6dfb\u52a0\u4e2d...");
            loadingDialog.init();
            loadingDialog.setOnKeyListener(new BackKeyListener());
            loadingDialog.show();

            // Created on the main thread, so handleMessage, and with it every toast and exit in
            // handleAddResult, runs on the UI thread.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            // A successful call that returned null is mapped to "202", which falls
                            // through to the generic failure toast.
                            if (null != addResult) {
                                handleAddResult(addResult.getType());
                            } else {
                                handleAddResult("202");
                            }
                            break;
                        // Any other exception from the call becomes "102", the network-error
                        // toast.
                        case -1:
                            handleAddResult("102");
                            break;
                        // An exception whose message is exactly "shutdown" becomes "-2", which
                        // handleAddResult ignores without a toast.
                        case -2:
                            handleAddResult("-2");
                            break;
                    }
                }
            };

            new Thread() {
                public void run() {
                    Message msg = new Message();
                    try {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("CRMMemberId", CRMMemberId);
                        params.put("MemberNumber", MemberNumber);
                        params.put("LastName", LastName);
                        params.put("FirstName", FirstName);
                        params.put("CNLastName", CNLastName);
                        params.put("CNFirstName", CNFirstName);
                        params.put("SPLastName", SPLastName);
                        params.put("SPFirstName", SPFirstName);
                        params.put("AlieneeMemberNumber", AlieneeMemberNumber);
                        params.put("AlieneePrimaryTierName", AlieneePrimaryTierName);
                        params.put("MM", MM);
                        params.put("Gender", Gender);
                        params.put("DateofBirth", DateofBirth);
                        params.put("Nationality", Nationality);
                        params.put("CredentialType", CredentialType);
                        params.put("CredentialNumber", CredentialNumber);
                        params.put("CredentialExteralId", CredentialExteralId);

                        // The blocking network call stays off the UI thread; its result is handed
                        // over through addResult, not through the message.
                        addResult = apiService.addAlienee(context, params);
                        msg.what = 1;
                    }
                    catch (Exception e) {

                        String errMessage = e.getMessage();
                        // The null check comes first because getMessage may return null, and the
                        // comparison is exact and case-sensitive.
                        if (null != errMessage && errMessage.equals("shutdown")) {
                            msg.what = -2;
                        } else {
                            msg.what = -1;
                        }

                        e.printStackTrace();
                    }
                    // Sent on both paths, so the Handler always receives one message per request
                    // and the loading dialog is always dismissed.
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * 处理添加结果
     */
    private void handleAddResult(String msg) {
        // Runs before any branch, so every outcome, including the silent "-2", closes the loading
        // dialog and re-enables submission.
        dismissLoading();

        // "50010" is the success code; the other codes with a comment are server errors that each
        // have their own message.
        if (msg.equals("102")) {
            ToastUtil.showToast(this, R.string.toast_error_web);
        } else if (msg.equals("50010")) {
            List<AddAlienee.AddQueryResult> list = addResult.getResult();
            if (list.size() > 0) {
                AddAlienee.AddQueryResult result = list.get(0);

            }
            ToastUtil.showToast(this, R.string.toast_add_success);

            Intent intent = new Intent();

            // Result code 6 lets the calling screen recognise a successful add; exit() then closes
            // this screen.
            setResult(6, intent);
            exit();

        } else if (msg.equals("500102")) {//500102 输入信息有误 
            ToastUtil.showToast(AlieneeAddActivity.this, R.string.toast_lnput_message_error);
        } else if (msg.equals("500104")) {//500104 没有权限操作此功能
            ToastUtil.showToast(AlieneeAddActivity.this, R.string.toast_alienee_noRightToDoThis); 
        } else if (msg.equals("500106")) {//500106 主卡不存在
            ToastUtil.showToast(AlieneeAddActivity.this, R.string.toast_alienee_MasterCardNotExist); 
        } else if (msg.equals("500109")) {//500109 受益人记录已存在
            ToastUtil.showToast(AlieneeAddActivity.this, R.string.toast_alienee_exist); 
        } else if (msg.equals("500110")) {//500110 不具备奖励资格
            ToastUtil.showToast(AlieneeAddActivity.this, R.string.toast_alienee_NoThaveAwardingQualifications); 
        } else if (msg.equals("5001-1")) {//5001-1 系统异常
            ToastUtil.showToast(AlieneeAddActivity.this, R.string.toast_systemException); 
        } else if (msg.equals("500105")) {//500105 添加失败!受益人记录已达上限
            ToastUtil.showToast(AlieneeAddActivity.this, R.string.toast_alienee_numberCeiling); 
        } else if(msg.equals("-2")){
            // 连接已关闭，不提示
        } else {// 添加失败!
            ToastUtil.showToast(AlieneeAddActivity.this, R.string.toast_alienee_addFailure); 
        }
    }

    private void dismissLoading() {
        // loadingDialog is cleared only when it is dismissed here, and only while the activity is
        // not finishing.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            if (this != null && !this.isFinishing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, and request code 1 from the nationality picker is the
        // only activity launched here, so RESULT_OK always comes from it.
        switch (resultCode) {
            case Activity.RESULT_OK:
            	// 显示国籍名，保存国籍代码
                nationalityInput.setText(data.getStringExtra("countryname"));
                nationalityCode = data.getStringExtra("countryinfo");
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化填写说明Popup
     */
    @SuppressWarnings("deprecation")
    private void initInstructionsPopup() {
        // 新建总布局
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The popup content is built in code: one LinearLayout holding a single TextView with the
        // instructions string.
        LinearLayout layout = new LinearLayout(this);

        // 设置总布局
        layout.setLayoutParams(ll);
        layout.setBackgroundResource(R.drawable.bg_popupwindow);

        // 说明文字
        final TextView text = new TextView(this);
        String str = getResources().getString(R.string.assignee_instructions);
        text.setText(str);
        text.setTextSize(17);

        layout.addView(text, ll);

        // 说明浮窗
        instructionsPopup = new PopupWindow(layout);
        instructionsPopup.setOnDismissListener(popupDismissListener);
        // Focusable together with outside touch and a background drawable lets a tap outside close
        // the popup, and the dismiss listener then restores the window alpha.
        instructionsPopup.setFocusable(true);
        instructionsPopup.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        instructionsPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        instructionsPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.transparent_bj));
        instructionsPopup.setOutsideTouchable(true);
    }

    /**
     * 初始化消失监听
     */
    @SuppressWarnings("deprecation")
    private void initPopupDismissListener() {
        // Undoes the dimming applied when the popup opens by putting the window alpha back to 1.
        popupDismissListener = new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        };
    }

    // 延迟显示说明
    private Handler popupHandler = new Handler() {
        // Receives only the delayed message from showFirstUseHint and repeats the toggle-and-dim
        // steps of the instructions click.
        public void handleMessage(Message msg) {
            if (instructionsPopup.isShowing()) {
                instructionsPopup.dismiss();
            } else {
                // Any exception from showing the popup or dimming the window is caught and
                // printed, so the delayed hint cannot end the screen.
                try {
                	instructionsPopup.showAsDropDown(rootLayout);

                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    Window w = getWindow();

                    // 窗口背景透明度渐变
                    boolean b = true;
                    float f = 1.0f;
                    while (b) {
                        f = f - 0.01f;
                        lp.alpha = f;
                        w.setAttributes(lp);
                        // 渐变目的地为0.4
                        if (f < 0.4) {
                            b = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // 选择生日
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            birthYear = year;
            // Converts the picker's 0-based month back to the 1-based form kept in birthMonth.
            birthMonth = monthOfYear + 1;
            birthDay = dayOfMonth;
            // Two formats come from one date: formatDate from the utils package gives the visible
            // text, and formatParamDate from the imported util package gives the value sent to the
            // server.
            String date = com.ralrolio.lcgj.utils.DateUtils.formatDate(birthYear, birthMonth, birthDay); // 显示的格式
            birthDateCode = DateUtils.formatParamDate(birthYear, birthMonth, birthDay); // 传值的格式
            // Setting the text fires the birth date's ConfirmButtonWatcher, which rechecks whether
            // confirm can be clicked.
            birthDateInput.setText(date);
        }
    };

    /**
     * One instance is attached to each of the six required fields, and each one rechecks all six
     * fields, not only the one that changed.
     */
    class ConfirmButtonWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button's state is rebuilt from scratch on every keystroke, so clearing any one
            // of the six fields turns confirm off at once.
            if (!StringUtils.isEmpty(lastNameInput.getText().toString()) && !StringUtils.isEmpty(firstNameInput.getText().toString()) && !StringUtils.isEmpty(genderInput.getText().toString()) && !StringUtils.isEmpty(birthDateInput.getText().toString()) && !StringUtils.isEmpty(credentialTypeInput.getText().toString()) && !StringUtils.isEmpty(credentialNumberInput.getText().toString())) {
                confirmButton.setBackgroundResource(R.drawable.confirm_btn);
                confirmButton.setShadowLayer(3f, 1f, 1f, Color.parseColor("#000000"));
                confirmButton.setTextColor(getResources().getColor(R.color.text_color));
                // Clickability changes together with the background, shadow and text colour, so
                // the look always matches whether a click does anything.
                confirmButton.setClickable(true);
            } else {
                confirmButton.setBackgroundResource(R.drawable.confirm_disable);
                confirmButton.setClickable(false);
                confirmButton.setShadowLayer(0f, 0f, 0f, Color.parseColor("#000000"));
                confirmButton.setTextColor(getResources().getColor(R.color.gray_color3));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
