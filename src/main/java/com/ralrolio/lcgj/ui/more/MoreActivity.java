/*
 * Builds the settings screen. onCreate reads the "mysp" preferences and the logged-in card number,
 * wires the views and clicks, then starts a background permission request that decides whether the
 * member sign-up row is shown. The permission lookup, the version check and the password check
 * each run on a plain thread and post a Message to a main-thread Handler, which turns the result
 * code into badges, toasts or navigation. All three share the loadingDialog field: the permission
 * and login flows return early while it is non-null, and dismissLoadingDialog clears it and
 * re-enables the version row. The badges depend on saved strings: "silentMode" for the version and
 * a per-card entry for the last message id read.
 */
package com.ralrolio.lcgj.ui.more;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.net.bean.ResultMsg;
import com.ralrolio.lcgj.net.bean.UserPermission;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.net.bean.VersionCheck;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.UI_tools.VersionUpdateDialog;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.ralrolio.lcgj.ui.more.member.DirectMembershipActivity;
import com.ralrolio.lcgj.ui.activityZone.BrowserActivity;
import com.ralrolio.lcgj.ui.more.switchbutton.SwitchButton;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

// 设置
public class MoreActivity extends BaseActivity {
    /**
     * Private "mysp" preferences holding "silentMode" (the version the last check settled on) and
     * "isPush" (the push switch state).
     */
    private SharedPreferences prefs;
    /**
     * Latest version-check response. The worker thread assigns it before sending the message, and
     * versionHandler reads it only when the code is "2004100".
     */
    private VersionCheck versionCheck;
    private RelativeLayout showFunLayout, versionCheckLayout, feedbackLayout,
            weiboLayout, cooperationLayout, aboutLayout, recommendLayout,
            memberLayout,messageLayout;
    private ImageButton backButton;
    private VersionUpdateDialog updateDialog;
    /**
     * Card number from the application's user info. It stays null when there is no user info and
     * is sent as MemberNumber in the version check.
     */
    private String cardNum;
    /**
     * Shared progress dialog. While it is non-null, a new permission or login request is refused.
     */
    private LoadingDialog loadingDialog;
    private ApiService apiService = null;
    private String appVersion;
    private SwitchButton pushSwitch;
    private ImageView newVersionBadge,messageNewBadge;
    /**
     * Password-check response, assigned on the loginRecommend worker thread and read by its
     * handler.
     */
    private ResultMsg resultMsg;
    private Button exitButton;
    /**
     * Permission response. It decides memberLayout's visibility, and its DivisionId is passed on
     * when sign-up opens.
     */
    private UserPermission userPermission;
    /**
     * Password dialog, rebuilt on each tap of the member row. Both of its buttons' listeners
     * dismiss this field.
     */
    private Dialog loginDialog;
    private LoginState loginState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        prefs = getSharedPreferences("mysp", android.content.Context.MODE_PRIVATE);
        // When the application holds no user info, cardNum stays null and the version check sends
        // a null MemberNumber.
        UserinfoBean.UserinfoResult userinfo = ((ZYHApplication) getApplication()).getUserInfo();
        if (userinfo != null) {
            cardNum = userinfo.getCardNum();
        }
        loginState = LoginState.getInstance();

        // Must be read before initViews, which compares it with the saved "silentMode" value.
        appVersion = NetworkUtils.getVersionName(this);
        initViews();
        bindClickListeners();
        // Must exist before loadUserPermission starts its thread, which calls it straight away.
        apiService = new ApiService();
        loadUserPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ActivityTracker.onActivityResume(this);

        // Runs on every resume, so the recommend row follows whatever the switch request last left
        // in AppConfig.switches.
        CardQueryService netTools = new CardQueryService();
        netTools.requestOnOff(this, refreshHandler, "http://client.example/json/onOff/onOffAll.cas?type=1&operateSystem=android");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // A failure while dismissing the update dialog is only logged, so pausing continues.
        try {
            if (updateDialog != null)
                updateDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.onActivityStop(this);
    }

    private void initViews() {
        pushSwitch = (SwitchButton) findViewById(R.id.sb_setting_push);
        showFunLayout = (RelativeLayout) findViewById(R.id.rl_show_fun);
        versionCheckLayout = (RelativeLayout) findViewById(R.id.rl_version_check);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_app_feedback);
        weiboLayout = (RelativeLayout) findViewById(R.id.rl_app_weibo);
        cooperationLayout = (RelativeLayout) findViewById(R.id.rl_app_cooperation);
        messageLayout = (RelativeLayout) findViewById(R.id.message);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_app_about);
        recommendLayout = (RelativeLayout) findViewById(R.id.more_recommend);
        backButton = (ImageButton) findViewById(R.id.ib_left);
        newVersionBadge = (ImageView) findViewById(R.id.bt_new);
        messageNewBadge = (ImageView) findViewById(R.id.messageNew);
        memberLayout = (RelativeLayout) findViewById(R.id.registered_Member_layout);
        exitButton = (Button) findViewById(R.id.exit_app);
        //根据版本轻提示判断是否显示角标
        String isShow = prefs.getString("silentMode", appVersion);
        if (isShow.equals(appVersion))
            newVersionBadge.setVisibility(View.GONE);
        else
            newVersionBadge.setVisibility(View.VISIBLE);

        //设置推送开关初始化
        pushSwitch.setChecked(prefs.getBoolean("isPush", false));
        // Each change logs event "bc005" and commits the new checked state under "isPush", which
        // the line above restores when the screen is next created.
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MobclickAgent.onEvent(MoreActivity.this, "bc005");
                if (isChecked) {
                    PushManager.getInstance().turnOffPush(MoreActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isPush", true);
                    editor.commit();
                } else {
                    PushManager.getInstance().turnOnPush(MoreActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isPush", false);
                    editor.commit();
                }
            }
        });

        //控制推荐栏目的显示与隐藏
        updateRecommendVisibility();
        //控制消息栏角标的显示
        if(loginState != null){
        	//最新消息id
        	String messageVersion = LoginState.messagePushVersion;
            //之前保存的消息id
            SharedPreferences messageNewLogo = getSharedPreferences(loginState.cardNumber, MODE_PRIVATE);
            String message = messageNewLogo.getString(loginState.cardNumber, "0");
            // The badge is hidden when the latest id is empty, "0" or equal to the saved one. Only
            // equality is compared: latest "57" with saved "0" shows it, and so would any id that
            // merely differs.
            if(messageVersion.equals("") || messageVersion.equals(message) || messageVersion.equals("0"))
            	messageNewBadge.setVisibility(View.INVISIBLE);
            else
            	messageNewBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定监听事件
     */
    private void bindClickListeners() {
        // Every row and button here shares one listener, which picks the action by view id.
        showFunLayout.setOnClickListener(clickListener);
        versionCheckLayout.setOnClickListener(clickListener);
        feedbackLayout.setOnClickListener(clickListener);
        weiboLayout.setOnClickListener(clickListener);
        cooperationLayout.setOnClickListener(clickListener);
        aboutLayout.setOnClickListener(clickListener);
        recommendLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);
        memberLayout.setOnClickListener(clickListener);
        messageLayout.setOnClickListener(clickListener);
    }

    /**
     * 按钮点击监听事件
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            // Most branches reuse this Intent by setting a class on it; the cooperation and about
            // branches build their own.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.ib_left://返回
                    MoreActivity.this.exit();
                    break;
                case R.id.rl_show_fun://功能介绍
                    intent.setClass(MoreActivity.this, IntroductionActivity.class);
                    MoreActivity.this.startActivity(intent);
                    break;
                case R.id.rl_version_check://版本更新
                    // Disabling the row stops repeated taps from starting overlapping checks. It
                    // is re-enabled below when there is no network, or by dismissLoadingDialog
                    // once the result is handled.
                    versionCheckLayout.setClickable(false);
                    //判断网络连接状态
                    if (NetworkUtils.isNetworkAvailable(MoreActivity.this)) {
                        checkVersion(appVersion, cardNum, 1);
                    } else {
                        versionCheckLayout.setClickable(true);
                        ToastUtil.showToast(MoreActivity.this, R.string.toast_error_web);
                    }
                    break;
                case R.id.more_recommend://推荐
                    intent.setClass(MoreActivity.this, RecommendActivity.class);
                    MoreActivity.this.startActivity(intent);
                    break;
                case R.id.rl_app_feedback://意见反馈
                    intent.setClass(MoreActivity.this, FeedBackActivity.class);
                    MoreActivity.this.startActivity(intent);
                    break;
                case R.id.rl_app_weibo://官方微博
                    intent.setClass(MoreActivity.this, BrowserActivity.class);
                    intent.putExtra("url", "http://weibo.com/exampleapp");
                    MoreActivity.this.startActivity(intent);
                    break;
                case R.id.rl_app_cooperation://商务合作
                    intent = new Intent(MoreActivity.this, AboutActivity.class);
                    intent.putExtra("title", MoreActivity.this.getResources().getString(R.string.more_about_cooperation));
                    intent.putExtra("url", "http://client.example/more_market_cooperation.html");
                    MoreActivity.this.startActivity(intent);
                    break;
                case R.id.message://我的消息
                    intent.setClass(MoreActivity.this, MyMessage.class);
                    MoreActivity.this.startActivity(intent);
                    // Saving the current messagePushVersion under the card's key marks it as read,
                    // so initViews hides the badge the next time the screen is created.
                    SharedPreferences messageNewLogo = getSharedPreferences(loginState.cardNumber, MODE_PRIVATE);
                    //记录已读的最新消息id
            		messageNewLogo.edit().putString(loginState.cardNumber, LoginState.messagePushVersion).commit();
            		messageNewBadge.setVisibility(View.INVISIBLE);
                    break;
                case R.id.rl_app_about://关于
                    Intent intent1 = new Intent(MoreActivity.this, AboutActivity.class);
                    intent1.putExtra("title", MoreActivity.this.getResources().getString(R.string.about_title_info));
                    intent1.putExtra("url", "http://client.example/more_about_gj.html");
                    MoreActivity.this.startActivity(intent1);
                    break;
                case R.id.registered_Member_layout://注册会员
                    // This only opens the password dialog; the sign-up screen opens after the
                    // server accepts the password.
                    showRecommendLoginDialog();
                    break;
                case R.id.exit_app:
                    MobclickAgent.onEvent(MoreActivity.this, "dj013");
                    ExitDialog dialog = new ExitDialog(MoreActivity.this);
                    dialog.show();
                    break;
            }
        }
    };

    /**
     * 检查版本
     */
    private void checkVersion(final String appNO, final String cardNum, final int osType) {
        // The dialog is shown before the thread starts. Its cancel listener also calls
        // apiService.cancel.
        showLoadingDialog();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("MemberNumber", cardNum);
                params.put("checkVersions", "2");
                params.put("osType", "1");//系统类型默认为1
                params.put("versions", appNO);// 当前版本号
                try {
                    versionCheck = apiService.checkVersion(MoreActivity.this, params);
                    // msg.obj carries a code for versionHandler: the response type,
                    // "ERROR_RESULT_NULL" for a null response, "-2" when the exception message is
                    // "shutdown", or "102" for any other exception.
                    if (versionCheck == null) {
                        msg.obj = "ERROR_RESULT_NULL";
                    } else {
                        // 传回版本验证处理结果
                        msg.obj = versionCheck.getType();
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
                // Sent whether the request succeeded or failed, so the handler sees every outcome.
                versionHandler.sendMessage(msg);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * 版本检查结果处理
     */
    private Handler versionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is dismissed only inside this check, after the code has been
            // handled.
            if (msg != null && msg.obj != null && !msg.obj.equals("")) {
                String msgType = (String) msg.obj;
                // "2004100" means the service answered. The update dialog opens only when the
                // result type is "2" and its version differs from the installed one. Every other
                // case reports that this is the latest version.
                if (msgType.equals("2004100")) {
                    VersionCheck.VersionResult versionResult = versionCheck.getResult();
                    if (versionResult == null || !versionResult.getType().equals("2")) {
                        ToastUtil.showToast(MoreActivity.this, R.string.lastest_version);
                        newVersionBadge.setVisibility(View.GONE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Saving the installed version makes "silentMode" equal appVersion, so
                        // initViews hides the badge next time.
                        editor.putString("silentMode", appVersion);
                        editor.commit();
                    } else {
                        if (!versionResult.getVersion().equals(NetworkUtils.getVersionName(MoreActivity.this))) {
                            newVersionBadge.setVisibility(View.VISIBLE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // Saving the newer version keeps the badge shown on later visits until
                            // a check saves appVersion again.
                            editor.putString("silentMode", versionResult.getVersion());
                            editor.commit();
                            updateDialog = new VersionUpdateDialog(MoreActivity.this, versionResult);
                            updateDialog.show();
                        } else {
                            ToastUtil.showToast(MoreActivity.this, R.string.lastest_version);
                            newVersionBadge.setVisibility(View.GONE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("silentMode", appVersion);
                            editor.commit();
                        }
                    }

                } else if (msgType.equals("102")) {
                    ToastUtil.showToast(MoreActivity.this, R.string.toast_error_web);
                } else if (msgType.equals("ERROR_RESULT_NULL")) {
                    ToastUtil.showToast(MoreActivity.this, R.string.toast_error_other);
                } else if (!msgType.equals("-2")) {
                    ToastUtil.showToast(MoreActivity.this, R.string.toast_error_other);
                }
                dismissLoadingDialog();
            }
        }
    };

    /**
     * 加载用户权限
     */
    private void loadUserPermission() {
        // An existing dialog means another request is running, so this returns without sending a
        // request.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(MoreActivity.this, "");
            loadingDialog.init();
            loadingDialog.setOnKeyListener(new BackKeyListener());
            loadingDialog.show();
        } else {
            return;
        }
        // Created on the main thread during onCreate, so handleMessage can touch views.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        userPermission = (UserPermission) msg.obj;
                        // A null response is handled like a network failure, "102".
                        if (userPermission != null) {
                            handlePermissionResult(userPermission.getType());
                        } else {
                            handlePermissionResult("102");
                        }
                        break;
                    case -1:
                        handlePermissionResult("102");
                        break;
                    case -2:
                        handlePermissionResult("-2");
                        break;
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                Map<String, Object> params = new HashMap<String, Object>();
                LoginState loginState = LoginState.getInstance();
                params.put("CRMMemberId", loginState.crmMemberId);
                params.put("MemberNumber", loginState.cardNumber);
                try {
                    // Assigned on the worker thread; if the call throws, the field keeps its
                    // previous value.
                    userPermission = apiService.getUserPermission(MoreActivity.this, params);
                    msg.what = 1;
                    msg.obj = userPermission;
                } catch (Exception e) {
                    String errMessage = e.getMessage();
                    if (errMessage != null && errMessage.equals("shutdown")) {
                        msg.what = -2;
                    } else {
                        msg.what = -1;
                    }
                    msg.obj = userPermission;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }

            ;
        }.start();
    }

    /**
     * 处理权限返回信息
     *
     * @param msg 返回信息
     */
    private void handlePermissionResult(String msg) {
        dismissLoadingDialog();
        if (msg != null) {
            // Only "9015100" changes the member row: it is shown when submit_person is "Y" and
            // hidden otherwise. Other codes leave the layout's initial visibility.
            if (msg.equals("9015100")) {
                String submit_person = userPermission.getSubmit_person();
                if (submit_person != null && !"".equals(submit_person) && submit_person.equals("Y")) {
                    memberLayout.setVisibility(View.VISIBLE);
                } else {
                    memberLayout.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * 显示LoadingDialog
     */
    private void showLoadingDialog() {
        // A dialog left by the permission flow is reused rather than replaced, and checkVersion
        // goes ahead either way.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(MoreActivity.this, null);
            loadingDialog.setOnKeyListener(new BackKeyListener());
            loadingDialog.setCancelListener(new LoadingDialog.CancelListener() {
                @Override
                public void onCancel() {
                    // Dismissing first clears the field and re-enables the version row before the
                    // request is cancelled.
                    dismissLoadingDialog();
                    apiService.cancel();
                }
            });
            loadingDialog.show();

        }
    }

    /**
     * 刷新handler
     */
    private Handler refreshHandler = new Handler() {
        // Passed to requestOnOff in onResume. The message contents are ignored; only
        // AppConfig.switches is read again.
        @Override
        public void handleMessage(Message msg) {
            updateRecommendVisibility();
        }
    };

    /**
     * 控制推荐栏目的显示与隐藏
     */
    private void updateRecommendVisibility() {
        String recommendOnOff = AppConfig.switches.get("recommand_android");//全局变量中记录推荐信息是否显示
        // Any value other than "0" shows the row, e.g. "1", and a missing key hides it.
        if (recommendOnOff != null && !recommendOnOff.equals("0")) {
            recommendLayout.setVisibility(View.VISIBLE);
        } else {
            recommendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭Load弹出框
     */
    private void dismissLoadingDialog() {
        // Nothing happens while the activity is finishing. Setting the field to null lets the next
        // permission or login request create a fresh dialog.
        if (loadingDialog != null && loadingDialog.isShowing() && this != null && !isFinishing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
            // Re-enables the version row that the version click disabled.
            versionCheckLayout.setClickable(true);
        }
    }

    /**
     * 显示输入密码的dialog(注册会员)
     */
    private void showRecommendLoginDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated fresh on each call, so the password field always starts empty.
        View dialogview = inflater.inflate(R.layout.recommended_login, null);
        Button confirm = (Button) dialogview.findViewById(R.id.password_edit_confirm);
        Button cancel = (Button) dialogview.findViewById(R.id.password_edit_cancel);
        final EditText editText = (EditText) dialogview.findViewById(R.id.password_dialog_edit);

        //输入完密码，点击确定后的逻辑
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = editText.getText().toString();
                // An empty password only shows a toast and keeps the dialog open.
                if (password != null && !password.equals("")) {
                    loginDialog.dismiss();
                    LoginState loginState = LoginState.getInstance();
                    if (loginState != null) {
                        loginRecommend(loginState.crmMemberId, loginState.cardNumber, password);
                    } else {
                        ToastUtil.showToast(MoreActivity.this, "数据有误,请退出重新登录");
                    }
                } else {
                    ToastUtil.showToast(MoreActivity.this, R.string.toast_input_fillIn_password);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
            }
        });

        loginDialog = new Dialog(this, R.style.dialog);
        // requestFeature must run before setContentView, because Android rejects window features
        // once content is set.
        loginDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        loginDialog.setContentView(dialogview);
        loginDialog.setOnKeyListener(new BackKeyListener());

        Window dialogWindow = loginDialog.getWindow();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = loginDialog.getWindow().getAttributes();
        // The dialog is 90% of the display width, e.g. 1080 px gives 972 px.
        lp.width = (int) (display.getWidth() * 0.9);// 宽度
        dialogWindow.setAttributes(lp);

        loginDialog.show();
    }

    /**
     * 登陆
     *
     * @param CRMMemberId
     * @param MemberNumber 会员卡号
     * @param password     密码
     */
    private void loginRecommend(final String CRMMemberId, final String MemberNumber,
                                final String password) {
        // If the permission request is still loading, this returns at once, so the password
        // already typed into the now-closed dialog is dropped.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(MoreActivity.this, "");
            loadingDialog.init();
            loadingDialog.setOnKeyListener(new BackKeyListener());
            loadingDialog.show();
        } else {
            return;
        }
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissLoadingDialog();
                // Code -2 (shutdown) has no case, so after the dialog closes nothing is shown.
                switch (msg.what) {
                    case 1:
                        // Reads the field written by the worker rather than msg.obj.
                        if (resultMsg != null) {
                            handleLoginResult(resultMsg.getType());
                        } else {
                            handleLoginResult("ERROR_RESULT_NULL");
                        }
                        break;
                    case -1:
                        handleLoginResult("102");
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
                    params.put("password", password);
                    resultMsg = apiService.verifyPassword(MoreActivity.this, params);
                    msg.what = 1;
                    msg.obj = resultMsg;
                } catch (Exception e) {
                    String errMessage = e.getMessage();
                    if (errMessage != null && errMessage.equals("shutdown")) {
                        msg.what = -2;
                    } else {
                        msg.what = -1;
                    }
                    msg.obj = resultMsg;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }

            ;
        }.start();
    }

    /**
     * 登陆结果处理
     */
    private void handleLoginResult(String msg) {
        if (msg != null) {
            // Only 90160 opens the member sign-up. DivisionId is attached only if the permission
            // request has already returned an object.
            if (msg.equals("90160")) {
                Intent intent = new Intent();
                if (userPermission != null)
                    intent.putExtra("DivisionId", userPermission.getDivisionId());
                intent.setClass(MoreActivity.this, DirectMembershipActivity.class);
                MoreActivity.this.startActivity(intent);
            } else if (msg.equals("901601")) {
                ToastUtil.showToast(MoreActivity.this, R.string.toast_lnput_password_error);
            } else if (msg.equals("101")) {
                ToastUtil.showToast(MoreActivity.this, R.string.toast_systemException);
            } else if (msg.equals("102")) {
                ToastUtil.showToast(MoreActivity.this, R.string.toast_error_web);
            }

        } else {
            // A null code is reported as a network error.
            ToastUtil.showToast(MoreActivity.this, R.string.toast_error_web);
        }
    }
}
