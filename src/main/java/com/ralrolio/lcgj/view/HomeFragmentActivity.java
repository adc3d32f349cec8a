/*
 * Hosts three tab fragments under a RadioGroup and swaps them by hide and show, so each tab keeps
 * its state. It registers itself with ActivityTracker as the home screen. On a fresh start it
 * opens the splash and then any screen a push intent names; later intents arrive through
 * onNewIntent. EventBus events bring it back to the first tab, start or clear push, and turn a
 * login into a card refresh, and Back closes the whole app.
 */
package com.ralrolio.lcgj.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.igexin.sdk.PushManager;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.event.GuideFinishEvent;
import com.ralrolio.lcgj.event.LoginEvent;
import com.ralrolio.lcgj.event.MessageEvent;
import com.ralrolio.lcgj.event.NavigationDoneEvent;
import com.ralrolio.lcgj.service.PushDemoReceiver;
import com.ralrolio.lcgj.utils.ApiClient;
import com.ralrolio.lcgj.view.base.ActivityStack;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.ca.FillListActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main tab host: the card wallet, the mileage claim and the personal centre. It opens the splash over
 * itself; the splash and the guide close themselves and post their events back here. It stays off the
 * ActivityStack, so the screens' finishAllActivity leaves it open; exitApp closes the stack, then itself.
 */
public class HomeFragmentActivity extends FragmentActivity {
    /**
     * Indexed 0, 1 and 2 in the order of the radio buttons. After a restore, the slots hold the
     * fragments the manager already has.
     */
    private Fragment[] tabs;
    /**
     * The tab now shown, or null before the first showTab.
     */
    private Fragment current;
    private View notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_fragment_activity);
        // Lets other screens reach this host; onDestroy clears the entry only if it still points
        // here.
        ActivityTracker.getInstance().setHomeActivity(this);
        EventBus.getDefault().register(this);
        notice = findViewById(R.id.home_tab_notice);
        tabs = new Fragment[]{new CardFragment(), new FillFragment(), new MyFragment()};
        FragmentTransaction restore = getSupportFragmentManager().beginTransaction();
        // After a process restore, the fragment manager has already re-added the old tabs under
        // the tags tab0 to tab2. Reusing and hiding them avoids adding a second copy on top, and
        // leaves showTab to show only the chosen tab.
        for (int i = 0; i < tabs.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                tabs[i] = restored;
                restore.hide(restored);
            }
        }
        restore.commitAllowingStateLoss();
        ((RadioGroup) findViewById(R.id.home_tabs)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the fill and personal tabs falls back to tab 0, the wallet.
                showTab(checkedId == R.id.home_tab_fill ? 1 : checkedId == R.id.home_tab_my ? 2 : 0);
            }
        });
        showTab(0);
        new ApiClient(this).loadOnOffStatus();
        // Only on a fresh start: after a restore, the splash and the follow-up screen have already
        // been shown.
        if (savedInstanceState == null) {
            startActivity(new Intent(this, SplashActivity.class));
            openFollowUp(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFollowUp(intent);
    }

    /**
     * A push notification names the screen to open: "3" a page (its url first, "|+|" before the rest), "4" the
     * claim list.
     */
    private void openFollowUp(Intent intent) {
        String type = intent.getStringExtra("follow_up_type");
        String followUp = intent.getStringExtra("follow_up");
        if ("3".equals(type) && followUp != null) {
            Intent page = new Intent(this, BrowserActivity.class);
            // Only the part before the first "|+|" is used, so "page|+|rest" opens "page". A
            // follow-up without the separator is taken whole.
            page.putExtra("url", followUp.split("\\|\\+\\|")[0]);
            startActivity(page);
        } else if ("4".equals(type)) {
            startActivity(new Intent(this, FillListActivity.class));
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        current = tabs[index];
        // A tab is added once, on its first showing, under the tag "tab" plus its index, which is
        // the tag onCreate looks for after a restore.
        if (current.isAdded()) {
            transaction.show(current);
        } else {
            transaction.add(R.id.home_content, current, "tab" + index);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The wallet starts the airline-password update on this host (request 105): the card hears the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 105) {
            // Passed on by hand to the wallet tab, because a request started on the activity does
            // not reach the fragment by itself.
            tabs[0].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NavigationDoneEvent event) {
        backToHome();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GuideFinishEvent event) {
        // Turns the guide's finish into the startPush message, which the handler below answers by
        // initializing push.
        EventBus.getDefault().post(new MessageEvent("startPush"));
        backToHome();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        if ("startPush".equals(event.getMessage())) {
            PushManager.getInstance().initialize(getApplicationContext());
        } else if ("clearPush".equals(event.getMessage())) {
            PushDemoReceiver.clearAllNotify();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginEvent event) {
        // A login is posted again as CardEvent 0 for the wallet's subscribers.
        EventBus.getDefault().post(new CardEvent(0));
    }

    /**
     * Shows the wallet tab.
     */
    public void backToHome() {
        ((RadioGroup) findViewById(R.id.home_tabs)).check(R.id.home_tab_card);
    }

    /**
     * The badge on the personal-centre tab: a new message waits.
     */
    public void showNotice() {
        notice.setVisibility(View.VISIBLE);
    }

    public void hideNotice() {
        notice.setVisibility(View.GONE);
    }

    public void setShare(int share) {
        LCGJApplication.getInstance().setShare(share);
    }

    /**
     * Closes every screen of the app.
     */
    public void exitApp() {
        // Null means no activity on the stack is spared. This host is finished separately because
        // it is not on the stack.
        ActivityStack.getInstance().finishAllExcept(null);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A newer home instance may already have registered itself, so the entry is cleared only
        // if it still points here.
        if (ActivityTracker.getInstance().getHomeActivity() == this) {
            ActivityTracker.getInstance().setHomeActivity(null);
        }
    }
}
