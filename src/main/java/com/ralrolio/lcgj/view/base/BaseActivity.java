/*
 * Common base for screens: each instance registers in the shared ActivityStack on creation and
 * leaves it on destroy or back press, and the signed-in user's data held on LCGJApplication is
 * written to the saved-instance Bundle and read back on recreation. It also offers helpers to
 * start screens, toggle a loading dialog, close groups of screens and store the auto-login flag.
 * Subclasses must call super.onCreate so restore and registration both happen.
 */
package com.ralrolio.lcgj.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolAirOnOff;
import com.ralrolio.lcgj.bean.ProtocolLoginCa;
import com.ralrolio.lcgj.event.AutoLoginEvent;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.utils.PrefsUtil;
import com.ralrolio.lcgj.view.components.loadingpager.LoadingPager;
import com.ralrolio.lcgj.view.components.loadingpager.StatusLayout;
import com.ralrolio.lcgj.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 所有activity的基类
 */
public class BaseActivity extends Activity  implements LoadingPager.OnRetryClickListener {
    /**
     * Shared singleton, fetched once in the constructor.
     */
    private ActivityStack activityStack;
    private LoadingDialog loadingDialog;
    private LoadingPager loadingPager;
    private LinearLayout contentLayout;
    public StatusLayout statusLayout;




    public BaseActivity() {
        activityStack = ActivityStack.getInstance();
    }

    /**
     * Needs a content view containing ll_content to be set first; the pager reports retries to
     * onRetryClick, which does nothing unless a subclass overrides it.
     */
    public void initStatusLayout() {
        contentLayout=(LinearLayout)findViewById(R.id.ll_content);
        loadingPager = LoadingPager.create(this,this);
        //布局
        statusLayout = new StatusLayout.Builder().setContent(contentLayout)
                .setLoadingPager(loadingPager)
                .build();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restore runs before super.onCreate so the login fields are back on the application
        // object before super.onCreate and any subclass code after it run.
        try {
            LCGJApplication ac=(LCGJApplication)getApplication();
            // Copies only when the saved "login" flag is true; a Bundle saved while logged out
            // lacks that key, getBoolean gives false and nothing is copied. Key names must match
            // those written in onSaveInstanceState.
            if (ac!=null&&savedInstanceState != null && savedInstanceState.getBoolean("login")) {
                ac.setLogin(savedInstanceState.getBoolean("login"));
                ac.setStatus(savedInstanceState.getBoolean("status"));
                ac.setSex(savedInstanceState.getInt("sex"));
                ac.setRcode(savedInstanceState.getString("rcode"));
                ac.setEmail(savedInstanceState.getString("email"));
                ac.setHeadIcon(savedInstanceState.getString("headIcon"));
                ac.setNickName(savedInstanceState.getString("nickName"));
                ac.setAid(savedInstanceState.getString("aid"));
                ac.setAirNo(savedInstanceState.getString("airNo"));
                ac.setCardNo(savedInstanceState.getString("cardNo"));
                ac.setCardId(savedInstanceState.getString("cardId"));
                ac.setAirId(savedInstanceState.getString("airId"));
                ac.setPassword(savedInstanceState.getString("password"));
                ac.setMobile(savedInstanceState.getString("mobile"));
                ac.setAccountType(savedInstanceState.getString("accountType"));
                ac.setInvite(savedInstanceState.getString("invite"));
                ac.setInviteTitle(savedInstanceState.getString("inviteTitle"));
                ac.setInviteContent(savedInstanceState.getString("inviteContent"));
                ac.setLoginCa((ProtocolLoginCa)savedInstanceState.getSerializable("loginCa"));
                ac.setOnOff((ProtocolAirOnOff)savedInstanceState.getSerializable("onOff"));
                ac.setShare(savedInstanceState.getInt("share"));
            }
        } catch (Exception e) {
            // Any failure, such as a ClassCastException from a wrong serializable, is logged and
            // creation goes on with whatever fields were already set.
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate under toString(), the simple class name.
        activityStack.push(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys onCreate reads, and only while logged in, so a logged-out save
        // leaves the restore branch off.
        try {
            LCGJApplication ac=(LCGJApplication)getApplication();
            if (ac!=null&&ac.isLogin()) {
                outState.putBoolean("login", ac.isLogin());
                outState.putBoolean("status", ac.isStatus());
                outState.putInt("sex", ac.getSex());
                outState.putString("rcode", ac.getRcode());
                outState.putString("email", ac.getEmail());
                outState.putString("headIcon", ac.getHeadIcon());
                outState.putString("nickName", ac.getNickName());
                outState.putString("aid", ac.getAid());
                outState.putString("airNo", ac.getAirNo());
                outState.putString("cardNo", ac.getCardNo());
                outState.putString("cardId", ac.getCardId());
                outState.putString("airId", ac.getAirId());
                outState.putString("password", ac.getPassword());
                outState.putString("mobile", ac.getMobile());
                outState.putString("accountType", ac.getAccountType());
                outState.putString("invite", ac.getInvite());
                outState.putString("inviteTitle", ac.getInviteTitle());
                outState.putString("inviteContent", ac.getInviteContent());
                outState.putInt("share", ac.getShare());
                outState.putSerializable("loginCa", ac.getLoginCa());
                outState.putSerializable("onOff", ac.getOnOff());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal is by simple class name, so it drops whatever instance of this class is stored
        // under that key.
        activityStack.remove(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 退出整个应用
     */
    public void allExit() {
        // Null excludes nothing, so every tracked activity, this one included, is finished before
        // the process ends.
        activityStack.finishAllExcept(null);
        activityStack.exitApp();
    }

    /**
     * 关闭所有的activity
     */
    public void finishAllActivity() {
        activityStack.finishAllExcept(null);
    }

    /**
     * 除了activity其它都退出栈
     */
    public void finishAllActivity(Activity activity) {
        // The kept activity is not finished but is still dropped from the stack, since
        // finishAllExcept clears the whole map.
        activityStack.finishAllExcept(activity);
    }

    /**
     * 关闭指定类型的activity
     */
    public void finishSingleActivityByClass(Class<?> activityClass) {
        activityStack.finishActivitiesOfClass(activityClass);
    }

    /**
     * 退出当前activity
     */
    public void exit() {
        // Removed before finish; onDestroy removes the same key again, and removing a missing key
        // from a HashMap does nothing.
        activityStack.remove(this);
        this.finish();
    }

    /**
     * 设置登陆标示
     */
    public void setAutoLogin(boolean bl) {
        // Saved in preferences under "auto_login"; only enabling posts an AutoLoginEvent with 0 on
        // the default EventBus, disabling posts nothing.
        PrefsUtil.put(this, "auto_login", bl);
        if (bl) {
            EventBus.getDefault().post(new AutoLoginEvent(0));
        }
    }

    /**
     * 读取登陆标示
     */
    public boolean isAutoLogin() {
        // Gives false when the flag was never stored; the cast expects the stored value to be a
        // Boolean.
        return (boolean) PrefsUtil.get(this, "auto_login", false);
    }

    /**
     * 进入一个activity（无参数）
     */
    public static void showActivity(Context mContext, Class<?> classType) {
        // Delegates with null extras, so the Intent carries none.
        showActivity(mContext, classType, null);
    }

    /**
     * 进入一个activity（有参数）
     */
    public static void showActivity(Context mContext, Class<?> classType, Bundle extras) {
        Intent intent = new Intent(mContext, classType);
        if (extras != null) {
            intent.putExtras(extras);
        }
        mContext.startActivity(intent);
    }

    /**
     * 跳到界面并得到一个回调（无数据）
     */
    public static void showActivityForResult(Context mContext, Class<?> classType, int requestCode) {
        showActivityForResult(mContext, classType, null, requestCode);
    }

    /**
     * 跳到界面并得到一个回调（有数据）
     */
    public static void showActivityForResult(Context mContext, Class<?> classType, Bundle extras,
                                             int requestCode) {
        // mContext must be an Activity, since it is cast below to start for a result; a plain
        // Context throws ClassCastException.
        Intent intent = new Intent(mContext, classType);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ((Activity) mContext).startActivityForResult(intent, requestCode);
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        try {
            // Dialog is built lazily, with a BackKeyListener as its key handler.
            if (null == loadingDialog) {
                loadingDialog = new LoadingDialog(this, null);
                loadingDialog.setOnKeyListener(new BackKeyListener());
            }
            // A call while the dialog shows hides it instead, so two calls in a row toggle it off.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            } else {
                dismissLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消加载中
     */
    public void dismissLoading() {
        try {
            // The reference is dropped on dismiss, so the next showLoading builds a fresh dialog.
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRetryClick() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs exit(), which finishes this screen; every key returns false, reporting the
        // event as unhandled, and super.onKeyDown is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        return false;
    }

    @Override
    public String toString() {
        // Gives the simple class name: "com.ralrolio.lcgj.view.ca.AciationCaActivity" becomes
        // "AciationCaActivity". A name with no dot stays whole. ActivityStack uses this as its
        // key.
        String name = this.getClass().getName();
        // An index of 0, a leading dot, also keeps the name whole.
        if (name.lastIndexOf(".") > 0) {
            name = name.substring(name.lastIndexOf(".") + 1, name.length());
        }
        return name;
    }

}
