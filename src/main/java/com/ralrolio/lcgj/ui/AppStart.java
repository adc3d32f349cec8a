/*
 * Runs the launch screen: a ten-frame logo animation plays while one worker thread checks the app
 * version and another fetches the texts for the loading dialog. The Timer posts message -2 every
 * 100 ms, and the handler swaps frames until the last one, then sets dataReady. The version
 * handler sets versionReady only for code 2004100. tryProceed waits for both flags, then calls
 * goLoggedIn when the intent carried a follow-up type and goNext otherwise. A failed check shows a
 * retry button that repeats the switch query and the version check.
 */
package com.ralrolio.lcgj.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.user.PasswordEncoder;
import com.ralrolio.lcgj.user.SavedUser;
import com.ralrolio.lcgj.location.LocationHelper;
import com.ralrolio.lcgj.location.LocationListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.FileUtil;
import com.ralrolio.lcgj.storage.FileStorage;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.net.bean.LoadingContent;
import com.ralrolio.lcgj.net.bean.VersionCheck;
import com.ralrolio.lcgj.service.PushDemoReceiver;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.guide.GuideActivity;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.ralrolio.lcgj.ui.login.LoginMain;
import com.igexin.sdk.PushManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * app启动首页, 根据信息跳转到不同界面.
 */
public class AppStart extends BaseActivity implements LocationListener {
    /**
     * Written by the version-check worker thread and read on the main thread by that request's
     * handler; null until a request returns.
     */
    private VersionCheck versionCheck;
    /**
     * Static, so it outlives this activity instance; assigned on the worker thread and read by the
     * request handler on the main thread.
     */
    private static LoadingContent loadingContent;
    private Intent intent;// 附带上一个界面传来的参数
    private String version = null;// 存储版本信息
    private String appNo;
    private SharedPreferences prefs;
    private TextView netText;
    private Button retryButton;
    private ImageView startImage;
    /**
     * Set once the logo animation has passed its last frame; one of the two conditions tryProceed
     * needs.
     */
    private boolean dataReady = false;
    /**
     * Set only when the version check returns code 2004100; the other condition tryProceed needs.
     */
    private boolean versionReady = false;
    /**
     * Period of the logo timer: after the 1000 ms start delay, the ten frames take about one more
     * second.
     */
    private int intervalMs = 100;// 定时器中断时间间隔
    private String cardNum = null;
    private String password = null;
    private String followUpType = null;
    private String followUp = null;
    // =logo界面========================================================
    private int[] logoResIds = {R.drawable.start_logo1, R.drawable.start_logo2, R.drawable.start_logo3,
            R.drawable.start_logo4, R.drawable.start_logo5, R.drawable.start_logo6, R.drawable.start_logo7,
            R.drawable.start_logo8, R.drawable.start_logo9, R.drawable.start_logo10};


    /**
     * Incremented on the Timer thread right after the frame message is posted, so the handler can
     * read a value that has already moved on; once it reaches 10 the handler stops the timer.
     */
    int logoIndex = 0;
    private final Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread, so it only posts message -2 and leaves every view change to
     * the handler on the main thread.
     */
    private final TimerTask logoTask = new TimerTask() {

        @Override
        public void run() {
            handler.sendEmptyMessage(-2);
            logoIndex++;

        }
    };
    private LocationHelper locationHelper;

    /**
     * onCreate
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 判断是否被带到前台启动的
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            followUpType = getIntent().getStringExtra("follow_up_type");
            if (followUpType == null || followUpType.equals("")) {
                // 若数据有问题,直接退出
                exit();
                return;
            }
        }
        setContentView(R.layout.start);
        PushManager.getInstance().initialize(this.getApplicationContext());
        NetworkUtils.init();
        intent = getIntent();
        cardNum = intent.getStringExtra("airchinaMemberNumber");
        password = intent.getStringExtra("password");
        followUpType = intent.getStringExtra("follow_up_type");
        followUp = intent.getStringExtra("follow_up");
        // A non-empty member number in the intent closes the other tracked activities; an empty
        // string becomes null before it is passed on as the cardNum extra.
        if (cardNum != null && !cardNum.equals("")) {
            finishAllActivity(this);
        } else {
            cardNum = null;
        }
        // 1,初始化文件系统
        FileStorage.init(this);
        // 2.检测 版本
        requestVersionCheck(this, "", 1, NetworkUtils.getVersionName(this));
        // 3.加载动画数据
        loadContent();
        // 4.获取动画数据
        requestLoadingContent(this);
        // 5.同步已登陆用户数据
        syncLoginState();
        // 6.加载版本信息
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // loadVersionInfo reads from prefs, so prefs must be assigned just before this call.
        loadVersionInfo();

        // 界面控件获取
        netText = (TextView) findViewById(R.id.start_netText);
        retryButton = (Button) findViewById(R.id.start_retry);
        startImage = (ImageView) findViewById(R.id.start_image);
        // 重试
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry resets the status text, hides the button and runs both the switch query
                // and the version check again. A success sets versionReady, while dataReady keeps
                // whatever the animation already set.
                netText.setText("正在检测网络...");
                retryButton.setVisibility(View.INVISIBLE);
                checkOnOffSwitch(AppStart.this);
                requestVersionCheck(AppStart.this, "", 1, NetworkUtils.getVersionName(AppStart.this));
            }
        });
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        // The start image spans the full display width with an 800:480 height ratio; a
        // 720-pixel-wide display gives 720 * 800 / 480 = 1200 pixels of height.
        p.width = d.getWidth();
        p.height = d.getWidth() * 800 / 480;
        startImage.setLayoutParams(p);
        // The first frame message is posted after a 1000 ms delay.
        timer.schedule(logoTask, 1000, intervalMs);// 每100毫秒 切换一帧启动图
        startLocation();
        ShareSDK.initSDK(this);// >>初始化ShareSDK

        // Runs while the version check started above is still in flight; the two requests do not
        // wait for each other.
        checkOnOffSwitch(AppStart.this);//查询功能开关
        ActivityTracker.onActivityResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles frame message -2 on the main thread. Once logoIndex reaches the array length of 10,
     * it cancels the timer, marks the data ready and tries to proceed; before that it shows frame
     * logoIndex.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == -2) {
                if (logoIndex >= logoResIds.length) {
                    // 结束定时器
                    timer.cancel();
                    dataReady = true;
                    tryProceed();
                } else {
                    startImage.setBackgroundResource(logoResIds[logoIndex]);
                }
            }
        }
    };

    /**
     * 查询功能开关
     */
    public static void checkOnOffSwitch(Context context) {
        // Asks CardQueryService for every switch of type 1 on android, with no parameter map; the
        // result is handled inside that service.
        CardQueryService cardQueryService = new CardQueryService();
        Map<String, Object> params = null;
        String urlPath = "http://client.example/json/onOff/onOffAll.cas?type=1&operateSystem=android";
        cardQueryService.requestOnOff(context, null, urlPath);
    }

    /**
     * 初始化加载动画信息.
     */
    private void loadContent() {
        // Reads the texts cached by an earlier requestLoadingContent run and appends each item to
        // the shared LoadingDialog list. A missing file (null) leaves the list as it was, and read
        // errors are only logged.
        try {
            String content = FileUtil.readLoadingContent();
            if (content != null) {
                LoadingContent con = JsonParser.parse(content, LoadingContent.class);
                if (con != null && con.getResult().size() > 0) {
                    List<LoadingContent.ContentResult> mLoadingContent = con.getResult();
                    for (int i = 0; i < mLoadingContent.size(); i++) {
                        LoadingDialog.contentList.add(mLoadingContent.get(i).getContent());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步已登录用户信息
     */
    private void syncLoginState() {
        // Loaded before PasswordEncoder.init and FileUtil.syncUsers run, so cached holds the user
        // list as it stood before syncing.
        List<SavedUser> cached = PasswordEncoder.loadUsers();
        PasswordEncoder.init(this);
        FileUtil.syncUsers(this);
        // With no stored login state, the first saved user is copied into a new LoginState and
        // saved; an empty list saves nothing. A non-numeric login type throws from
        // Integer.valueOf, which the try around save does not cover.
        if (!PasswordEncoder.hasLoginState()) {
            // 默认用户列表中第一个用户是最近登录的用户
            PasswordEncoder.init(this);
            if (cached.size() > 0) {
                SavedUser u = cached.get(0);
                LoginState state = LoginState.create();
                state.cardNumber = u.getCardNumber();
                state.phone = u.getPhone();
                state.cardType = u.getCardType();
                state.loginType = Integer.valueOf(u.getLoginType());
                state.password = u.getPassword();
                state.name = u.getName();
                state.userId = u.getId();
                try {
                    PasswordEncoder.save(state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加载保存的版本信息
     */
    private void loadVersionInfo() {
        // appNo is the installed version name and version the one stored under "version" (default
        // "1.0"); goNext compares the two.
        appNo = NetworkUtils.getVersionName(this);
        version = prefs.getString("version", "1.0");
    }

    /**
     * 版本检查网络请求.
     *
     * @param context     上下文
     * @param mTerminalId 1. 代表android 平台.
     */
    private void requestVersionCheck(final Context context, final String cardNum,
                                     final int mTerminalId, final String appNO) {
        // Created on the main thread so that handleVersionResult, which touches views, runs there.
        // A success passes the server's type code, or "202" when the response is null; an
        // exception passes "102".
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (versionCheck != null) {
                        handleVersionResult(versionCheck.getType());
                    } else {
                        handleVersionResult("202");
                    }
                } else {
                    handleVersionResult("102");
                }
            }
        };

        // The request sends the member number (empty from both callers), a blank checkVersions
        // field, platform id 1 and the installed version name.
        new Thread() {// 网络请求异步执行
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("MemberNumber", cardNum);
                    params.put("checkVersions", "");
                    params.put("osType", mTerminalId);
                    params.put("versions", appNO);
                    ApiService infor = new ApiService();
                    versionCheck = infor.checkVersion(context, params);
                    msg.what = 1;// 请求成功!!!
                } catch (Exception e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 处理版本检测结果
     */
    private void handleVersionResult(String msg) {
        // 3.1 判断处理版本检测结果.
        // 网络或解析错误!!!
        if (msg.equals("102")) {
            // Only code 2004100 leads onward; "102" from a failed request and every other code,
            // including "202" for a null response, show the network error and the retry button.
            netText.setText(getResources().getString(R.string.toast_error_web));
            retryButton.setVisibility(View.VISIBLE);
        } else if (msg.equals("2004100")) {
            // The result is stored on the application even when it is null; saveSilentMode then
            // runs only for a non-null result.
            VersionCheck.VersionResult versionResult = versionCheck.getResult();
            // HomePage and LoginMain read the result from the Application.
            ((ZYHApplication) getApplication()).setVersion(versionResult);
            if (versionResult != null) {
                String type = versionResult.getType();
                if (!"".equals(type)) {
                    saveSilentMode(versionResult);
                } else {
                    saveSilentMode(versionResult);
                }
            }
            // Set only here, so the start screen is left only after a successful version check.
            versionReady = true;
            tryProceed();
        } else {
            netText.setText(getResources().getString(R.string.toast_error_web));
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    private void tryProceed() {
        // Called from both the frame handler and the version handler; whichever finishes second
        // passes this check, so their order does not matter.
        if (!dataReady || !versionReady) {
            return;
        }
        if (followUpType != null && !followUpType.equals("")) {
            goLoggedIn();
        } else {
            goNext();
        }
    }

    /**
     * 强制登陆操作.
     */
    private void goLoggedIn() {
        // Clears notifications and closes the other activities before choosing the next screen.
        PushDemoReceiver.clearAllNotify();
        finishAllActivity(this);
        List<SavedUser> cached = PasswordEncoder.loadUsers();
        if (cached.size() > 0) {
            SavedUser u = cached.get(0);
            LoginState state = LoginState.create();
            state.cardNumber = u.getCardNumber();
            state.password = u.getPassword();
            state.phone = u.getPhone();
            SharedPreferences shPreferences = getSharedPreferences("register", Context.MODE_PRIVATE);
            // Direct login needs the "logout" flag in the "register" preferences (default false)
            // and a first saved user with card number, password and phone; otherwise goNext
            // decides.
            boolean automaticallyLogin = shPreferences.getBoolean("logout", false);
            if (automaticallyLogin && !StringUtils.isEmpty(state.cardNumber) && !StringUtils.isEmpty(state.password) && !StringUtils.isEmpty(state.phone)) {
                // These extras come from the launching intent's cardNum and password fields, not
                // from the saved user.
                intent.putExtra("cardNum", cardNum);
                intent.putExtra("password", password);
                intent.putExtra("geTui", "geTui");

                // Type "1" still goes through goNext; any other type reuses the launching intent,
                // with its original extras plus the geTui marker, to open LoginMain.
                if (followUpType.equals("1")) {
                    goNext();
                } else {// 自动登录
                    intent.setClass(this, LoginMain.class);
                    startActivity(intent);
                    exit();
                }
            } else {
                goNext();
            }
        } else {
            goNext();
        }
    }

    private void goNext() {
        // A fresh intent carries only cardNum and password, unlike goLoggedIn, which reuses the
        // launching intent.
        Intent intent = new Intent();
        intent.putExtra("cardNum", cardNum);
        intent.putExtra("password", password);
        // 2.1 跳转  检测版本是否和现在版本一致!!!
        // 对比 SharedPreferences 存贮的版本和最新的版本,确定是否跳转版本导向界面.
        if (!version.equals(appNo)) {   //  存储的版本与当前版本不一致, 显示版本引导!!!
            intent.setClass(this, GuideActivity.class);
        } else {
            intent.setClass(this, LoginMain.class);
        }
        startActivity(intent);// 跳转
        exit();
    }

    /**
     * 启动定位服务
     */
    private void startLocation() {

        // This activity registers itself as the listener before the helper starts and a location
        // is requested.
        locationHelper = new LocationHelper(this);
        locationHelper.setListener(this);
        locationHelper.start();
        locationHelper.requestLocation();
    }

    /**
     * 网络请求!!! 后台请求加载动画的内容.
     *
     * @param context
     */
    private void requestLoadingContent(final Context context) {
        // Runs on the main thread. On success with a non-empty result, it replaces the shared
        // LoadingDialog list that loadContent filled from the cache, then writes the whole
        // response as JSON to the cache for the next launch. A failure leaves the cached texts in
        // place.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                int what = msg.what;
                try {
                    if (what == 1 && loadingContent != null && loadingContent.getResult().size() > 0) {
                        String content = JSON.toJSONString(loadingContent);
                        List<LoadingContent.ContentResult> mLoadingContent = loadingContent.getResult();
                        LoadingDialog.contentList.clear();
                        for (int i = 0; i < mLoadingContent.size(); i++) {
                            LoadingDialog.contentList.add(mLoadingContent.get(i).getContent());
                        }
                        FileUtil.saveLoadingContent(content);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };

        new Thread() {// 网络请求异步执行
            public void run() {
                Message msg = new Message();
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    ApiService infor = new ApiService();
                    // Sent with an empty parameter map.
                    loadingContent = infor.getLoadingContent(context, params);
                    msg.what = 1;// 请求成功!!!
                } catch (Exception e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 系统按键监听.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls allExit and then still passes the key on to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                allExit();
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onLocationChanged(BDLocation bdLocation) {

    }

    /*
     * 根据版本检测结果的 Type 保存 silentMode 的值.
     */
    private void saveSilentMode(VersionCheck.VersionResult versionResult) {
        SharedPreferences mBaseSettings;
        SharedPreferences.Editor mEditor;
        // Type "2" stores the server's version string as silentMode, and an empty type stores the
        // installed version name; a null or any other type writes nothing.
        if (versionResult.getType() != null && versionResult.getType().equals("2")) {
            mBaseSettings = getSharedPreferences("mysp", MODE_PRIVATE);
            mEditor = mBaseSettings.edit();
            mEditor.putString("silentMode", versionResult.getVersion());
            mEditor.commit();

        } else if (versionResult.getType() != null && versionResult.getType().equals("")) {
            mBaseSettings = getSharedPreferences("mysp", MODE_PRIVATE);
            mEditor = mBaseSettings.edit();
            mEditor.putString("silentMode", NetworkUtils.getVersionName(this));
            mEditor.commit();
        }
    }


}
