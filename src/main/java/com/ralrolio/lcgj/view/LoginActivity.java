/*
 * Shows a phone-and-password login screen whose look depends on the hour of the day, and prefills
 * it from the first locally saved account whose type is "1". onCreate loads the saved users, binds
 * the views, then applies the time theme, and the theme step also writes the prefill into the
 * bound fields. The login button or any keyboard action on the password field calls attemptLogin.
 * It validates the input and posts a form request tagged with this activity. When the result code
 * is "1", the response is copied onto the application object, saved through UserDao and broadcast
 * as a LoginEvent, and the screen then closes with RESULT_OK.
 */
package com.ralrolio.lcgj.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolLogin;
import com.ralrolio.lcgj.database.UserDao;
import com.ralrolio.lcgj.database.UserInfo;
import com.ralrolio.lcgj.event.LoginEvent;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.CursorEditText;
import com.ralrolio.lcgj.view.components.MyImageView;
import com.ralrolio.lcgj.widget.HappyBirthdayDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnTouchListener {


    /**
     * Shared client taken from the application; the login request carries this activity as its
     * tag, so onDestroy can cancel it by that tag.
     */
    private HttpClient httpClient;
    private MyImageView backgroundImage;
    private LinearLayout loginLayout;
    private ScrollView scrollView;
    private ImageView backIcon, appIcon;
    private LinearLayout loginButtonPadding;
    private ImageView phoneUserIcon, phonePasswordIcon;
    private CursorEditText phoneEdit, passwordEdit;
    private View topDivider, bottomDivider;
    private TextView forgetPasswordText, registerText;
    private ImageView newUserIcon;
    private Button loginButton;
    /**
     * Used by onPause and onTouch to hide the soft keyboard.
     */
    private InputMethodManager imm;

    /**
     * Saved accounts whose account type is "1", rebuilt by loadSavedUsers; only element 0 is ever
     * read, to prefill the two fields.
     */
    private List<UserInfo> savedUsers = new ArrayList<UserInfo>();
    private String placeholder = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        httpClient = LCGJApplication.getInstance().getHttpClient();
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The order matters: savedUsers must be loaded and the views bound before applyTimeTheme.
        // The theme methods and the prefill at its end call setters on these view fields, which
        // stay null until bindViews runs.
        loadSavedUsers();
        bindViews();
        applyTimeTheme();
    }

    /**
     * Inclusive at both ends and compared in milliseconds. Callers build all three dates from the
     * same year, month and day, so the result depends only on hour, minute and second.
     */
    private boolean isInRange(Date start, Date end, Date date) {
        return (date.getTime() >= start.getTime() && date.getTime() <= end.getTime());
    }

    /**
     * Clears the list before refilling it, so a second call, as after password retrieval, does not
     * add duplicates. A null or empty list from UserDao leaves it empty. Only accounts of type "1"
     * are kept, which is the value set on a successful login here.
     */
    private void loadSavedUsers() {
        savedUsers.clear();
        List<UserInfo> userList = UserDao.getAllUsers(getApplicationContext());
        if (userList != null && userList.size() > 0) {
            for (int i = 0; i < userList.size(); i++) {
                UserInfo user = userList.get(i);
                if (user.getAccountType().equals("1")) {
                    savedUsers.add(user);
                }
            }
        }
    }


    /**
     * 按照时间各个阶段加载主题
     */
    private void applyTimeTheme() {
        // Reads the current time fields and tests them against fixed daily windows in order; the
        // first window that holds them picks the theme. For example, 19:30:00 lies between
        // 18:00:00 and 19:59:59 and selects the evening theme. 07:59:59 is still morning, while
        // 08:00:00 matches no window and falls through to the day theme.
        long time = System.currentTimeMillis();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        int mYear = mCalendar.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1. The same shifted month goes into every Date
        // below, so it does not affect how they compare.
        int mMonth = mCalendar.get(Calendar.MONTH) + 1;
        int mDate = mCalendar.get(Calendar.DATE);
        int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int mMinuts = mCalendar.get(Calendar.MINUTE);
        int mSecond = mCalendar.get(Calendar.SECOND);

        //6:00 ~ 7:59 早晨
        if (isInRange(new Date(mYear, mMonth, mDate, 6, 0, 0),
                new Date(mYear, mMonth, mDate, 7, 59, 59),
                new Date(mYear, mMonth, mDate, mHour, mMinuts, mSecond))) {
            applyMorningTheme();
        }
        //18:00 ~ 19:59 傍晚
        else if (isInRange(new Date(mYear, mMonth, mDate, 18, 0, 0),
                new Date(mYear, mMonth, mDate, 19, 59, 59),
                new Date(mYear, mMonth, mDate, mHour, mMinuts, mSecond))) {
            applyEveningTheme();
        }
        //20:00 ~ 23:59 夜晚
        else if (isInRange(new Date(mYear, mMonth, mDate, 20, 0, 0),
                new Date(mYear, mMonth, mDate, 23, 59, 59),
                new Date(mYear, mMonth, mDate, mHour, mMinuts, mSecond))) {
            applyNightTheme();
        }
        //00:00 ~ 5:59 夜晚
        else if (isInRange(new Date(mYear, mMonth, mDate, 0, 0, 0),
                new Date(mYear, mMonth, mDate, 5, 59, 59),
                new Date(mYear, mMonth, mDate, mHour, mMinuts, mSecond))) {
            applyNightTheme();
        }
        //其他时间，包括8点～17:59
        else {
            applyDayTheme();
        }

        // The prefill runs here, after bindViews has set the fields; with no saved account both
        // fields stay empty.
        if (savedUsers.size() > 0) {
            UserInfo user = savedUsers.get(0);
            phoneEdit.setText(user.getMobile());
            passwordEdit.setText(user.getPassword());
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels requests whose tag is this activity, which is the tag set in requestLogin.
        super.onDestroy();
        if (httpClient != null) {
            httpClient.cancelByTag(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // getCurrentFocus returns null when no view has focus; the resulting exception is caught
        // so pausing carries on.
        try {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Registered on the scroll view, so a touch on the scrolling area hides the keyboard. The
        // hide call's return value becomes the consumed flag, and any exception leaves it false so
        // the touch is handled normally.
        boolean b = false;
        try {
            b = imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Looks up every view the theme methods touch and stores it in a field, then attaches the
     * listeners.
     */
    private void bindViews() {
        backgroundImage = (MyImageView) findViewById(R.id.tools_image_bg);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        backIcon = (ImageView) findViewById(R.id.back);
        appIcon = (ImageView) findViewById(R.id.lcgj_icon);
        loginButtonPadding = (LinearLayout) findViewById(R.id.login_bt_padding);
        phoneUserIcon = (ImageView) findViewById(R.id.phone_user_icon);
        phonePasswordIcon = (ImageView) findViewById(R.id.phone_password_icon);
        phoneEdit = (CursorEditText) findViewById(R.id.user_phone);
        passwordEdit = (CursorEditText) findViewById(R.id.user_password);
        topDivider = findViewById(R.id.line1);
        bottomDivider = findViewById(R.id.line2);
        forgetPasswordText = (TextView) findViewById(R.id.forget_password);
        registerText = (TextView) findViewById(R.id.new_user_registration);
        newUserIcon = (ImageView) findViewById(R.id.new_user_icon);
        loginButton = (Button) findViewById(R.id.login);

        // Any editor action on the password field, whatever its id, starts the same validation and
        // request as the login button; returning true marks the action handled.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                attemptLogin();
                return true;
            }
        });

        phoneEdit.setKeyListener(new InputKeyListener());
        scrollView.setOnTouchListener(this);
        backIcon.setOnClickListener(clickListener);
        forgetPasswordText.setOnClickListener(clickListener);
        registerText.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);

    }

    /**
     * Routes clicks by view id. The request codes given here are matched in onActivityResult: 108
     * from password retrieval refills the fields, and 4 from registration finishes this screen
     * with RESULT_OK.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    // The close icon leaves with the same slide-down transition used by the back
                    // key and finishWithResult.
                    exit();
                    overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
                    break;

                case R.id.forget_password:
                    showActivityForResult(LoginActivity.this, RetrievePasswordActivity.class, 108);
                    break;

                case R.id.new_user_registration:
                    // 跳到注册界面
                    showActivityForResult(LoginActivity.this, RegisterOneActivity.class, 4);
                    break;

                case R.id.login:
                    attemptLogin();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Checks run in order and stop at the first failure with a single toast: empty phone, phone
     * not exactly 11 characters, empty password, then password length outside 6 to 12 inclusive.
     * For example, phone "12345678901" with password "abc12" passes the first three checks and
     * fails the last, since the length is 5. Only input that passes all four shows the loading
     * indicator and sends the request.
     */
    private void attemptLogin() {

        String mobile = phoneEdit.getText().toString();
        String pw = passwordEdit.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            ToastUtil.showToast(this, R.string.input_phone_number);
            return;
        } else if (mobile.length() != 11) {
            ToastUtil.showToast(this, R.string.input_correct_phone);
            return;
        } else if (StringUtils.isEmpty(pw)) {
            ToastUtil.showToast(this, R.string.input_password);
            return;
        } else if (pw.length() < 6 || pw.length() > 12) {
            ToastUtil.showToast(this, R.string.input_correct_password);
            return;
        }
        showLoading();
        requestLogin(mobile, pw);

    }

    /**
     * 发送登录请求
     *
     * @param mobile
     * @param password
     */
    private void requestLogin(final String mobile, final String password) {
        // Both entered values go out as form parameters, and the callback receives the parsed
        // ProtocolLogin.
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        ((FormPost) httpClient.newFormPost().url("http://api.example/account/001.lcgj")).setParams(params).tag(this)
                .enqueue2(new JsonResponseCallback<ProtocolLogin>() {

                    @Override
                    public void onSuccess(int statusCode, ProtocolLogin response) {
                        // The loading indicator from attemptLogin is dismissed first on both the
                        // success and the failure path.
                        dismissLoading();
                        if (response != null) {
                            // The server message is shown for every non-null response. Only result
                            // code "1" continues into the login steps; any other code leaves the
                            // user on this screen with the fields unchanged.
                            ToastUtil.showToast(LoginActivity.this, response.getResultMsg());
                            if (response.getResultCode().equals("1")) {
                                // 登录成功
                                LCGJApplication ac = (LCGJApplication) LoginActivity.this.getApplication();
                                if (ac != null) {
                                    // Earlier user state is reset, then the entered credentials
                                    // and the response fields are copied onto the application
                                    // object.
                                    ac.resetUser();
                                    // 保存用户信息
                                    ac.setAccountType("1");
                                    ac.setMobile(mobile);
                                    ac.setPassword(password);
                                    ac.setNickName(response.getNickName());
                                    ac.setHeadIcon(response.getHeadIcon());
                                    ac.setInvite(response.getInvite());
                                    ac.setInviteTitle(response.getInviteTitle());
                                    ac.setInviteContent(response.getInviteContent());
                                    ac.setAid(response.getAid());
                                    ac.setSex(response.getSex());
                                    ac.setEmail(response.getEmail());
                                    ac.setRcode(response.getRcode());
                                    ac.setStatus(response.isStatus());
                                    ac.setShare(response.getShare());
                                    ac.setLogin(true);
                                    // The status flag is both stored and used to show or hide the
                                    // notice on the tracked home activity, and the share value is
                                    // passed there too.
                                    if (response.isStatus()) {
                                        ActivityTracker.getInstance().getHomeActivity().showNotice();
                                    } else {
                                        ActivityTracker.getInstance().getHomeActivity().hideNotice();
                                    }
                                    ActivityTracker.getInstance().getHomeActivity().setShare(response.getShare());
                                    // The stored record has account type "1", so a later
                                    // loadSavedUsers picks it up for the prefill.
                                    UserDao.saveUser(getApplicationContext(), ac);
                                    setAutoLogin(true);
                                    // Posted only after the user has been stored and auto-login
                                    // set, so subscribers see the filled-in application state.
                                    EventBus.getDefault().post(new LoginEvent(0));

                                    // A non-empty birthday URL opens that dialog screen with the
                                    // URL under key "url" before this screen closes.
                                    if (!StringUtils.isEmpty(response.getBirthdayUrl())) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", response.getBirthdayUrl());
                                        BaseActivity.showActivity(LoginActivity.this, HappyBirthdayDialog.class, bundle);
                                    }
                                }

                                // Runs for every result code of "1", even when the cast
                                // application object is null.
                                finishWithResult();

                            }

                        } else {
                            // A null response body gets a generic error toast and keeps the user
                            // on this screen.
                            ToastUtil.showToast(LoginActivity.this, "发生异常，请退出重试");
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoading();
                        // Maps the status and message to a key. Only the three keys tested below
                        // show a toast; any other key, or null, shows nothing.
                        String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                        if (errormsg != null) {
                            if (errormsg.equals("generic_error")) {
                                ToastUtil.showToast(LoginActivity.this, R.string.network_error);
                            }
                            if (errormsg.equals("no_internet")) {
                                ToastUtil.showToast(LoginActivity.this, R.string.unnetwork_connection);
                            }
                            if (errormsg.equals("generic_server_down")) {
                                ToastUtil.showToast(LoginActivity.this, R.string.network_slow);
                            }
                        }
                    }

                });
    }


    /**
     * 加载晚间主题
     */
    private void applyEveningTheme() {
        backgroundImage.setBackgroundResource(R.mipmap.login_evening);
        loginButtonPadding.setBackgroundResource(R.drawable.login_frame_evening);

        backIcon.setBackgroundResource(R.mipmap.close_white);
        appIcon.setBackgroundResource(R.mipmap.lcgj_icon);
        phoneUserIcon.setBackgroundResource(R.mipmap.logo58);
        phonePasswordIcon.setBackgroundResource(R.mipmap.logo2);
        phoneEdit.setHintTextColor(getResources().getColor(R.color.text_white));
        passwordEdit.setHintTextColor(getResources().getColor(R.color.text_white));
        phoneEdit.setTextColor(getResources().getColor(R.color.text_white));
        passwordEdit.setTextColor(getResources().getColor(R.color.text_white));

        loginButton.setBackgroundResource(R.drawable.login_evening_bt);
        loginButton.setTextColor(getResources().getColor(R.color.text_white));

        topDivider.setBackgroundColor(getResources().getColor(R.color.text_white));
        bottomDivider.setBackgroundColor(getResources().getColor(R.color.text_white));
        forgetPasswordText.setTextColor(getResources().getColor(R.color.text_white));
        registerText.setTextColor(getResources().getColor(R.color.text_white));
        newUserIcon.setBackgroundResource(R.mipmap.logo3);

        // //设置透明度
        loginButton.getBackground().setAlpha(70);
        // The alpha calls come after setBackgroundResource and setBackgroundColor above, because
        // those replace the drawable the alpha acts on. On the 0–255 scale, 100 draws the frame
        // and dividers at about 39 percent, and the button at 70 is fainter still.
        loginButtonPadding.getBackground().setAlpha(100);
        topDivider.getBackground().setAlpha(100);
        bottomDivider.getBackground().setAlpha(100);
    }

    /**
     * 加载夜晚主题
     */
    private void applyNightTheme() {
        backgroundImage.setBackgroundResource(R.mipmap.login_night);
        loginButtonPadding.setBackgroundResource(R.drawable.login_frame_evening);

        backIcon.setBackgroundResource(R.mipmap.close_white);
        appIcon.setBackgroundResource(R.mipmap.lcgj_icon);
        phoneUserIcon.setBackgroundResource(R.mipmap.logo58);
        phonePasswordIcon.setBackgroundResource(R.mipmap.logo2);
        phoneEdit.setHintTextColor(getResources().getColor(R.color.text_white));
        passwordEdit.setHintTextColor(getResources().getColor(R.color.text_white));
        phoneEdit.setTextColor(getResources().getColor(R.color.text_white));
        passwordEdit.setTextColor(getResources().getColor(R.color.text_white));

        loginButton.setBackgroundResource(R.drawable.login_evening_bt);
        loginButton.setTextColor(getResources().getColor(R.color.text_white));

        topDivider.setBackgroundColor(getResources().getColor(R.color.text_white));
        bottomDivider.setBackgroundColor(getResources().getColor(R.color.text_white));
        forgetPasswordText.setTextColor(getResources().getColor(R.color.text_white));
        registerText.setTextColor(getResources().getColor(R.color.text_white));
        newUserIcon.setBackgroundResource(R.mipmap.logo5);

        // //设置透明度
        loginButton.getBackground().setAlpha(70);
        loginButtonPadding.getBackground().setAlpha(100);
        topDivider.getBackground().setAlpha(100);
        bottomDivider.getBackground().setAlpha(100);
    }

    /**
     * 加载白天主题
     */
    private void applyDayTheme() {
        backgroundImage.setBackgroundResource(R.mipmap.login_day);
        loginButtonPadding.setBackgroundResource(R.drawable.login_frame_day);

        backIcon.setBackgroundResource(R.mipmap.close_grey);
        appIcon.setBackgroundResource(R.mipmap.lcgj_icon_day);
        phoneUserIcon.setBackgroundResource(R.mipmap.logo8);
        phonePasswordIcon.setBackgroundResource(R.mipmap.logo7);
        phoneEdit.setHintTextColor(getResources().getColor(R.color.text_grey));
        passwordEdit.setHintTextColor(getResources().getColor(R.color.text_grey));
        phoneEdit.setTextColor(getResources().getColor(R.color.text_dark_grey));
        passwordEdit.setTextColor(getResources().getColor(R.color.text_dark_grey));

        loginButton.setBackgroundResource(R.drawable.login_day_bt);
        loginButton.setTextColor(getResources().getColor(R.color.text_white));

        topDivider.setBackgroundColor(getResources().getColor(R.color.text_dark_grey));
        bottomDivider.setBackgroundColor(getResources().getColor(R.color.text_dark_grey));
        forgetPasswordText.setTextColor(getResources().getColor(R.color.text_dark_grey));
        registerText.setTextColor(getResources().getColor(R.color.text_dark_grey));
        newUserIcon.setBackgroundResource(R.mipmap.logo4);

        // //设置透明度
        loginButtonPadding.getBackground().setAlpha(100);
        topDivider.getBackground().setAlpha(100);
        bottomDivider.getBackground().setAlpha(100);
    }

    /**
     * 加载早晨主题
     */
    private void applyMorningTheme() {
        backgroundImage.setBackgroundResource(R.mipmap.login_morning);
        loginButtonPadding.setBackgroundResource(R.drawable.login_frame_day);

        backIcon.setBackgroundResource(R.mipmap.close_white);
        appIcon.setBackgroundResource(R.mipmap.lcgj_icon);
        phoneUserIcon.setBackgroundResource(R.mipmap.logo8);
        phonePasswordIcon.setBackgroundResource(R.mipmap.logo7);
        phoneEdit.setHintTextColor(getResources().getColor(R.color.text_dark_grey));
        passwordEdit.setHintTextColor(getResources().getColor(R.color.text_dark_grey));
        phoneEdit.setTextColor(getResources().getColor(R.color.text_dark_grey));
        passwordEdit.setTextColor(getResources().getColor(R.color.text_dark_grey));

        loginButton.setBackgroundResource(R.drawable.login_morning_bt);
        loginButton.setTextColor(getResources().getColor(R.color.text_white));

        topDivider.setBackgroundColor(getResources().getColor(R.color.text_dark_grey));
        bottomDivider.setBackgroundColor(getResources().getColor(R.color.text_dark_grey));
        forgetPasswordText.setTextColor(getResources().getColor(R.color.text_white));
        registerText.setTextColor(getResources().getColor(R.color.text_white));
        newUserIcon.setBackgroundResource(R.mipmap.logo5);

        // //设置透明度
        loginButton.getBackground().setAlpha(150);
        loginButtonPadding.getBackground().setAlpha(100);
        topDivider.getBackground().setAlpha(100);
        bottomDivider.getBackground().setAlpha(100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK acts here; cancelled and other results just pass on to the superclass.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 4) {
                    finishWithResult();
                }
                if (requestCode == 108) {
                    // Reloads from the store, since password retrieval may have saved new
                    // credentials, then prefills from the first saved account as applyTimeTheme
                    // does.
                    loadSavedUsers();
                    if (savedUsers.size() > 0) {
                        UserInfo user = savedUsers.get(0);
                        phoneEdit.setText(user.getMobile());
                        passwordEdit.setText(user.getPassword());
                    }
                }
                break;
            case RESULT_CANCELED:
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent arg1) {
        // The back key runs the same exit and slide-down transition as the close icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
        }
        return false;
    }

    /**
     * 登录成功后，返回上次请求的页面
     */
    private void finishWithResult() {
        // Hands RESULT_OK with an empty intent to the caller, then closes with the slide-down
        // transition. It is used both after a successful login and when registration reports
        // success.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        exit();
        overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
    }


}
