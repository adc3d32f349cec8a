/*
 * Drives a login screen with two tabs, one for a membership card number and one for a phone
 * number, prefilled from users stored through PasswordEncoder and kept in the shared LoginState
 * singleton. A login runs as a chain of network calls on CardQueryService, each answered on its
 * own Handler: requestLogin, then requestToken for user info, then fetchMileage, and finally
 * saveLoginResult, which persists the user and opens HomePage. When the login answer asks for it,
 * a card query is made first and the login is retried with the member number found; directLogin
 * then becomes false, and the chain ends in SecurityVerificationActivity, whose OK result saves
 * the login. State shared across these steps lives in fields (account, password, crmMemberId,
 * loginBean, userinfoBean) and in the static loginType, so the order of calls matters. A
 * version-check dialog may be shown on entry, depending on the VersionResult held by the
 * application.
 */
package com.ralrolio.lcgj.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.user.PasswordEncoder;
import com.ralrolio.lcgj.user.SavedUser;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.utils.InputKeyListener;
import com.ralrolio.lcgj.util.PhoneMasker;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.net.bean.CurrentMileage;
import com.ralrolio.lcgj.net.bean.CurrentMileage.CurrentMileageResult;
import com.ralrolio.lcgj.net.bean.LoginBean;
import com.ralrolio.lcgj.net.bean.LoginBean.LoginResult;
import com.ralrolio.lcgj.net.bean.QueryCard;
import com.ralrolio.lcgj.net.bean.QueryCard.Cards;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.net.bean.UserinfoBean.UserinfoResult;
import com.ralrolio.lcgj.net.bean.VersionCheck.VersionResult;
import com.ralrolio.lcgj.service.PushDemoReceiver;
import com.ralrolio.lcgj.ui.AppStart;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.HomePage;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.UI_tools.RegisterPromptDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.UI_tools.VersionUpdateDialog;
import com.ralrolio.lcgj.ui.pickview.data.RegionLookup;
import com.ralrolio.lcgj.ui.register.Register;
import com.ralrolio.lcgj.ui.security.SecurityVerificationActivity;
import com.ralrolio.lcgj.ui.security.SendFindCard;
import com.ralrolio.lcgj.ui.security.SendResetPassword;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面
 */

public class LoginMain extends BaseActivity implements
        OnClickListener, OnTouchListener {
    /**
     * 用户类型 ：1：手机号 ；2：卡号
     */
    private static int loginType = 2;
    /**
     * 卡号输入框
     */
    private EditText cardNumberEdit;
    /**
     * 手机号输入框
     */
    private EditText phoneEdit;
    /**
     * Password field of the card tab. login() reads it whenever loginType is not 1.
     */
    private EditText cardPasswordEdit;
    private EditText phonePasswordEdit;
    private EditText aviationEdit;
    private EditText levelEdit;
    private LinearLayout voluntarilyLayout;
    private ImageView voluntarilyImage;
    private TextView forgetPasswordText;
    private TextView forgetCardText;
    /**
     * Unmasked card number behind the masked text shown in cardNumberEdit. login() sends it
     * instead of the field text while cardFilled is true.
     */
    private String savedCardNumber;
    /**
     * 登录帐号
     */
    private String account;
    /**
     * 登录密码
     */
    private String password;
    private SharedPreferences preferences;
    /**
     * 版本升级
     */
    private VersionResult versionResult;
    /**
     * 正在登录提示框
     */
    private LoadingDialog loadingDialog;
    /**
     * CRM member id from the first login result. It is passed to the user-info request and again
     * to the mileage request, so it must be set before either call.
     */
    private String crmMemberId;
    /**
     * 登陆接口返回信息
     */
    private LoginBean loginBean;
    /**
     * 用户基本信息查询返回结果
     */
    private UserinfoBean userinfoBean;
    /**
     * 卡号查询接口返回结果
     */
    private QueryCard queryCard;
    /**
     * 查询当前里程返回结果
     */
    private CurrentMileage currentMileage;
    /**
     * 软件盘管理类
     */
    private InputMethodManager inputMethodManager;
    /**
     * 记住过登陆状态标志
     */
    private boolean autoLogin;
    /**
     * 是否选择自动登录
     */
    private boolean voluntarilyLogin;
    private Display display;
    /**
     * Dropdown of saved accounts. A new one is built each time a select icon is tapped, and
     * dismissPopup closes the most recent one.
     */
    private LoginPopupWindow popupWindow;
    /**
     * Width and height of cardContainer, read once after layout. They size the account dropdown,
     * with one row per saved user at this height.
     */
    private int cardLayoutWidth;
    private int cardLayoutHeight;
    /**
     * 存储用户过的登录方式
     */
    LoginState savedLogin;
    /**
     * Static, so it outlives this activity instance. onClick compares against it to skip reloading
     * the tab that is already showing.
     */
    private static int lastTabId;
    private ScrollView scrollView;
    private ImageView logoImage;
    private Button cardTab, phoneTab;
    private Button cardDeleteButton;
    private Button cardPasswordDeleteButton;
    private Button phoneDeleteButton;
    private Button phonePasswordDeleteButton;
    private Button phoneApplyButton;
    private Button phoneLoginButton;
    private LinearLayout cardLayout;
    private LinearLayout phoneLayout;
    private RelativeLayout cardContainer;
    private RelativeLayout phoneContainer;
    private ImageView cardSelectIcon;
    private ImageView phoneSelectIcon;
    /**
     * Sends every login-chain request and delivers each result to the Handler passed with it.
     * cancel() is called when the loading dialog is cancelled.
     */
    private CardQueryService presenter = null;
    /**
     * 存储所有用户
     */
    private List<SavedUser> allUsers = new ArrayList<SavedUser>();
    /**
     * 存储所有通过手机号登录的用户
     */
    private List<SavedUser> phoneUsers = new ArrayList<SavedUser>();
    /**
     * 存储所有通过卡号登录的用户
     */
    private List<SavedUser> cardUsers = new ArrayList<SavedUser>();
    /**
     * Stays false until the first window focus change has measured cardContainer. Both select
     * icons do nothing before that, because the sizes would still be zero.
     */
    private boolean cardLayoutMeasured = false;
    /**
     * 登录帐号下拉列表Adapter
     */
    private UserListAdapter userListAdapter = null;
    /**
     * 是否直接登录
     */
    private boolean directLogin = true;


    /**
     * Builds the screen and decides between auto-login, a prefilled form and an update dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A non-null bundle means the system is recreating this activity. Instead of restoring it,
        // the app restarts through AppStart and this instance exits.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, AppStart.class);
            startActivity(intent);
            exit();
        } else {
            setContentView(R.layout.login_main);
            // 获取软键盘焦点
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 初始化软件盘状态
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // get screen size
            WindowManager windowManager = getWindowManager();
            display = windowManager.getDefaultDisplay();
            versionResult = ((ZYHApplication) getApplication()).getVersion();
            // Must run before initLoginMode, because it sets savedLogin and fills the per-type
            // lists that the tab switch reads to prefill fields.
            loadSavedUsers();
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            autoLogin = getSharedPreferences("register", Context.MODE_PRIVATE)
                    .getBoolean("logout", true);
            // autoLogin ends up as this intent extra, true when it is absent. fillFromIntent uses
            // it to decide whether a stored password sends the user straight to HomePage.
            autoLogin = getIntent().getBooleanExtra("automaticallyLogin", true);
            // The auto-login checkbox defaults to on the first time. toggleVoluntarily writes it
            // back under the same file and key.
            voluntarilyLogin = getSharedPreferences("selectAutomaticLogin", Context.MODE_PRIVATE).getBoolean("selectAutomaticLogin", true);
            Intent intent = getIntent();
            // Views must be bound before initLoginMode, since both tab-switch methods write to
            // them.
            bindViews();
            initLoginMode();
            // Created before any fillFromIntent call, because fillFromIntent can call login(),
            // which uses presenter right away.
            presenter = new CardQueryService();
            // 软件升级
            if (versionResult != null) {
                // Type "1" skips both inner branches and only shows the update dialog, with no
                // prefill from the intent. Type "2" shows the dialog only when the server version
                // differs from the installed one and iscompulsively is null or "0". Any other type
                // goes straight to fillFromIntent.
                if (!versionResult.getType().equals("1")) {
                    if (!versionResult.getType().equals("2")) {
                        // 不升级
                        fillFromIntent(intent);
                        return;
                    } else if (versionResult.getVersion().equals(
                            NetworkUtils.getVersionName(this))
                            || versionResult.getIscompulsively() != null
                            && !versionResult.getIscompulsively().equals("0")) {
                        fillFromIntent(intent);
                        return;
                    }
                }
                checkVersion(versionResult);
            } else {
                fillFromIntent(intent);
            }
        }
    }

    /**
     * 从Intent获取传过来的信息
     *
     * @param intent
     */
    private void fillFromIntent(Intent intent) {
        String cardnum = intent.getStringExtra("cardNum");
        if (cardnum != null && !"".equals(cardnum)) {
            // Switching tabs first makes loginType 2, so a login started below uses the card path.
            switchToCardLogin();
            // Called only when auto-login is off, so the option always ends on and is written to
            // preferences as true.
            if (!voluntarilyLogin)
                toggleVoluntarily();
            // The fields are cleared so that the tab switch's prefill does not stay when the
            // passed card matches no saved user.
            cardNumberEdit.setText("");
            cardPasswordEdit.setText("");
            // Example: a passed number equal to a saved user's card with a stored password fills
            // both fields and logs in at once. With an empty stored password, only the masked
            // number is filled.
            for (int i = 0; i < cardUsers.size(); i++) {
                SavedUser user = cardUsers.get(i);
                if (cardnum.equals(user.getCardNumber())) {
                    savedCardNumber = cardnum;
                    cardnum = PhoneMasker.mask(cardnum);
                    cardNumberEdit.setText(cardnum);
                    cardFilled = true;
                    if (user.getPassword() != null && !"".equals(user.getPassword())) {
                        cardPasswordEdit.setText(user.getPassword());
                        login();
                    }
                    return;
                }
            }
            // The passed number goes first in a copy of the saved card users, as an entry that has
            // only a card number. Choosing it in the dialog fills the number but does not log in,
            // because userOptionListener returns when the password is empty.
            if (cardUsers.size() > 0) {
                List<SavedUser> list = new ArrayList<>();
                list.addAll(cardUsers);
                SavedUser user = new SavedUser();
                user.setCardNumber(cardnum);
                list.add(0, user);
                UserOptionDialog loginOption = new UserOptionDialog(this, list);
                loginOption.setOnKeyListener(new BackKeyListener());
                loginOption.setUserOptionListener(userOptionListener);
                loginOption.show();
            } else {
                savedCardNumber = cardnum;
                cardnum = PhoneMasker.mask(cardnum);
                cardNumberEdit.setText(cardnum);
                cardFilled = true;
            }
            return;
        }
        // With a stored password and autoLogin, the same intent, extras included, is retargeted to
        // HomePage. This activity is not finished here.
        if (savedLogin != null && savedLogin.password != null
                && !savedLogin.password.equals("") && autoLogin) {
            intent.setClass(LoginMain.this, HomePage.class);
            startActivity(intent);
        } else {
            checkVersion(versionResult);
        }
    }

    /**
     * Copies a stored user into the LoginState singleton and points savedLogin at it.
     * Integer.valueOf throws NumberFormatException when the stored login type is not numeric.
     */
    private void applySavedUser(SavedUser user) {
        savedLogin = LoginState.getInstance();
        savedLogin.cardNumber = user.getCardNumber();
        savedLogin.isDefaultPassword = user.getIsDefaultPassword();
        savedLogin.password = user.getPassword();
        savedLogin.date = user.getDate();
        savedLogin.loginType = Integer.valueOf(user.getLoginType());
        savedLogin.crmMemberId = user.getCrmMemberId();
        savedLogin.phone = user.getPhone();
        savedLogin.userId = user.getId();
    }

    /**
     * Reports the start of a session to the analytics library.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Reports the end of a session, paired with onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 绑定视图
     */
    private void bindViews() {
        // 登录界面父容器
        scrollView = (ScrollView) findViewById(R.id.login_scrollView);
        // 卡号登录界面
        cardContainer = (RelativeLayout) findViewById(R.id.login_cardLayout);
        // 手机号登录界面
        phoneContainer = (RelativeLayout) findViewById(R.id.login_phoneLayout);
        // 卡登录界面列表选择控件
        cardSelectIcon = (ImageView) findViewById(R.id.login_cardSelect);
        // 手机号登录界面列表选择控件
        phoneSelectIcon = (ImageView) findViewById(R.id.login_phoneSelect);
        logoImage = (ImageView) findViewById(R.id.login_image_logo);
        phoneTab = (Button) findViewById(R.id.login_phone);
        cardTab = (Button) findViewById(R.id.login_card);
        cardLayout = (LinearLayout) findViewById(R.id.login_card_layout);
        phoneLayout = (LinearLayout) findViewById(R.id.login_phone_layout);
        // 卡号登录帐号文本框删除按钮
        cardDeleteButton = (Button) findViewById(R.id.login_cardDelete);
        // 卡号登录密码文本框删除按钮
        cardPasswordDeleteButton = (Button) findViewById(R.id.login_cardPasswordDelete);
        // 手机号登录帐号文本框删除按钮
        phoneDeleteButton = (Button) findViewById(R.id.login_phoneDelete);
        // 手机号登录密码文本框删除按钮
        phonePasswordDeleteButton = (Button) findViewById(R.id.login_phonePasswordDelete);
        cardNumberEdit = (EditText) findViewById(R.id.soulmatesCardEdit);
        cardPasswordEdit = (EditText) findViewById(R.id.soulmatesCard_PasswordEdit);
        phoneEdit = (EditText) findViewById(R.id.login_phoneEdit);
        phonePasswordEdit = (EditText) findViewById(R.id.login_phonePasswordEdit);
        voluntarilyLayout = (LinearLayout) findViewById(R.id.login_voluntarilyLayout);
        voluntarilyImage = (ImageView) findViewById(R.id.login_voluntarilyImage);
        // 忘记卡号或手机号
        forgetCardText = (TextView) findViewById(R.id.login_ForgetCard);
        // 忘记密码
        forgetPasswordText = (TextView) findViewById(R.id.login_ForgetPassword);
        // 申请按钮
        phoneApplyButton = (Button) findViewById(R.id.login_phone_apply);
        // 登录按钮
        phoneLoginButton = (Button) findViewById(R.id.login_phone_login);
        //输入的舱位
        aviationEdit = (EditText) findViewById(R.id.login_mian_aviation);
        //输入的等级
        levelEdit = (EditText) findViewById(R.id.login_mian_level);
        // 监听各按钮点击事件
        forgetCardText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        voluntarilyLayout.setOnClickListener(this);
        cardSelectIcon.setOnClickListener(this);
        phoneSelectIcon.setOnClickListener(this);
        phoneTab.setOnClickListener(this);
        cardTab.setOnClickListener(this);
        phoneApplyButton.setOnClickListener(this);
        phoneLoginButton.setOnClickListener(this);
        cardDeleteButton.setOnClickListener(this);
        cardPasswordDeleteButton.setOnClickListener(this);
        phoneDeleteButton.setOnClickListener(this);
        phonePasswordDeleteButton.setOnClickListener(this);
        // Touches on the scroll area go to onTouch, which hides the soft keyboard.
        scrollView.setOnTouchListener(this);
        cardNumberEdit.setKeyListener(new InputKeyListener());
        cardPasswordEdit.setKeyListener(new InputKeyListener());
        phoneEdit.setKeyListener(new InputKeyListener());
        phonePasswordEdit.setKeyListener(new InputKeyListener());
        // 输入卡号改变删除按钮是否显示
        ButtonVisibilityFocusListener ccl = new ButtonVisibilityFocusListener();
        ccl.bind(cardDeleteButton, cardNumberEdit);
        cardNumberEdit.setOnFocusChangeListener(ccl);
        LoginTypeTextWatcher tcl = new LoginTypeTextWatcher();
        // The number fields get LoginTypeTextWatcher with their tab's type, 2 for card and 1 for
        // phone. Besides the button, it clears or restores the matching password field.
        tcl.bind(cardDeleteButton, cardNumberEdit, 2);
        cardNumberEdit.addTextChangedListener(tcl);
        ButtonVisibilityFocusListener ccl1 = new ButtonVisibilityFocusListener();
        ccl1.bind(cardPasswordDeleteButton, cardPasswordEdit);
        cardPasswordEdit.setOnFocusChangeListener(ccl1);
        TextVisibilityWatcher tcl1 = new TextVisibilityWatcher();
        tcl1.bind(cardPasswordDeleteButton, cardPasswordEdit);
        cardPasswordEdit.addTextChangedListener(tcl1);
        ButtonVisibilityFocusListener ccl2 = new ButtonVisibilityFocusListener();
        ccl2.bind(phoneDeleteButton, phoneEdit);
        phoneEdit.setOnFocusChangeListener(ccl2);
        LoginTypeTextWatcher tcl2 = new LoginTypeTextWatcher();
        tcl2.bind(phoneDeleteButton, phoneEdit, 1);
        phoneEdit.addTextChangedListener(tcl2);
        ButtonVisibilityFocusListener ccl3 = new ButtonVisibilityFocusListener();
        ccl3.bind(phonePasswordDeleteButton, phonePasswordEdit);
        phonePasswordEdit.setOnFocusChangeListener(ccl3);
        TextVisibilityWatcher tcl3 = new TextVisibilityWatcher();
        tcl3.bind(phonePasswordDeleteButton, phonePasswordEdit);
        phonePasswordEdit.addTextChangedListener(tcl3);
        // Any editor action on the card password, whatever the action id, starts a login.
        // Returning true consumes the event.
        cardPasswordEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                login();
                return true;
            }
        });
        // Same behavior for the phone password field.
        phonePasswordEdit
                .setOnEditorActionListener(new OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        login();
                        return true;
                    }
                });
    }

    /**
     * Measures cardContainer on the first focus change, when layout has given it a real size.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flag is set inside the loop body, so the measurement runs only on the first call.
        while (!cardLayoutMeasured) {
            measureCardLayout();
            cardLayoutMeasured = true;
        }
    }

    /**
     * 测量登录卡号布局宽高
     */
    private void measureCardLayout() {
        int width = cardContainer.getWidth();
        int height = cardContainer.getHeight();
        cardLayoutWidth = width;
        cardLayoutHeight = height;
    }

    /**
     * 读取已保存用户
     */
    private void loadSavedUsers() {
        allUsers.clear();
        phoneUsers.clear();
        cardUsers.clear();
        // allUsers is replaced by the list loadUsers returns. The first entry becomes savedLogin,
        // so the order of that list decides which account prefills.
        allUsers = PasswordEncoder.loadUsers();
        if (allUsers.size() > 0) {
            SavedUser user = allUsers.get(0);
            applySavedUser(user);
        }
        for (int i = 0; i < allUsers.size(); i++) {
            SavedUser user = allUsers.get(i);
            // Only the string "1" counts as a phone login. Any other value, including an
            // unexpected one, puts the user in the card list.
            if (user.getLoginType().equals("1")) {
                phoneUsers.add(user);
            } else {
                cardUsers.add(user);
            }
        }
    }

    /**
     * Closes the dropdown built by the most recent select-icon tap.
     */
    public void dismissPopup() {
        popupWindow.dismiss();
    }

    /**
     * Removes entries with the given id from allUsers only. Callers remove the user from the
     * per-type list and from storage themselves.
     */
    private void removeUserById(int userID) {
        for (int i = 0; i < allUsers.size(); i++) {
            if (allUsers.get(i).getId() == userID)
                allUsers.remove(i);
        }
    }

    /**
     * 帐号下拉列表的选择、删除处理器
     */
    Handler cardSelectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int listType = data.getInt("loginType");
            switch (msg.what) {
                case 1: {
                    // A selection fills the tab's fields from the chosen row, with the card shown
                    // masked and its raw value kept in savedCardNumber. It then clears the shared
                    // LoginState and closes the dropdown.
                    int selIndex = data.getInt("selIndex");
                    if (listType == 2) {
                        cardFilled = true;
                        String card = cardUsers.get(selIndex).getCardNumber();
                        savedCardNumber = card;
                        card = PhoneMasker.mask(card);
                        cardNumberEdit.setText(card);
                        cardPasswordEdit.setText(cardUsers.get(selIndex).getPassword());
                    } else {
                        phoneEdit.setText(phoneUsers.get(selIndex).getPhone());
                        phonePasswordEdit.setText(phoneUsers.get(selIndex).getPassword());
                    }
                    if (savedLogin != null) {
                        savedLogin.clear();
                    }
                    dismissPopup();
                    break;
                }
                case 2: {
                    // A deletion removes the user from the per-type list, allUsers and storage.
                    // Because the adapter was built on that same list, notifyDataSetChanged shows
                    // the shorter list.
                    int delIndex = data.getInt("delIndex");
                    int userid;
                    if (listType == 2) {
                        userid = cardUsers.get(delIndex).getId();
                        cardUsers.remove(delIndex);
                        removeUserById(userid);
                        // If the deleted user was the one prefilled, savedLogin moves to the first
                        // remaining user of that type, or stays null when none is left.
                        if (savedLogin != null && savedLogin.userId == userid) {
                            savedLogin.clear();
                            savedLogin = null;
                            if (cardUsers.size() > 0) {
                                SavedUser user = cardUsers.get(0);
                                applySavedUser(user);
                            }
                        }
                        if (cardUsers.size() == 0) {
                            dismissPopup();
                        }
                        // Re-running the tab switch refreshes the visible fields from whatever is
                        // now first.
                        switchToCardLogin();
                    } else {
                        userid = phoneUsers.get(delIndex).getId();
                        phoneUsers.remove(delIndex);
                        removeUserById(userid);
                        if (savedLogin != null && savedLogin.userId == userid) {
                            savedLogin.clear();
                            savedLogin = null;
                            if (phoneUsers.size() > 0) {
                                SavedUser user = phoneUsers.get(0);
                                applySavedUser(user);
                            }
                        }
                        if (phoneUsers.size() == 0) {
                            dismissPopup();
                        }
                        switchToPhoneLogin();
                    }
                    PasswordEncoder.delete(userid);
                    userListAdapter.notifyDataSetChanged();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Touch事件触发方法
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean add = false;
        // 隐藏软键盘
        try {
            add = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return add;
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.login_phone:
                if (lastTabId != R.id.login_phone) {
                    switchToPhoneLogin();
                }
                break;
            case R.id.login_card:
                if (lastTabId != R.id.login_card) {
                    switchToCardLogin();
                }
                break;
            // Opens the card-user dropdown under cardContainer, but only after measurement and
            // when saved card users exist.
            case R.id.login_cardSelect:
                try {
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cardLayoutMeasured && cardUsers.size() > 0) {
                    userListAdapter = new UserListAdapter(this, cardSelectHandler, cardUsers, 2);
                    int popupHeight = 0;
                    // Height example: with 3 users and a measured row height of 50, the popup is
                    // 50 × 3 + 8 = 158. With five or more users, 0 is passed.
                    if (cardUsers.size() < 5) {
                        popupHeight = cardLayoutHeight * cardUsers.size() + 8;
                    }
                    popupWindow = new LoginPopupWindow(this,
                            userListAdapter, cardLayoutWidth,
                            popupHeight);
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        break;
                    }
                    popupWindow.showAsDropDown(cardContainer, 0, 1);
                }
                break;
            // Clearing savedCardNumber and cardFilled makes login() read whatever the user types
            // next.
            case R.id.login_cardDelete:
                savedCardNumber = null;
                cardFilled = false;
                cardNumberEdit.setText("");
                cardPasswordEdit.setText("");
                break;
            // Besides emptying the field, this erases the stored password of the first saved card
            // user when the card field text equals that user's card number.
            case R.id.login_cardPasswordDelete:
                cardPasswordEdit.setText("");
                String card = cardNumberEdit.getText().toString();
                if (cardUsers.size() > 0) {
                    SavedUser user = cardUsers.get(0);
                    if (card != null && !card.equals("")
                            && user.getCardNumber().equals(card))
                        try {
                            PasswordEncoder.clearPassword(user.getId());
                            user.setPassword("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
                break;
            // Same dropdown for phone users, anchored and sized like the card one.
            case R.id.login_phoneSelect:
                try {
                    inputMethodManager.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cardLayoutMeasured && phoneUsers.size() > 0) {
                    userListAdapter = new UserListAdapter(this, cardSelectHandler, phoneUsers, 1);
                    int popupHeight = 0;
                    if (phoneUsers.size() < 5)
                        popupHeight = cardLayoutHeight * phoneUsers.size() + 8;
                    popupWindow = new LoginPopupWindow(this,
                            userListAdapter, cardLayoutWidth,
                            popupHeight);
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        break;
                    }
                    popupWindow.showAsDropDown(cardContainer, 0, 1);
                }
                break;
            case R.id.login_phoneDelete:
                phoneEdit.setText("");
                phonePasswordEdit.setText("");
                break;
            // Empties the phone password and, when the phone text equals the first saved phone
            // user's number, erases that user's stored password.
            case R.id.login_phonePasswordDelete:
                phonePasswordEdit.setText("");
                String phone = phoneEdit.getText().toString();
                if (phoneUsers.size() > 0) {
                    SavedUser user = phoneUsers.get(0);
                    if (phone != null && !phone.equals("")
                            && user.getPhone().equals(phone))
                        try {
                            PasswordEncoder.clearPassword(user.getId());
                            user.setPassword("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
                break;
            case R.id.login_voluntarilyLayout:
                toggleVoluntarily();
                break;
            // Logs an analytics event and opens registration.
            case R.id.login_phone_apply:
                MobclickAgent.onEvent(this, "dj005");
                intent.setClass(this, Register.class);
                startActivity(intent);
                break;
            case R.id.login_phone_login:
                login();
                break;
            case R.id.login_ForgetCard:
                MobclickAgent.onEvent(this, "jrdx001");
                intent.setClass(this, SendFindCard.class);
                startActivity(intent);
                break;
            case R.id.login_ForgetPassword:
                MobclickAgent.onEvent(this, "jrdx005");
                intent.setClass(this, SendResetPassword.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 自动登录选项状态切换
     */
    private void toggleVoluntarily() {
        if (!voluntarilyLogin) {
            MobclickAgent.onEvent(LoginMain.this, "jrdx009");
            voluntarilyImage.setBackgroundResource(R.drawable.voluntarily_yes);
            voluntarilyLogin = true;
        } else {
            MobclickAgent.onEvent(LoginMain.this, "jrdx010");
            voluntarilyImage.setBackgroundResource(R.drawable.voluntarily_no);
            voluntarilyLogin = false;
        }
        getSharedPreferences("selectAutomaticLogin", Context.MODE_PRIVATE).edit().putBoolean("selectAutomaticLogin", voluntarilyLogin).commit();
    }

    /**
     * 登录
     */
    private void login() {
        // Phone rules: the account must be exactly 11 characters and the password exactly 6. Card
        // logins check only the password length.
        if (loginType == 1) {
            account = phoneEdit.getText().toString();
            password = phonePasswordEdit.getText().toString();
            if (StringUtils.isEmpty(account)) {
                ToastUtil.showToast(this, R.string.toast_input_fillIn_phone);
                return;
            }
            if (StringUtils.isEmpty(password)) {
                ToastUtil
                        .showToast(this, R.string.toast_input_fillIn_password);
                return;
            }
            if (account.length() != 11) {
                ToastUtil.showToast(this, R.string.toast_input_phone_error);
                return;
            }
            if (password.length() != 6) {
                ToastUtil
                        .showToast(this, R.string.toast_lnput_password_error);
                return;
            }
        } else {
            // A prefilled card sends the raw savedCardNumber, because the field shows the masked
            // form.
            if (cardFilled) {
                account = savedCardNumber;
            } else {
                account = cardNumberEdit.getText().toString();
            }
            password = cardPasswordEdit.getText().toString();
            if (StringUtils.isEmpty(account)) {
                ToastUtil.showToast(this, R.string.toast_input_fillIn_card);
                return;
            }
            if (StringUtils.isEmpty(password)) {
                ToastUtil
                        .showToast(this, R.string.toast_input_fillIn_password);
                return;
            }
            if (password.length() != 6) {
                ToastUtil
                        .showToast(this, R.string.toast_lnput_password_error);
                return;
            }
        }
        // A request is sent only when no loading dialog exists, so taps made while one is pending
        // do nothing. dismissLoadingDialog resets the field to allow the next attempt.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "登录中...");
            loadingDialog.setOnKeyListener(new BackKeyListener());
            loadingDialog.setCancelListener(new LoadingDialog.CancelListener() {
                @Override
                public void onCancel() {
                    dismissLoadingDialog();
                    presenter.cancel();
                }
            });
            loadingDialog.show();
            // Marks an ordinary login, which saves directly after the mileage step instead of
            // going through security verification.
            directLogin = true;
            presenter.requestLogin(this, loginHandler, account,
                    password, loginType);
        }
    }

    /**
     * 处理登陆结果
     */
    private void handleLoginResult(String msg) {
        if (msg.equals("102")) {
            dismissLoadingDialog();
            ToastUtil.showToast(this, R.string.toast_error_web);
        } else if (msg.equals("30010")) {
            // 登陆成功
            if (loginBean != null && loginBean.getResult().size() > 0) {
                LoginResult lr = loginBean.getResult().get(0);
                account = loginBean.getResult().get(0).getMemberNumber();
                crmMemberId = lr.getCRMMemberId();
                // 请求用户基本信息查询接口
                presenter.requestToken(this, userinfoHandler, account,
                        crmMemberId, lr.getToken());
            } else {
                dismissLoadingDialog();
                ToastUtil.showToast(this, R.string.toast_systemException);
            }
        } else if (msg.equals("300103")) {
            dismissLoadingDialog();
            if (loginType == 2)
                ToastUtil.showToast(this,
                        R.string.toast_login_errorCardNotMatch);
            else
                ToastUtil.showToast(this,
                        R.string.toast_login_errorPhoneNotMatch);
        } else if (msg.equals("300104")) {
            // 调用卡号查询接口
            presenter.queryCard(this, queryCardHandler, account, "", "", "");
        } else if (msg.equals("300106")) {
            // 登陆失败 - 未注册（卡号、手机号）
            dismissLoadingDialog();
            // For this code, a prompt offers registration, and only the answer "yes" opens the
            // registration screen.
            RegisterPromptDialog rDialog = new RegisterPromptDialog(LoginMain.this);
            rDialog.setResultListener(new RegisterPromptDialog.ResultListener() {
                @Override
                public void onResult(String type) {
                    rDialog.dismiss();
                    if (type.equals("yes")) {
                        Intent intent = new Intent();
                        intent.setClass(LoginMain.this, Register.class);
                        startActivity(intent);
                    }
                }

            });
            rDialog.show();
        } else if (msg.equals("-2")) {
            dismissLoadingDialog();
        } else if (msg.equals("101")) {
            dismissLoadingDialog();
            ToastUtil.showToast(this, R.string.toast_systemException);
        } else {
            dismissLoadingDialog();
            ToastUtil.showToast(this, R.string.toast_systemException);
        }
    }

    /**
     * 登录结果处理器
     */
    Handler loginHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    loginBean = (LoginBean) msg.obj;
                    if (loginBean != null)
                        handleLoginResult(loginBean.getType());
                    else
                        handleLoginResult("102");
                    break;
                case -1:
                    handleLoginResult("102");
                    break;
                case -2:
                    handleLoginResult("-2");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * True while cardNumberEdit shows a masked saved card, which tells login() to send
     * savedCardNumber. LoginTypeTextWatcher drops it once the text no longer matches.
     */
    private boolean cardFilled = false;
    /**
     * Handles a choice from the dialog opened by fillFromIntent. It always fills the masked card,
     * and it logs in only when the chosen user has a stored password.
     */
    UserOptionDialog.UserOptionListener userOptionListener = new UserOptionDialog.UserOptionListener() {
        @Override
        public void onUserSelected(SavedUser user) {
            if (user != null) {
                String cardNum = user.getCardNumber();
                String password = user.getPassword();
                if (cardNum == null || "".equals(cardNum))
                    return;
                savedCardNumber = cardNum;
                cardNum = PhoneMasker.mask(cardNum);
                cardNumberEdit.setText(cardNum);
                cardFilled = true;
                if (password == null || "".equals(password))
                    return;
                cardPasswordEdit.setText(password);
                login();
            }
        }
    };

    /**
     * 处理卡号查询结果
     */
    private void handleQueryCardResult(String msg) {
        // A null or empty type closes the dialog without a toast.
        if (msg == null || msg.equals("")) {
            dismissLoadingDialog();
        } else if (msg.equals("59970")) {
            // 卡号查询成功
            if (queryCard != null && queryCard.getResult().size() == 1) {
                directLogin = false;
                Cards cards = queryCard.getResult().get(0);
                // 使用查询到的卡号登录
                presenter.requestLogin(this, loginHandler, cards.getMemberNumber(),
                        password, 2);
            } else {
                dismissLoadingDialog();
                ToastUtil.showToast(this,
                        R.string.toast_login_error_customer_service);
            }
        } else if (msg.equals("102")) {
            dismissLoadingDialog();
            ToastUtil.showToast(this, R.string.toast_error_web);
        } else if (msg.equals("59971")) {
            dismissLoadingDialog();
            if (loginType == 2)
                ToastUtil.showToast(this, R.string.toast_login_errorCardNotMatch);
            else
                ToastUtil.showToast(this,
                        R.string.toast_resetpassword_phoneNoExsit);
        } else if (msg.equals("5997-2")) {
            dismissLoadingDialog();
            if (loginType == 2)
                ToastUtil.showToast(this, R.string.toast_login_errorCardNotMatch);
            else
                ToastUtil.showToast(this,
                        R.string.toast_resetpassword_phoneNoExsit);
        } else if (msg.equals("101")) {
            dismissLoadingDialog();
            ToastUtil.showToast(this, R.string.toast_systemException);
        }
    }

    /**
     * 卡号查询结果处理器
     */
    Handler queryCardHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    queryCard = (QueryCard) msg.obj;
                    if (queryCard != null)
                        handleQueryCardResult(queryCard.getType());
                    else
                        handleQueryCardResult("102");
                    break;
                case -1:
                    handleQueryCardResult("102");
                    break;
                case -2:
                    handleQueryCardResult("-2");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 处理用户基本查询结果
     */
    private void handleUserinfoResult(String msg) {
        if (msg.equals("102")) {
            dismissLoadingDialog();
            ToastUtil.showToast(this, R.string.toast_error_web);
        } else if (msg.equals("40010")) {
            presenter
                    .fetchMileage(this, mileageHandler, account, crmMemberId);
        } else if (msg.equals("-2")) {
            dismissLoadingDialog();
        } else if (msg.equals("101")) {
            dismissLoadingDialog();
            ToastUtil.showToast(this, R.string.toast_systemException);
        } else if (msg.equals("103")) {
            dismissLoadingDialog();
            ToastUtil.showToast(this, R.string.toast_paramsException);
        } else {
            dismissLoadingDialog();
            ToastUtil.showToast(this, R.string.toast_error_web);
        }
    }

    /**
     * 用户基本查询结果处理器
     */
    Handler userinfoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    userinfoBean = (UserinfoBean) msg.obj;
                    if (userinfoBean != null)
                        handleUserinfoResult(userinfoBean.getType());
                    else
                        handleUserinfoResult("102");
                    break;
                case -1:
                    handleUserinfoResult("102");
                    break;
                case -2:
                    handleUserinfoResult("-2");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 处理里程查询结果
     */
    private void handleMileageResult(String msg) {
        dismissLoadingDialog();
        if (msg.equals("102")) {
            ToastUtil.showToast(this, R.string.toast_error_web);
        } else if (msg.equals("-2")) {
            dismissLoadingDialog();
        } else if (msg.equals("101")) {
            dismissLoadingDialog();
            ToastUtil.showToast(this, R.string.toast_systemException);
        } else {
            List<CurrentMileageResult> mileageList = currentMileage
                    .getResult();
            CurrentMileageResult mileageResult;
            // With an empty result list, the application gets a blank mileage object rather than
            // null.
            if (mileageList.size() > 0) {
                mileageResult = mileageList.get(0);
            } else {
                mileageResult = new CurrentMileage.CurrentMileageResult();
            }
            ((ZYHApplication) getApplication()).setCurrentMileage(mileageResult);
            // An ordinary login saves and goes home. A login retried after a card query opens
            // security verification with the phone text, member number and CRM id, using request
            // code 2.
            if (directLogin) {
                saveLoginResult(loginBean);
            } else if (loginBean != null) {
                List<LoginResult> list = loginBean.getResult();
                if (list.size() > 0) {
                    LoginResult result = list.get(0);
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setClass(this, SecurityVerificationActivity.class);
                    intent.putExtra("phone", phoneEdit.getText().toString());// 绑定手机号
                    intent.putExtra("cardNum", result.getMemberNumber());// 会员卡号
                    intent.putExtra("CRMMemberId",
                            result.getCRMMemberId());
                    startActivityForResult(intent, 2);// 进入安全验证界面
                }
            } else {
                ToastUtil.showToast(this, R.string.toast_login_error);
            }
        }
    }

    /**
     * Runs when security verification returns. loginType is set to 1 for any result, so the saved
     * login is recorded as a phone login. Only RESULT_OK saves.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginType = 1;
        switch (resultCode) {
            case RESULT_OK:
                saveLoginResult(loginBean);
                break;
        }
    }

    /**
     * Publishes the user info and login state, replaces the stored record for this user and goes
     * home.
     */
    private void saveLoginResult(LoginBean loginBean) {
        // 保存登录信息
        List<UserinfoResult> userinfo = null;
        if (userinfoBean != null)
            userinfo = userinfoBean.getResult();
        if (userinfo != null && userinfo.size() > 0) {
            UserinfoResult userinfoResult = userinfo.get(0);
            // 国籍
            String nationality = RegionLookup.getCountryMap(LoginMain.this).get(
                    userinfoResult.getNationality());
            userinfoResult.setNationalityName(nationality);
            // 省份
            String stateName = RegionLookup.getStateMap(LoginMain.this).get(
                    userinfoResult.getState());
            userinfoResult.setStateName(stateName);
            // 国家
            String countryName = RegionLookup.getCountryMap(LoginMain.this).get(
                    userinfoResult.getCountry());
            userinfoResult.setCountryName(countryName);
            ((ZYHApplication) getApplication()).setUserInfo(userinfoResult);

        }
        // The shared LoginState is cleared and refilled from the first login result. The password
        // is kept only when auto-login is chosen, and an empty string is kept otherwise.
        if (loginBean != null) {
            LoginState loginState = LoginState.getInstance();
            loginState.clear();
            List<LoginResult> list = loginBean.getResult();
            if (list.size() > 0) {
                LoginResult lr = list.get(0);
                // 是否选择自动登录
                if (voluntarilyLogin)
                    loginState.password = password;
                else
                    loginState.password = "";
                // 插入用户信息
                loginState.cardNumber = lr.getMemberNumber();
                loginState.loginType = loginType;
                loginState.crmMemberId = lr.getCRMMemberId();
                loginState.isDefaultPassword = lr.getIsDefaultPassword();
                loginState.date = lr.getDate();
                // The token and the version and URL fields are static on LoginState, so they apply
                // app-wide rather than to this record.
                LoginState.token = lr.getToken();
                loginState.phone = userinfoBean.getResult().get(0)
                        .getPhoneNum();
                LoginState.activityVersion = lr.getActivityVersion();
                LoginState.shopVersion = lr.getShopVersion();
                LoginState.messagePushVersion = lr.getMessagePushVersion();
                LoginState.appDownloadUrl = lr.getAppDownloadUrl();
                LoginState.submitPersionVersion = lr
                        .getSubmitPersionVersion();
                LoginState.loggedIn = true;
                try {
                    // Any saved entry with the same phone, or the same card for a card login, is
                    // deleted from storage before save. The user then appears once, with fresh
                    // data and that entry's id.
                    if (loginType == 1) {
                        if (phoneUsers.size() > 0) {
                            for (int i = 0; i < phoneUsers.size(); i++) {
                                SavedUser user = phoneUsers.get(i);
                                String phone = user.getPhone();
                                if (phone.equals(userinfoBean.getResult().get(0)
                                        .getPhoneNum())) {
                                    loginState.userId = user.getId();
                                    PasswordEncoder.delete(user.getId());
                                }
                            }
                        }
                    } else {
                        if (cardUsers.size() > 0) {
                            for (int i = 0; i < cardUsers.size(); i++) {
                                SavedUser user = cardUsers.get(i);
                                String card = user.getCardNumber();
                                if (card.equals(lr.getMemberNumber())) {
                                    loginState.userId = user.getId();
                                    PasswordEncoder.delete(user.getId());
                                }
                            }
                        }
                    }
                    // Saving and navigating share the try, so an exception from either is only
                    // printed, and the screen stays.
                    PasswordEncoder.save(loginState);
                    goHome();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 注册推送用户
                PushDemoReceiver.bindAlias(lr.getMemberNumber(),
                        lr.getCRMMemberId());
            }
        }
    }

    /**
     * Stores the mileage bean and routes its code to handleMileageResult, with null or -1 taking
     * the "102" branch.
     */
    Handler mileageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    currentMileage = (CurrentMileage) msg.obj;
                    if (currentMileage != null)
                        handleMileageResult(currentMileage.getType());
                    else
                        handleMileageResult("102");
                    break;
                case -1:
                    handleMileageResult("102");
                    break;
                case -2:
                    handleMileageResult("-2");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 跳转至主界面
     */
    private void goHome() {
        SharedPreferences registerSettings = getSharedPreferences("register", Context.MODE_PRIVATE);
        registerSettings.edit().putBoolean("logout", voluntarilyLogin).commit();

        Intent intent = new Intent();
        intent.setClass(this, HomePage.class);
        intent.putExtra("HomePage", "login");
        startActivity(intent);
        exit();
    }

    /**
     * 切换至卡号登录
     */
    private void switchToCardLogin() {
        lastTabId = R.id.login_card;
        try {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cardTab.setBackgroundResource(R.drawable.ic_login_first_normal);
        phoneTab.setBackgroundResource(R.drawable.ic_login_first_red);
        cardTab.setTextColor(getResources().getColor(R.color.gray_color1));
        phoneTab.setTextColor(Color.parseColor("#FFFFFF"));
        phoneLayout.setVisibility(View.INVISIBLE);
        cardLayout.setVisibility(View.VISIBLE);
        loginType = 2;
        // Prefill order: savedLogin when it is a card login whose number is neither null nor the
        // text "null", else the first saved card user, else empty fields. A card is always shown
        // masked, with the raw value in savedCardNumber.
        if (savedLogin != null && savedLogin.cardNumber != null
                && !savedLogin.cardNumber.equals("null") && savedLogin.loginType == 2) {
            String card = savedLogin.cardNumber;
            cardFilled = true;
            savedCardNumber = card;
            card = PhoneMasker.mask(card);
            cardNumberEdit.setText(card);
            cardPasswordEdit.setText(savedLogin.password);
        } else if (cardUsers.size() > 0) {
            SavedUser user = cardUsers.get(0);
            String card = user.getCardNumber();
            cardFilled = true;
            savedCardNumber = card;
            card = PhoneMasker.mask(card);
            cardNumberEdit.setText(card);
            cardPasswordEdit.setText(user.getPassword());
        } else {
            cardNumberEdit.setText("");
            cardPasswordEdit.setText("");
            cardFilled = false;
        }
    }

    /**
     * 切换至手机号登录
     */
    private void switchToPhoneLogin() {
        lastTabId = R.id.login_phone;
        try {
            if (inputMethodManager != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        phoneTab.setBackgroundResource(R.drawable.ic_login_first_normal);
        cardTab.setBackgroundResource(R.drawable.ic_login_first_red);
        phoneTab.setTextColor(getResources().getColor(R.color.gray_color1));
        cardTab.setTextColor(Color.parseColor("#FFFFFF"));
        phoneLayout.setVisibility(View.VISIBLE);
        cardLayout.setVisibility(View.INVISIBLE);
        loginType = 1;
        if (savedLogin != null && savedLogin.phone != null
                && !savedLogin.phone.equals("null") && savedLogin.loginType == 1) {
            phoneEdit.setText(savedLogin.phone);
            phonePasswordEdit.setText(savedLogin.password);
        } else if (phoneUsers.size() > 0) {
            SavedUser user = phoneUsers.get(0);
            phoneEdit.setText(user.getPhone());
            phonePasswordEdit.setText(user.getPassword());
        } else {
            phoneEdit.setText("");
            phonePasswordEdit.setText("");
        }
    }

    /**
     * 初始化登录方式及登录参数
     */
    private void initLoginMode() {
        if (!voluntarilyLogin) {
            voluntarilyImage.setBackgroundResource(R.drawable.voluntarily_no);
        } else {
            voluntarilyImage.setBackgroundResource(R.drawable.voluntarily_yes);
        }
        if (savedLogin != null) {
            loginType = savedLogin.loginType;
            if (loginType == 2)
                switchToCardLogin();
            else
                switchToPhoneLogin();
        } else {
            loginType = 1;
            switchToPhoneLogin();
        }
    }

    /**
     * Shows the update dialog for type "2" only when the server version differs from the installed
     * version name, and always for types "1" and "3". A null result, a null type or any other type
     * shows nothing.
     */
    private void checkVersion(VersionResult versionResult) {
        if (versionResult == null || versionResult.getType() == null)
            return;
        String type = versionResult.getType();
        if (type.equals("2")
                && !versionResult.getVersion().equals(
                NetworkUtils.getVersionName(this))) {
            VersionUpdateDialog vcd = new VersionUpdateDialog(
                    LoginMain.this, versionResult);
            vcd.show();
            return;
        }
        if (type.equals("1") || type.equals("3")) {
            VersionUpdateDialog vcd = new VersionUpdateDialog(
                    LoginMain.this, versionResult);
            vcd.show();
        }
    }

    /**
     * Back exits the whole app through allExit, and search is swallowed. Both return true, while
     * other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // 屏蔽搜索键
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    public void exitApp() {
        allExit();
    }

    /**
     * Shows a delete button on focus gain only when its field has text, and hides it on focus
     * loss. bind must be called before the listener is attached.
     */
    class ButtonVisibilityFocusListener implements OnFocusChangeListener {
        private Button button;
        private EditText editText;

        public void bind(Button button, EditText edit) {
            this.button = button;
            this.editText = edit;
        }

        @Override
        public void onFocusChange(View view, boolean focus) {
            if (focus && editText.getText().toString().length() > 0)
                button.setVisibility(View.VISIBLE);
            else
                button.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps the password delete button visible only while its field is focused and not empty.
     */
    class TextVisibilityWatcher implements TextWatcher {
        private Button button;
        private EditText editText;

        public void bind(Button button, EditText edit) {
            this.button = button;
            this.editText = edit;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s.length() == 0 || !editText.isFocused())
                button.setVisibility(View.INVISIBLE);
            else
                button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Number-field watcher that, besides the delete button, keeps the password field consistent
     * with the typed account.
     */
    class LoginTypeTextWatcher implements TextWatcher {
        private Button button;
        private EditText editText;
        private int loginType;
        SavedUser user;

        public void bind(Button button, EditText edit, int loginType) {
            this.button = button;
            this.editText = edit;
            this.loginType = loginType;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Text set while the field is unfocused only hides the button. This is why
            // programmatic prefills from the tab switches are not wiped.
            if (s.length() == 0 || !editText.isFocused()) {
                button.setVisibility(View.INVISIBLE);
            } else {
                if (this.loginType == 2) {
                    // Any edit to a prefilled masked card empties both card fields and drops
                    // cardFilled. The inner setText("") re-enters this method with length 0, which
                    // only hides the button. Typing a new card clears the password on each change.
                    if (cardFilled) {
                        String card = PhoneMasker.mask(savedCardNumber);
                        if (!editText.getText().toString().equals(card)) {
                            cardFilled = false;
                            editText.setText("");
                            cardPasswordEdit.setText("");
                        }
                    } else {
                        cardPasswordEdit.setText("");
                    }
                } else {
                    // Typing exactly the first saved phone user's number restores that user's
                    // password. Any other text empties the password field.
                    user = null;
                    if (phoneUsers.size() > 0)
                        user = phoneUsers.get(0);
                    if (user != null) {
                        if (s.toString().equals(user.getPhone()))
                            phonePasswordEdit.setText(user.getPassword());
                        else
                            phonePasswordEdit.setText("");
                    } else {
                        phonePasswordEdit.setText("");
                    }
                }
                button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 隐藏正在登录提示框
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()
                && this != null && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
