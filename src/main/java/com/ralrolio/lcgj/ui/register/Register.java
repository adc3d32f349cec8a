/*
 * A registration screen: the user fills in a personal profile, requests an SMS verification code,
 * and submits both to the server. The shared click listener sends each control to its handler, and
 * the submit branch validates the fields in a fixed order before it calls submitRegister.
 * submitRegister runs the network call on a new thread. Its outcome comes back through
 * registerHandler on the main thread, which routes it to handleRegisterResult. On success,
 * saveLoginState fills the LoginState singleton and the application's user info, then shows a
 * dialog that opens PersonInfoActivity. The code-sending countdown keeps its remaining time in
 * static fields, so a newly created instance of the screen can resume it through resumeCountdown.
 */
package com.ralrolio.lcgj.ui.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.PinyinConverter;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.RegisterBean;
import com.ralrolio.lcgj.net.bean.SendValidateCode;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.service.PushDemoReceiver;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ConfirmDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.personinfo.PersonInfoActivity;
import com.ralrolio.lcgj.ui.security.CountdownTimer;
import com.ralrolio.lcgj.ui.security.VerificationCodeSender;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.user.PasswordEncoder;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The screen registers itself as the scroll view's touch listener, so that a touch on the form can
 * hide the soft keyboard.
 */
public class Register extends BaseActivity implements View.OnTouchListener {
    /**
     * kdAddress and kdEnabled are set only in the success dialog, and only when the first result's
     * getKdOnOff() is "1". This class never sets kdEnabled back to false.
     */
    public static String kdAddress;
    private static SharedPreferences preferences;
    public static boolean kdEnabled = false;
    /**
     * The phone number that last received a code. It is static so that a recreated screen can show
     * the "sent" prompt again while the countdown is still running. resumeCountdown clears it when
     * no countdown is in progress.
     */
    public static String sentPhone = "";
    /**
     * A character class that matches any character other than an ASCII letter. The pinyin watchers
     * remove every match, which leaves only letters.
     */
    private static String nonAlphaPattern = "[^a-zA-Z]";
    private TextView rewardTextView;
    private ScrollView scrollView;
    private ImageView imageView;
    private Button loginButton;
    private EditText cnSurnameInput;
    private EditText cnNameInput;
    private EditText englishSurnameInput;
    private EditText englishNameInput;
    private EditText sexInput;
    private EditText dateBirthInput;
    private EditText certificateTypeInput;
    private EditText certificateNumberInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText nationalityInput;
    private EditText validateInput;
    private EditText phoneInput;
    private TextView sendCodeView;
    private TextView sendPromptView;
    private Button submitButton;
    private String cnSurname;
    private String cnName;
    private String englishSurname;
    private String englishName;
    private String dateOfBirth;
    private String certificateNumber;
    private String password;
    private String confirmPassword;
    private String nationalityName;
    /**
     * Set only by onActivityResult. The name shown in nationalityInput is what submit checks for
     * emptiness, while this code is what goes to the server.
     */
    private String nationalityCode;
    private String phoneNumber;
    /**
     * genderCode and certificateTypeCode are filled only by the selection dialogs. They use the
     * same index as the matching AppConfig name arrays.
     */
    private String genderCode;
    private String certificateTypeCode;
    private String verificationCode;
    Calendar calendar;
    /**
     * defaultYear, defaultMonth and defaultDay hold a 1-based month. They start 30 years before
     * today and are overwritten by each pick. They seed the date picker, and the submit branch
     * uses them for its age check.
     */
    private int defaultYear;
    private int defaultMonth;
    private int defaultDay;
    Display display;
    private InputMethodManager inputMethodManager;
    private DatePickerDialog datePickerDialog;
    private CountdownTimer countdownTimer;
    /**
     * Sixty seconds in milliseconds. While countdownMillis equals this value, the code treats the
     * countdown as not running.
     */
    private static long defaultCountdown = 1000 * 60;
    /**
     * Updated on every timer tick, and static so the remaining time outlives this activity
     * instance. resumeCountdown uses it to start again mid-way.
     */
    public static long countdownMillis = defaultCountdown;
    /**
     * Static, and non-null from the moment a submission starts until dismissProgress clears it.
     * The submit branch starts a request only while it is null, so repeated taps do not send
     * twice.
     */
    private static LoadingDialog progressDialog;
    PinyinConverter pinyinHelper;
    /**
     * Written by the worker thread in submitRegister before it posts its message. It is read only
     * on the main thread, by registerHandler and the success dialog.
     */
    private RegisterBean registerResult;
    private VerificationCodeSender securityHelper;
    /**
     * Handles date picker results. It warns when the chosen date is less than 12 years ago, but it
     * stores and displays the date either way. The submit branch runs the same check again.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                int dayOfMonth) {
            // The limit is the same calendar day 12 years before the moment calendar was created
            // in onCreate.
            int limitYear = calendar.get(Calendar.YEAR) - 12;
            int limitMonth = calendar.get(Calendar.MONTH) + 1;
            int limitDay = calendar.get(Calendar.DAY_OF_MONTH);
            // Both dates become yyyymmdd integers. With four-digit years the number has 8 digits,
            // so numeric order matches date order.
            int minDate = Integer.parseInt(formatDateCompact(limitYear, limitMonth,
                    limitDay));
            int selectedDate = Integer.parseInt(formatDateCompact(year, monthOfYear + 1,
                    dayOfMonth));
            // A selected number larger than minDate is a later date, meaning the person would be
            // younger than 12. For example, with month 5 and day 10 in the limit year, month 6 in
            // that same year compares greater and triggers the toast.
            if (minDate < selectedDate) {
                ToastUtil.showToast(Register.this, R.string.toast_register_birth_error);
            }
            defaultYear = year;
            // DatePicker reports months from 0, so 1 is added to keep the stored month 1-based.
            // Reopening the picker subtracts it again.
            defaultMonth = monthOfYear + 1;
            defaultDay = dayOfMonth;
            final String date = DateUtils.formatDate(defaultYear, defaultMonth,
                    defaultDay);
            dateBirthInput.setText(date);
        }
    };
    /**
     * One listener serves every clickable control in bindViews, and it chooses what to do from the
     * view id. The Intent is used only by the nationality branch.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {

        @Override
        public void onThrottledClick(View v) {
            Intent intent=new Intent();
            switch (v.getId()) {
                // The login button leaves through exit() rather than starting a login screen
                // itself.
                case R.id.register_login:
                    exit();
                    break;
                case R.id.register_sex:
                    new AlertDialog.Builder(Register.this)
                            .setIcon(R.drawable.ic_dialog_menu_generic)
                            .setTitle("性别选择")
                            .setItems(AppConfig.GENDER_NAMES,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // The same index reads both arrays, so GENDER_NAMES
                                            // and GENDER_CODES must stay the same length and
                                            // order.
                                            sexInput.setText(AppConfig.GENDER_NAMES[which]);
                                            genderCode = AppConfig.GENDER_CODES[which];
                                        }
                                    }).show();
                    break;

                case R.id.register_engDateBirth:
                    // The picker is built once, starting from the default date. Later taps reopen
                    // the same dialog, so it keeps whatever date it last showed. The isShowing
                    // check avoids stacking a second show on an open dialog.
                    if (datePickerDialog == null) {
                        datePickerDialog = new DatePickerDialog(Register.this,
                                dateSetListener, defaultYear, defaultMonth - 1,
                                defaultDay);
                        datePickerDialog.show();
                    } else if (!datePickerDialog.isShowing()) {
                        datePickerDialog.show();
                    }
                    break;
                case R.id.register_certificateType:
                    new AlertDialog.Builder(Register.this)
                            .setIcon(R.drawable.ic_dialog_menu_generic)
                            .setTitle("证件类型")
                            .setItems(AppConfig.CERTIFICATE_TYPE_NAMES,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // As with gender, the name and the code are taken from
                                            // parallel arrays at the same index.
                                            certificateTypeInput.setText(AppConfig.CERTIFICATE_TYPE_NAMES[which]);
                                            certificateTypeCode = AppConfig.CERTIFICATE_TYPE_CODES[which];
                                        }
                                    }).show();
                    break;
                case R.id.register_nationality:
                    intent.setClass(Register.this, NationListActivity.class);
                    // The result arrives in onActivityResult, which fills both the nationality
                    // name and the code.
                    startActivityForResult(intent, 1);
                    break;
                case R.id.send_register:
                    // The number is stored in the field so that handleSendCodeResult can copy it
                    // into sentPhone when sending succeeds.
                    phoneNumber = phoneInput.getText().toString();
                    if (StringUtils.isEmpty(phoneNumber)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_input_fillIn_phone);
                    } else if (phoneNumber.length() == 11
                            && phoneNumber.substring(0, 1).equals("1")) {
                        // The send control is greyed and disabled while the request is in flight.
                        // handleSendCodeResult enables it again before it looks at the result
                        // code.
                        sendCodeView.setClickable(false);
                        sendCodeView.setTextColor(getResources().getColor(
                                R.color.gray_color2));
                        securityHelper.sendCode(Register.this,
                                sendCodeHandler, phoneNumber, 9);
                    } else {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_input_phone_error);
                    }
                    break;
                // All field values are copied into instance fields first, because saveLoginState
                // reads them after the server replies.
                case R.id.register_submit:
                    cnSurname = cnSurnameInput.getText().toString();
                    cnName = cnNameInput.getText().toString();
                    englishSurname = englishSurnameInput.getText().toString();
                    englishName = englishNameInput.getText().toString();
                    dateOfBirth = dateBirthInput.getText().toString();
                    certificateNumber = certificateNumberInput.getText().toString();
                    phoneNumber = phoneInput.getText().toString();
                    password = passwordInput.getText().toString();
                    confirmPassword = confirmPasswordInput.getText().toString();
                    nationalityName = nationalityInput.getText().toString();
                    verificationCode = validateInput.getText().toString();
                    // Dashes are removed from the displayed date, so the emptiness check and
                    // DateUtils.toDisplayDate both work on the compact form.
                    dateOfBirth = dateOfBirth.replace("-", "");
                    // Checks run in order, and only the first failure shows a toast.
                    // Required-field checks come first, then character checks on the names, then
                    // the age, phone and password rules.
                    if (StringUtils.isEmpty(englishSurname)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_register_fillIn_ENFirstName);
                    } else if (StringUtils.isEmpty(englishName)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_register_fillIn_ENLastName);
                    } else if (StringUtils.isEmpty(sexInput.getText().toString())) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_register_fillIn_sex);
                    } else if (StringUtils.isEmpty(dateOfBirth)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_register_fillIn_DateBirth);
                    } else if (StringUtils.isEmpty(certificateTypeInput.getText().toString())) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_register_fillIn_certificateType);
                    } else if (StringUtils.isEmpty(certificateNumber)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_register_fillIn_certificateNumber);
                    } else if (StringUtils.isEmpty(nationalityName)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_register_fillIn_nationality);
                    } else if (StringUtils.isEmpty(phoneNumber)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_input_fillIn_phone);
                    } else if (StringUtils.isEmpty(password)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_input_fillIn_password);
                    } else if (StringUtils.isEmpty(confirmPassword)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_input_fillIn_confirmPassword);
                    } else if (!StringUtils.isValidChineseName(cnSurname)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_register_error_CNFirstName);
                    } else if (!StringUtils.isValidChineseName(cnName)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_register_error_CNLastName);
                    } else if (StringUtils.containsDigit(cnSurname)
                            || StringUtils.hasIllegalChar(cnSurname)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_register_error_CNFirstName);
                    } else if (StringUtils.containsDigit(cnName)
                            || StringUtils.hasIllegalChar(cnName)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_register_error_CNLastName);
                    } else if (StringUtils.containsDigit(englishSurname)
                            || StringUtils.hasIllegalChar(englishSurname)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_register_error_ENFirstName);
                    } else if (StringUtils.containsDigit(englishName)
                            || StringUtils.hasIllegalChar(englishName)) {
                        ToastUtil.showToast(Register.this,
                                R.string.toast_register_error_ENLastName);
                    } else {
                        // The age check here uses defaultYear, defaultMonth and defaultDay, not
                        // the text in the field. These hold the last picked date, because
                        // onDateSet writes both.
                        int limitYear = calendar.get(Calendar.YEAR) - 12;
                        int limitMonth = calendar.get(Calendar.MONTH) + 1;
                        int limitDay = calendar.get(Calendar.DAY_OF_MONTH);
                        int minDate = Integer.parseInt(formatDateCompact(limitYear,
                                limitMonth, limitDay));
                        int selectedDate = Integer.parseInt(formatDateCompact(
                                defaultYear, defaultMonth, defaultDay));
                        if (minDate < selectedDate) {
                            ToastUtil.showToast(Register.this,
                                    R.string.toast_register_birth_error);
                        } else if (phoneNumber.length() != 11) {
                            ToastUtil.showToast(Register.this,
                                    R.string.toast_input_phone_error);
                        } else if (password.length() != 6) {
                            ToastUtil.showToast(Register.this,
                                    R.string.toast_lnput_password_error);
                        } else if (confirmPassword.length() != 6) {
                            ToastUtil.showToast(Register.this,
                                    R.string.toast_lnput_confirmPassword_error);
                        } else if (!password.equals(confirmPassword)) {
                            ToastUtil.showToast(Register.this,
                                    R.string.toast_lnput_password_confirm_error);
                        } else if (StringUtils.isSequentialDigits(password)
                                || StringUtils.isAllSameChar(password)
                                || StringUtils.isAllLetters(password)) {
                            ToastUtil.showToast(Register.this,
                                    R.string.toast_lnput_password_format_error);
                        } else {
                            // An empty verification code stops the submission before any dialog or
                            // thread is created.
                            if (verificationCode == null
                                    || verificationCode.equals("")) {
                                ToastUtil.showToast(Register.this,
                                        R.string.verification_code_null);
                            } else {
                                // The loading dialog is created and shown before the worker thread
                                // starts. If it already exists, the tap does nothing. The back-key
                                // listener is attached to the dialog.
                                if (progressDialog == null) {
                                    progressDialog = new LoadingDialog(
                                            Register.this, "注册中...");
                                    progressDialog.init();
                                    progressDialog
                                            .setOnKeyListener(new BackKeyListener());
                                    progressDialog.show();
                                    // Argument mapping: cnName is sent as CNFirstName and
                                    // cnSurname as CNLastName, likewise englishName as ENFirstName
                                    // and englishSurname as ENLastName, and "手机" as
                                    // registerSource.
                                    submitRegister(
                                            cnName,
                                            cnSurname,
                                            englishName,
                                            englishSurname,
                                            phoneNumber,
                                            password,
                                            "手机",
                                            DateUtils.toDisplayDate(dateOfBirth),
                                            nationalityCode,
                                            genderCode,
                                            certificateTypeCode,
                                            certificateNumber,
                                            verificationCode);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. Views must be bound before the pinyin watchers and resumeCountdown
        // touch them, and calendar must exist before any click handler reads it.
        setContentView(R.layout.register);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard stays hidden when the screen opens, and the window resizes when the
        // keyboard appears, so the scroll view can reach the lower fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        preferences = PreferenceManager.getDefaultSharedPreferences(Register.this);
        WindowManager manager = getWindowManager();
        display = manager.getDefaultDisplay();
        bindViews();
        addPinyinWatchers();
        calendar = Calendar.getInstance();
        // The picker's initial year is 30 years back. Month and day are today's, with the month
        // converted to 1-based.
        defaultYear = calendar.get(Calendar.YEAR) - 30;
        defaultMonth = calendar.get(Calendar.MONTH) + 1;
        defaultDay = calendar.get(Calendar.DAY_OF_MONTH);
        pinyinHelper = new PinyinConverter();
        registerApi = new ApiService();
        securityHelper = new VerificationCodeSender();
        // This runs last, because it may restart a countdown left by an earlier instance, and that
        // needs sendCodeView and sendPromptView.
        resumeCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Session tracking for the analytics library must be paired between onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 控件绑定
     */
    private void bindViews() {
        rewardTextView = (TextView) findViewById(R.id.register_reward_textview);
        scrollView = (ScrollView) findViewById(R.id.register_scrollView);
        imageView = (ImageView) findViewById(R.id.register_image);
        loginButton = (Button) findViewById(R.id.register_login);
        cnSurnameInput = (EditText) findViewById(R.id.register_cnSurname);
        cnNameInput = (EditText) findViewById(R.id.register_cnName);
        englishSurnameInput = (EditText) findViewById(R.id.register_englishSurname);
        englishNameInput = (EditText) findViewById(R.id.register_englishName);
        sexInput = (EditText) findViewById(R.id.register_sex);
        dateBirthInput = (EditText) findViewById(R.id.register_engDateBirth);
        certificateTypeInput = (EditText) findViewById(R.id.register_certificateType);
        certificateNumberInput = (EditText) findViewById(R.id.register_certificateNumber);
        passwordInput = (EditText) findViewById(R.id.register_password);
        confirmPasswordInput = (EditText) findViewById(R.id.register_passwordConfirm);
        nationalityInput = (EditText) findViewById(R.id.register_nationality);
        validateInput = (EditText) findViewById(R.id.validate);
        phoneInput = (EditText) findViewById(R.id.register_phone);
        sendCodeView = (TextView) findViewById(R.id.send_register);
        sendPromptView = (TextView) findViewById(R.id.send_prompt);
        submitButton = (Button) findViewById(R.id.register_submit);
        loginButton.setOnClickListener(clickListener);
        dateBirthInput.setOnClickListener(clickListener);
        certificateTypeInput.setOnClickListener(clickListener);
        nationalityInput.setOnClickListener(clickListener);
        sexInput.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        sendCodeView.setOnClickListener(clickListener);
        // Any touch on the form reaches onTouch, which tries to hide the keyboard.
        scrollView.setOnTouchListener(this);
        // Both password fields share a custom key listener class, with a separate instance for
        // each.
        passwordInput.setKeyListener(new InputKeyListener());
        confirmPasswordInput.setKeyListener(new InputKeyListener());
        String reward_text = getResources().getString(R.string.toast_register_fillIn_applicationRewards);
        SpannableStringBuilder style = new SpannableStringBuilder(reward_text);
        // Characters from index 9 up to, but not including, 14 are coloured red. The string
        // resource must be at least 14 characters long, or setSpan throws.
        style.setSpan(new ForegroundColorSpan(Color.parseColor(getResources().getString(R.color.login_red_color))), 9, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rewardTextView.setText(style);
    }

    /**
     * 设置计时器
     */
    private void resumeCountdown() {
        // countdownMillis differs from the default only while an earlier countdown had time left.
        // In that case the control is disabled again and a new timer starts from the remaining
        // milliseconds.
        if (countdownMillis != defaultCountdown) {
            sendCodeView.setClickable(false);
            sendCodeView.setTextColor(getResources().getColor(R.color.gray_color2));
            countdownTimer = new CountdownTimer(countdownMillis, 1000, countdownHandler);
            countdownTimer.start();
            String text = String.format(getString(R.string.hasBeenSend), sentPhone);
            sendPromptView.setText(text);
            sendPromptView.setVisibility(View.VISIBLE);
        } else {
            // With no countdown left, the remembered phone is cleared, so a later send starts from
            // an empty state.
            sentPhone = "";
        }
    }

    private void addPinyinWatchers() {
        cnSurnameInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Every change re-derives the whole English surname from the full Chinese text, so
                // a manual edit of the English field is overwritten by the next Chinese keystroke.
                String pinYin = pinyinHelper.getPinyin(s.toString());
                Pattern p = Pattern.compile(nonAlphaPattern);
                // Anything that is not an ASCII letter is removed, spaces included. A converter
                // result such as "ou yang" would become "ouyang".
                String py = p.matcher(pinYin).replaceAll("").trim();
                englishSurnameInput.setText(py);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        cnNameInput.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Same derivation as above, this time for the given name, writing into
                // englishNameInput.
                String pinYin = pinyinHelper.getPinyin(s.toString());
                Pattern p = Pattern.compile(nonAlphaPattern);
                String py = p.matcher(pinYin).replaceAll("").trim();
                englishNameInput.setText(py);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getCurrentFocus() can return null when no view has focus. The resulting exception is
        // caught, and false is returned.
        boolean hide = false;
        try {
            hide = inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true only when the keyboard was actually hidden, which consumes that touch.
        // Otherwise the scroll view handles it normally.
        return hide;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked. Any RESULT_OK reply fills the nationality from the "name"
        // and "info" extras, whatever the request code.
        switch (resultCode) {
            case RESULT_OK: {
                nationalityInput.setText(data.getStringExtra("name"));
                nationalityCode = data.getStringExtra("info");
            }
            break;
        }
        // The base class still receives every result, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 格式化日期格式
     */
    private String formatDateCompact(int year, int month, int day) {
        // The month and day are padded to two digits, but the year is not. For example, year Y
        // with month 3 and day 7 gives Y followed by "0307".
        String m = String.valueOf(month);
        String d = String.valueOf(day);
        if (month < 10) {
            m = "0" + month;
        }
        if (day < 10) {
            d = "0" + day;
        }
        return new StringBuilder(String.valueOf(year)).append(m).append(d)
                .toString();
    }

    private ApiService registerApi = null;

    private SendValidateCode validateCode;

    /**
     * 请求验证码
     */
    Handler sendCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A reply with a null bean is treated like a network failure ("102"). A -2
                    // message passes "-2", which ends up in the system-exception toast.
                    validateCode = (SendValidateCode) msg.obj;
                    if (validateCode != null) {
                        handleSendCodeResult(validateCode.getType());
                    } else {
                        handleSendCodeResult("102");
                    }
                    break;
                case -1:
                    handleSendCodeResult("102");
                    break;
                case -2:
                    handleSendCodeResult("-2");
                    break;
            }
        }
    };

    /**
     * 倒计时
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick carries the remaining milliseconds. Integer division floors the
                    // value, so 45999 shows as "45秒".
                    long millisUntilFinished = (Long) msg.obj;
                    sendCodeView.setText(millisUntilFinished / 1000 + "秒");
                    // Saving the tick to the static field is what allows resumeCountdown to pick
                    // up the countdown after the screen is recreated.
                    countdownMillis = millisUntilFinished;
                    break;
                case -1:
                    // When the timer finishes, the control is enabled again and the prompt hidden.
                    // Resetting countdownMillis to the default makes the next send start a full 60
                    // seconds.
                    sendCodeView.setClickable(true);
                    sendCodeView.setText(getResources().getString(R.string.sendVerificationCode));
                    sendCodeView.setTextColor(getResources().getColor(R.color.red_color1));
                    countdownMillis = defaultCountdown;
                    sendPromptView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * Turns a send-code result string into UI feedback. Success starts the countdown, and every
     * other value shows a toast.
     */
    private void handleSendCodeResult(String msg) {
        // The control is enabled first, so every failure branch leaves it clickable. The success
        // branch disables it again.
        sendCodeView.setTextColor(getResources().getColor(R.color.red_color1));
        sendCodeView.setClickable(true);
        if (msg.equals("102")) {
            ToastUtil.showToast(Register.this, R.string.toast_error_web);
        } else if (msg.equals("9010100")) {
            // sentPhone takes the number captured by the send click. The prompt text inserts it
            // into the hasBeenSend format string.
            sentPhone = phoneNumber;
            String text = String.format(getString(R.string.hasBeenSend),
                    sentPhone);
            sendCodeView.setClickable(false);
            sendCodeView.setTextColor(getResources().getColor(R.color.gray_color2));
            // After a completed countdown, countdownMillis is back at 60000, so a new send starts
            // the full minute.
            countdownTimer = new CountdownTimer(countdownMillis, 1000,
                    countdownHandler);
            countdownTimer.start();
            sendPromptView.setText(text);
            sendPromptView.setVisibility(View.VISIBLE);
        } else if (msg.equals("9010808")) {
            ToastUtil.showToast(Register.this, R.string.toast_input_phone_error);
        } else if (msg.equals("9010809")) {
            ToastUtil.showToast(Register.this,
                    R.string.toast_resetpassword_phoneNoExsit);
        } else {
            ToastUtil.showToast(Register.this, R.string.toast_systemException);
        }
    }

    /**
     * 请求注册连接
     */
    private void submitRegister(final String CNFirstName, final String CNLastName,
            final String ENFirstName, final String ENLastName, final String phoneNum,
            final String password, final String registerSource,
            final String birthday, final String nationality, final String sex,
            final String IDType, final String IDNumber, final String content) {
        // Each submission starts its own thread. The only data it hands back is the registerResult
        // field plus the message sent to registerHandler.
        Runnable runnable = new Runnable() {

            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("CNFirstName", CNFirstName);
                    params.put("CNLastName", CNLastName);
                    params.put("IDType", IDType);
                    params.put("IDNumber", IDNumber);
                    params.put("nationality", nationality);
                    params.put("gender", sex);
                    params.put("ENFirstName", ENFirstName);
                    params.put("ENLastName", ENLastName);
                    params.put("phoneNum", phoneNum);
                    params.put("content", content);
                    params.put("password", password);
                    params.put("registerSource", registerSource);
                    params.put("birth", birthday);
                    // A blocking network call, and the reason this runs off the main thread. The
                    // parameter keys are the names the server receives.
                    registerResult = registerApi.register(Register.this,
                            params);
                    msg.what = 1;
                    registerHandler.sendMessage(msg);
                } catch (Exception e) {
                    String errMessage = e.getMessage();
                    // An exception whose message is exactly "shutdown" is posted as -2. Any other
                    // exception, including one with a null message, is posted as -1.
                    if (errMessage != null && errMessage.equals("shutdown")) {
                        msg.what = -2;
                    } else {
                        msg.what = -1;
                    }
                    registerHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * 处理注册连接返回结果
     *
     * @param type
     */
    private void handleRegisterResult(String type) {
        // Maps the server's type string to an outcome. A null type, or any value not listed, shows
        // the generic registration error.
        if (type != null) {
            // "30000" counts as success only when the result list is non-empty. saveLoginState
            // then stores the session and shows the success dialog, and the analytics event is
            // recorded after that call returns.
            if (type.equals("30000")) {
                if (registerResult.getResult().size() > 0) {
                    saveLoginState(registerResult);
                    MobclickAgent.onEvent(Register.this, "tjcg001");
                } else {
                    ToastUtil.showToast(Register.this, R.string.toast_register_error);
                }
            } else if (type.equals("102")) {
                // "102" is also the code that registerHandler and sendCodeHandler substitute for
                // network failures.
                ToastUtil.showToast(Register.this, R.string.toast_error_web);
            } else if (type.equals("300004")) {
                ToastUtil.showToast(Register.this, R.string.toast_register_certificateError);
            } else if (type.equals("300007")) {
                ToastUtil.showToast(Register.this, R.string.toast_register_error_CardHaveExistence);
            } else if (type.equals("300021")) {
                ToastUtil.showToast(Register.this, R.string.toast_register_error_phoneRegistered);
            } else if (type.equals("3000804")) {
                ToastUtil.showToast(Register.this, R.string.verification_code_error);
            } else if (type.equals("3000805")) {
                ToastUtil.showToast(Register.this, R.string.verification_code_timeout);
            } else if (type.equals("9011101")) {
                ToastUtil.showToast(Register.this, R.string.toast_systemException);
            } else if (type.equals("3000101"))
            {
                ToastUtil.showToast(this, R.string.toast_systemException);
            } else if (type.equals("101"))
            {
                ToastUtil.showToast(this, R.string.toast_systemException);
            } else {
                ToastUtil.showToast(Register.this, R.string.toast_register_error);
            }
        } else {
            ToastUtil.showToast(Register.this, R.string.toast_register_error);
        }
    }

    /**
     * The progress dialog is dismissed before any outcome is handled. A -2 message matches no
     * case, so for it this only closes the dialog.
     */
    private Handler registerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgress();
            switch (msg.what) {
                case 1:
                    if (registerResult != null) {
                        handleRegisterResult(registerResult.getType());
                    } else {
                        // This placeholder matches no known code, so a null bean ends in the
                        // generic registration error.
                        handleRegisterResult("ERROR_RESULT_NULL");
                    }
                    break;
                case -1:
                    handleRegisterResult("102");
                    break;
            }
        }
    };

    /**
     * 关闭进度框
     */
    private void dismissProgress() {
        // The dialog is dismissed only while it is showing and the activity is not finishing.
        // Setting it to null is what lets the next submit pass the guard in the click listener.
        if (progressDialog != null && progressDialog.isShowing() && this != null
                && !isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 注册成功弹出框
     */
    private void showSuccessDialog() {
        // Shown from saveLoginState after a successful registration. Confirming it is the only way
        // this class moves on to PersonInfoActivity.
        final ConfirmDialog confirmDialog = new ConfirmDialog(
                this,
                getResources().getString(R.string.register_view_register_success_add_titile),
                getResources().getString(R.string.register_view_register_success_add));
        confirmDialog
                .setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        confirmDialog.dismiss();
                        // Only the first result entry is read, for the flag that controls the
                        // static kdEnabled and kdAddress fields.
                        if (registerResult != null
                                && registerResult.getResult().size() > 0) {
                            RegisterBean.RegisterResult result = (RegisterBean.RegisterResult) registerResult
                                    .getResult().get(0);
                            String kdOnOff = result.getKdOnOff();
                            if (kdOnOff != null && kdOnOff.equals("1")) {
                                kdEnabled = true;
                                kdAddress = result.getKdAddress();
                            }
                        }
                        MobclickAgent.onEvent(Register.this, "dj006");
                        Intent intent = new Intent();
                        intent.setClass(Register.this, PersonInfoActivity.class);
                        // The next screen receives the "isFirst" extra set to 2. This screen then
                        // closes through exit().
                        intent.putExtra("isFirst", 2);
                        startActivity(intent);
                        exit();
                    }
                });
        confirmDialog.show();
    }

    /**
     * 存储注册成功后登录状态
     */
    private void saveLoginState(RegisterBean registerBean) {
        // The singleton is cleared before it is filled, so no field from an earlier session
        // survives. token and loggedIn are static members, and the rest are instance fields.
        LoginState.getInstance().clear();
        LoginState loginState = LoginState.getInstance();
        RegisterBean.RegisterResult rr = (RegisterBean.RegisterResult) registerBean.getResult().get(0);
        loginState.cardNumber = rr.getMemberNumber();
        loginState.isDefaultPassword = 2;
        loginState.date = rr.getDate();
        LoginState.token = rr.getToken();
        loginState.crmMemberId = rr.getCRMMemberId();
        loginState.loginType = 2;
        // The password and phone are the values copied from the form at submit time, not anything
        // returned by the server.
        loginState.password = password;
        loginState.phone = phoneNumber;
        LoginState.loggedIn = true;
        try {
            PasswordEncoder.save(loginState);
            UserinfoBean ub = new UserinfoBean();
            UserinfoBean.UserinfoResult user = new UserinfoBean.UserinfoResult();
            user.setIsFull(LoginState.isFull);
            // The Chinese names follow the same mapping used for the request: cnName as first name
            // and cnSurname as last name.
            user.setCNFirstName(cnName);
            user.setCNLastName(cnSurname);
            // The first letter is upper-cased, so "zhang" becomes "Zhang". The submit checks
            // guarantee a non-empty name, so substring(0, 1) does not throw. replaceFirst treats
            // that letter as a regular expression and replaces its first match.
            englishName = englishName.replaceFirst(
                    englishName.substring(0, 1),
                    englishName.substring(0, 1).toUpperCase());
            englishSurname = englishSurname.replaceFirst(
                    englishSurname.substring(0, 1),
                    englishSurname.substring(0, 1).toUpperCase());
            user.setFirstName(englishName);
            user.setLastName(englishSurname);
            // The home page and the card show the EN names.
            user.setENfirstName(englishName);
            user.setENlastName(englishSurname);
            user.setGender(genderCode);
            user.setDateofBirth(dateOfBirth);
            user.setPhoneNum(phoneNumber);
            user.setNationality(nationalityCode);
            user.setNationalityName(nationalityName);
            user.setCredentialType(certificateTypeCode);
            user.setCredentialNum(certificateNumber);
            user.setCardNum(rr.getMemberNumber());
            user.setCRMMemberId(rr.getCRMMemberId());
            // The card number and CRM member id come from the server result. Every other profile
            // value comes from the form fields.
            user.setPrimaryTierName("1");
            ((ZYHApplication) getApplication()).setUserInfo(user);
            // 显示成功注册提示框
            showSuccessDialog();
            // 保证登陆状态是登陆状态
            SharedPreferences perferences = getSharedPreferences("register", Activity.MODE_PRIVATE);
            // The "register" preferences file receives true under the key "logout".
            boolean logout = true;
            perferences.edit().putBoolean("logout", logout).commit();
            // 默认自动登录
            SharedPreferences preferences = getSharedPreferences("selectAutomaticLogin", Activity.MODE_PRIVATE);
            // Automatic login is switched on in a separate preferences file. Like the write above,
            // commit() blocks until the value is saved.
            preferences.edit().putBoolean("selectAutomaticLogin", true).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs outside the try block, so the push alias is bound even if an earlier step in
        // the block threw. It uses the card number and CRM id already stored in loginState.
        PushDemoReceiver.bindAlias(loginState.cardNumber, loginState.crmMemberId);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen through exit(), and the event is then also passed to the
        // base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exit();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
