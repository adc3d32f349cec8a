/*
 * Shows the invitation screen: a two-tab pager where one page shows the user's own code, share
 * buttons and an invitation ranking, and the other lets the user enter a referral code once.
 * onCreate reads the screen width, builds both pages and the tab strip, fills them from the
 * logged-in state held by the application object, and then requests the ranking. One throttled
 * click listener routes the copy, submit and share buttons to helpers that post forms through the
 * shared HttpClient. Each request is tagged with the activity so that onDestroy can cancel it. A
 * page-change listener moves a sliding indicator under the tabs by tracking positions in pixels
 * across scroll callbacks.
 */
package com.ralrolio.lcgj.view.user;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolRanking;
import com.ralrolio.lcgj.bean.ProtocolResultMsg;
import com.ralrolio.lcgj.bean.ProtocolShortChain;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.ListViewUtils;
import com.ralrolio.lcgj.utils.ShareUtil;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.adapter.RankingAdapter2;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.MyViewPager;
import com.mob.tools.utils.UIHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LnviteFriendsActivity extends BaseActivity implements Handler.Callback,
        View.OnClickListener {

    private TextView rcodeText;
    private TextView inviteTitleText;
    private TextView inviteContentText;
    private EditText rcodeEdit;
    private LinearLayout fillInLayout;
    private LinearLayout confirmedLayout;
    private TextView inviteShareText;
    private TextView confirmedTitleText;
    private TextView confirmedContentText;
    private ListView rankingList;
    private RankingAdapter2 rankingAdapter;
    private ScrollView rankingScrollView;


    /**
     * Tab titles in page order: index 0 labels the invitation page and index 1 the referral-code
     * page, matching the order the views are added to pageViews.
     */
    final int[] tabTitleResIds = {R.string.my_invitation, R.string.referral_code};

    /**
     * Width of the display in pixels, read in onCreate before initViews and initTabs, both of
     * which divide it in half.
     */
    private int screenWidth;
    /**
     * 选卡容器
     */
    private LinearLayout tabContainer;
    /**
     * 横向滚动
     */
    private HorizontalScrollView tabScrollView;
    private TextView[] tabViews;
    private MyViewPager pager;

    /**
     * Width in pixels of one tab and of the indicator, half the screen, rounded; for example 1081
     * px gives (int)(540.5 + 0.5) = 541.
     */
    private int tabWidth;

    private List<View> pageViews = new ArrayList<View>();

    /**
     * 当前要选中的页卡
     */
    private int selectedTab;
    /**
     * 当前显示的页卡
     */
    private int currentPage;

    private ImageView tabIndicator;
    /**
     * Indicator target x in pixels for the next translate animation; it starts at 0, the left edge
     * of tab 0.
     */
    private int slideStartX;
    /**
     * Indicator x that the last animation ended at, used as the start of the next one so that
     * frames join up.
     */
    private int slideLastX;
    /**
     * False while the user drags and true once the pager settles; onPageScrolled only moves the
     * indicator while it is false.
     */
    private boolean isDragging;
    private HttpClient inviteApi;
    /**
     * Backing list shared with rankingAdapter; loadRanking replaces its contents in place, so the
     * adapter must keep this same instance.
     */
    private List<ProtocolRanking.Ranking> rankingItems = new ArrayList<ProtocolRanking.Ranking>();

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The call order matters: screenWidth must be set before initViews sizes the tabs, the views
     * must exist before refreshInviteInfo fills them, and tabViews must exist before selectTab(0).
     * loadRanking runs last because its callback uses the adapter created in refreshInviteInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lnvite_friends);
        inviteApi = LCGJApplication.getInstance().getHttpClient();
        // 获取手机屏幕信息
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取屏幕的宽度
        screenWidth = dm.widthPixels;
        initTitleBar();
        initViews();
        refreshInviteInfo();
        initTabs();
        selectTab(0);
        LCGJApplication application = (LCGJApplication) this.getApplication();
        // The ranking is requested only for a logged-in user, since the request is keyed by that
        // user's aid.
        if (application != null
                && application.isLogin()) {
            loadRanking(application.getAid());
        }
    }

    /**
     * Inflates the two pages without a parent, gathers their child views into fields, sizes the
     * indicator and wires the pager and buttons.
     */
    private void initViews() {
        tabScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);
        tabContainer = (LinearLayout) findViewById(R.id.hsv_content);
        tabIndicator = (ImageView) findViewById(R.id.img1);
        pager = (MyViewPager) findViewById(R.id.viewpager);
        pager.setScrollble(false);

        LayoutInflater mInflater = this.getLayoutInflater();
        //邀请好友控件
        View without_confirm = mInflater.inflate(R.layout.lnvite_friends_view,
                null);
        rcodeText = (TextView) without_confirm.findViewById(R.id.rcode);
        TextView mCopyRcode = (TextView) without_confirm
                .findViewById(R.id.copy_rcode);
        inviteTitleText = (TextView) without_confirm
                .findViewById(R.id.inviteTitle);
        inviteContentText = (TextView) without_confirm
                .findViewById(R.id.inviteContent);
        ImageView wechat = (ImageView) without_confirm.findViewById(R.id.wechat);
        ImageView wechatMoments = (ImageView) without_confirm.findViewById(R.id.wechatMoments);
        ImageView Shortmessage = (ImageView) without_confirm.findViewById(R.id.Shortmessage);
        ImageView QQ_Share = (ImageView) without_confirm.findViewById(R.id.QQ_Share);
        // The ranking ListView sits inside this ScrollView, which is why its height is set by hand
        // after each data change.
        rankingScrollView = (ScrollView) without_confirm.findViewById(R.id.scrollview);
        rankingList = (ListView) without_confirm.findViewById(R.id.listview);

        //填写推荐码控件
        View hasBeen_confirm = mInflater.inflate(R.layout.referral_code_view, null);
        rcodeEdit = (EditText) hasBeen_confirm.findViewById(R.id.rcode_edit);
        Button mSubmit = (Button) hasBeen_confirm.findViewById(R.id.submit);
        inviteShareText = (TextView) hasBeen_confirm.findViewById(R.id.invite_code_share);
        confirmedTitleText = (TextView) hasBeen_confirm.findViewById(R.id.inviteTitle);
        confirmedContentText = (TextView) hasBeen_confirm.findViewById(R.id.inviteContent);
        // The second page reuses the same share button ids as the first, so one switch case in
        // clickListener serves the matching button on both pages.
        ImageView wechat1 = (ImageView) hasBeen_confirm.findViewById(R.id.wechat);
        ImageView wechatMoments1 = (ImageView) hasBeen_confirm.findViewById(R.id.wechatMoments);
        ImageView Shortmessage1 = (ImageView) hasBeen_confirm.findViewById(R.id.Shortmessage);
        ImageView QQ_Share1 = (ImageView) hasBeen_confirm.findViewById(R.id.QQ_Share);
        fillInLayout = (LinearLayout) hasBeen_confirm.findViewById(R.id.referral_code_fill_in);
        confirmedLayout = (LinearLayout) hasBeen_confirm.findViewById(R.id.referral_code_confirm);

        pageViews.add(without_confirm);
        pageViews.add(hasBeen_confirm);

        // Rounds half the screen width to the nearest pixel: 1080 gives 540 and 1081 gives 541.
        tabWidth = (int) (((double) screenWidth / (double) 2) + 0.5);
        tabIndicator.getLayoutParams().width = tabWidth;

        // The adapter holds the same pageViews list, so the page order is the insertion order
        // above.
        pager.setAdapter(new ListPagerAdapter(pageViews));
        pager.setOnPageChangeListener(new PageChangeListener());
        pager.setCurrentItem(0);
        mCopyRcode.setOnClickListener(clickListener);
        wechat.setOnClickListener(clickListener);
        wechatMoments.setOnClickListener(clickListener);
        Shortmessage.setOnClickListener(clickListener);
        QQ_Share.setOnClickListener(clickListener);
        wechat1.setOnClickListener(clickListener);
        wechatMoments1.setOnClickListener(clickListener);
        Shortmessage1.setOnClickListener(clickListener);
        QQ_Share1.setOnClickListener(clickListener);
        mSubmit.setOnClickListener(clickListener);

    }

    /**
     * Sets up the shared title bar with a back icon whose click goes through clickListener and
     * ends in exit().
     */
    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(this.getResources().getString(
                R.string.my_invitation));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(clickListener);
    }

    /**
     * 更新邀请信息
     */
    private void refreshInviteInfo() {
        LCGJApplication application = (LCGJApplication) this.getApplication();
        if (application != null
                && application.isLogin()) {
            rcodeText.setText(application.getAid());
            inviteTitleText.setText(application.getInviteTitle());
            confirmedTitleText.setText(application.getInviteTitle());
            // The invite title is made visible only when there is content, so with empty content
            // the title keeps its inflated visibility.
            if (!StringUtils.isEmpty(application.getInviteContent())) {
                inviteTitleText.setVisibility(View.VISIBLE);
                inviteContentText.setVisibility(View.VISIBLE);
                inviteContentText.setText(application.getInviteContent());
                confirmedContentText.setText(application.getInviteContent());
            }
            // An empty stored referral code means the user has not entered one yet, so the form is
            // shown; otherwise the confirmation block replaces it.
            if (StringUtils.isEmpty(application.getRcode())) {
                //未填写推荐码
                fillInLayout.setVisibility(View.VISIBLE);
                confirmedLayout.setVisibility(View.GONE);
            } else {
                //已填写推荐码
                fillInLayout.setVisibility(View.GONE);
                confirmedLayout.setVisibility(View.VISIBLE);
            }
            String agreementText = this.getResources().getString(
                    R.string.invite_code_share_hint);
            String sFinalAge = String.format(agreementText, application.getAid());
            SpannableStringBuilder style = new SpannableStringBuilder(sFinalAge);
            // Both spans start at character 7 and cover aid.length() characters, which requires
            // the aid to land at index 7 of the formatted hint; with an aid of "12345" the span
            // covers characters 7 to 12.
            style.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.text_orange)), 7, 7 + application.getAid().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this, 20)), 7, 7 + application.getAid().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            inviteShareText.setText(style);
        }
        // The adapter is always created, even when logged out, because loadRanking's callback
        // calls notifyDataSetChanged on it.
        rankingAdapter = new RankingAdapter2(this, rankingItems);
        rankingList.setAdapter(rankingAdapter);
        rankingAdapter.notifyDataSetChanged();
        // Because the list is inside a ScrollView, its height is set from its items here and again
        // after each ranking load.
        ListViewUtils.setListViewHeight(rankingList);

    }

    /**
     * 获取分享链接
     */
    private String getShareUrl() {
        String rcodeString = "";
        LCGJApplication application = (LCGJApplication) this.getApplication();
        if (application != null) {
            rcodeString = application.getAid();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("f", "");
        map.put("d", "2");
        map.put("c", "lcgjyqm");
        map.put("rcode", rcodeString);
        return UrlBuilder.buildUrl(
                "http://api.invite.example/download/002.lcgj", map) + "zwwxlcgjnb";
    }

    @SuppressLint("NewApi")
    private void copyToClipboard(final String content) {
        ClipboardManager cmb = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
    }

    /**
     * Moves the tab indicator with TranslateAnimation and fill-after, so the indicator's drawn
     * offset changes while its layout position stays at x = 0.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 1 is the ViewPager dragging state and 2 the settling state; the flag is
            // cleared during a drag so onPageScrolled follows the finger, and set when settling so
            // the selection callbacks take over.
            if (state == 1) {
                isDragging = false;
            } else if (state == 2) {
                isDragging = true;
                slideLastX = currentPage * tabWidth;
                // If the settle returns to the same page, the indicator snaps back to that page's
                // left edge over 1 ms and the tracked positions are reset.
                if (pager.getCurrentItem() == currentPage) {
                    tabIndicator.clearAnimation();
                    Animation animation = new TranslateAnimation(slideStartX, currentPage * tabWidth, 0, 0);
                    animation.setFillAfter(true);
                    animation.setDuration(1);
                    tabIndicator.startAnimation(animation);
                    tabScrollView.invalidate();
                    slideStartX = currentPage * tabWidth;
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While dragging, the indicator follows the finger: with tabWidth 540, currentPage 0,
            // position 0 and offset 0.25, slideStartX is 0 + 135 = 135.
            if (!isDragging) {
                if (currentPage == position) {
                    slideStartX = currentPage * tabWidth + (int) (tabWidth * positionOffset);
                }
                // When scrolling back toward the previous page, position is one less than
                // currentPage: with currentPage 1 and offset 0.75, slideStartX is 540 − (int)(540
                // × 0.25) = 405.
                if (currentPage == position + 1) {
                    slideStartX = currentPage * tabWidth - (int) (tabWidth * (1 - positionOffset));
                }
                // A zero-length fill-after animation from the last x to the new one moves the
                // indicator at once, and slideLastX then records where it ended.
                Animation mAnimation = new TranslateAnimation(slideLastX, slideStartX, 0, 0);
                mAnimation.setFillAfter(true);
                mAnimation.setDuration(0);
                tabIndicator.startAnimation(mAnimation);
                tabScrollView.invalidate();
                slideLastX = slideStartX;
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            Animation animation = new TranslateAnimation(slideStartX, tabWidth * position, 0, 0);
            slideLastX = tabWidth * position;
            currentPage = position;
            if (animation == null) {
                return;
            }
            animation.setFillAfter(true);
            animation.setDuration(0);
            tabIndicator.startAnimation(animation);
            // Scrolls the tab strip so that the tab to the left of the current one sits at the
            // left edge; page 1 gives x = 0.
            tabScrollView.smoothScrollTo((currentPage - 1) * tabWidth, 0);
        }
    }

    /**
     * 切换Tab
     *
     * @param index 要选中的Tab
     */
    private void selectTab(int index) {
        try {
            tabViews[selectedTab].setSelected(false);
            tabViews[index].setSelected(true);
            selectedTab = index;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Tab
     */
    private void initTabs() {
        tabViews = new TextView[tabTitleResIds.length];
        for (int i = 0; i < tabTitleResIds.length; i++) {
            View mTabsView = LayoutInflater.from(this).inflate(
                    R.layout.otder_tab_item, null);
            TextView textView = (TextView) mTabsView.findViewById(R.id.name);
            textView.setText(tabTitleResIds[i]);

            RelativeLayout layout = new RelativeLayout(this);
            tabViews[i] = textView;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(mTabsView, params);
            // Integer division happens before adding 0.5F, so for 1081 px the container gets 540
            // while initViews gives the indicator 541.
            tabContainer.addView(layout, (int) (screenWidth / 2 + 0.5F),
                    DensityUtils.dp2px(this, 50));
            layout.setOnClickListener(this);
            layout.setTag(i);
        }
    }

    /**
     * One throttled handler dispatches every button on the title bar and on both pages by view id.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {

        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
                case R.id.copy_rcode:
                    copyToClipboard(rcodeText.getText().toString());
                    ToastUtil.showToast(LnviteFriendsActivity.this, R.string.copy_success);
                    break;
                // An empty entry only shows a prompt; when logged out nothing is sent and no
                // loading indicator is shown. Otherwise loading stays up until a callback in
                // submitReferralCode dismisses it.
                case R.id.submit:
                    LCGJApplication application = (LCGJApplication) LnviteFriendsActivity.this.getApplication();
                    String rcodeString = rcodeEdit.getText().toString();
                    if (StringUtils.isEmpty(rcodeString)) {
                        ToastUtil.showToast(LnviteFriendsActivity.this, R.string.input_rcode);
                    } else {
                        if (application != null
                                && application.isLogin()) {
                            showLoading();
                            submitReferralCode(application.getAid(), rcodeString);
                        }
                    }
                    break;
                case R.id.wechat:
                    LCGJApplication application1 = (LCGJApplication) LnviteFriendsActivity.this.getApplication();
                    // The title is formatted with the nickname and the body with the aid; both go
                    // out with a fixed icon URL and the link from getShareUrl.
                    String shareTitle = String.format(LnviteFriendsActivity.this.getResources().getString(R.string.share_title), application1.getNickName());
                    String shareText = String.format(LnviteFriendsActivity.this.getResources().getString(R.string.share_text), application1.getAid());
                    ShareUtil shareUtil = new ShareUtil(LnviteFriendsActivity.this);
                    shareUtil.shareToWechat(shareTitle, shareText, "http://static.invite.example/common/share_icon.png", getShareUrl());
                    break;
                case R.id.wechatMoments:
                    LCGJApplication application2 = (LCGJApplication) LnviteFriendsActivity.this.getApplication();
                    // This target gets only one text, the nickname-formatted title, along with the
                    // icon and the link.
                    shareText = String.format(LnviteFriendsActivity.this.getResources().getString(R.string.share_title), application2.getNickName());
                    ShareUtil shareUtil2 = new ShareUtil(LnviteFriendsActivity.this);
                    shareUtil2.shareToWechatMoments(shareText, "http://static.invite.example/common/share_icon.png", getShareUrl());
                    break;
                case R.id.Shortmessage:
                    // Loading stays up until shareShortUrl's callback dismisses it; the text
                    // message itself is composed only after the link has been shortened.
                    showLoading();
                    shareShortUrl(getShareUrl());
                    break;
                case R.id.QQ_Share:
                    LCGJApplication application3 = (LCGJApplication) LnviteFriendsActivity.this.getApplication();
                    shareTitle = String.format(LnviteFriendsActivity.this.getResources().getString(R.string.share_title), application3.getNickName());
                    shareText = String.format(LnviteFriendsActivity.this.getResources().getString(R.string.share_text), application3.getAid());
                    ShareUtil qq_shareUtil = new ShareUtil(LnviteFriendsActivity.this);
                    qq_shareUtil.shareToQq(shareTitle, shareText, "http://static.invite.example/common/share_icon.png", getShareUrl());
                    break;
            }
        }
    };

    /**
     * Serves the prebuilt page views in place of creating new ones: each view is its own page key,
     * added to the pager on instantiate and removed on destroy.
     */
    public class ListPagerAdapter extends PagerAdapter {
        public List<View> views;

        public ListPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(views.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(views.get(arg1), 0);
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returns null, so the pager saves no adapter state; the pages are rebuilt from
            // onCreate in any case.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }

    /**
     * 提交推荐码
     */
    private void submitReferralCode(String aid, final String rcode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("aid", aid);
        map.put("rcode", rcode);
        ((FormPost) inviteApi
                .newFormPost()
                .url("https://api.invite.example/account/007.lcgj"))
                .setParams(map).tag(LnviteFriendsActivity.this)
                .enqueue2(new JsonResponseCallback<ProtocolResultMsg>() {
                    @Override
                    public void onSuccess(int statusCode,
                                          ProtocolResultMsg response) {
                        dismissLoading();
                        if (response != null) {
                            ToastUtil.showToast(LnviteFriendsActivity.this, response.getResultMsg());
                            if (response.getResultCode().equals("1")) {
                                LCGJApplication application = (LCGJApplication) LnviteFriendsActivity.this.getApplication();
                                if (application != null) {
                                    application.setRcode(rcode);
                                }
                                fillInLayout.setVisibility(View.GONE);
                                confirmedLayout.setVisibility(View.VISIBLE);

                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Failures map to an error key; only the three keys below produce a toast,
                        // and any other key dismisses the loading indicator silently.
                        dismissLoading();
                        String errormsg = ErrorMessages.getErrorMessage(
                                statusCode, error_msg);

                        if (errormsg.equals("generic_error")) {
                            ToastUtil.showToast(LnviteFriendsActivity.this, R.string.network_error);
                        }
                        if (errormsg.equals("no_internet")) {
                            ToastUtil.showToast(LnviteFriendsActivity.this, R.string.unnetwork_connection);
                        }

                        if (errormsg.equals("generic_server_down")) {
                            ToastUtil.showToast(LnviteFriendsActivity.this, R.string.network_slow);
                        }
                    }
                });
    }

    /**
     * Asks the server to shorten the share link and then opens the text-message share. A non-"1"
     * result or a failed request falls back to a fixed link, while a null response ends with no
     * message sent.
     */
    private void shareShortUrl(String url) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", url);
        ((FormPost) inviteApi
                .newFormPost()
                .url("https://api.invite.example/common/005.lcgj"))
                .setParams(map).tag(LnviteFriendsActivity.this)
                .enqueue2(new JsonResponseCallback<ProtocolShortChain>() {
                    @Override
                    public void onSuccess(int statusCode,
                                          ProtocolShortChain response) {
                        dismissLoading();
                        if (response != null) {
                            if (response.getResultCode().equals("1")) {
                                shareMessage(response.getUrl());
                            } else {
                                shareMessage("http://t.cn/R54uJRR");
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoading();
                        shareMessage("http://t.cn/R54uJRR");
                    }
                });
    }

    /**
     * Fetches the invitation ranking for the aid without a loading indicator. On result "1" the
     * shared list is refilled and the list height recomputed, and the ScrollView is moved to y =
     * 20; the server message is toasted whatever the result code.
     */
    private void loadRanking(String aid) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("aid", aid);
        ((FormPost) inviteApi
                .newFormPost()
                .url("https://api.invite.example/account/013.lcgj"))
                .setParams(map).tag(LnviteFriendsActivity.this)
                .enqueue2(new JsonResponseCallback<ProtocolRanking>() {
                    @Override
                    public void onSuccess(int statusCode,
                                          ProtocolRanking response) {
                        if (response != null) {
                            ToastUtil.showToast(LnviteFriendsActivity.this, response.getResultMsg());
                            if (response.getResultCode().equals("1")) {
                                // Clearing and refilling keeps the same list object that the
                                // adapter reads, so notifyDataSetChanged sees the new rows.
                                rankingItems.clear();
                                rankingItems.addAll(response.getList());
                                rankingAdapter.notifyDataSetChanged();
                                ListViewUtils.setListViewHeight(rankingList);
                                rankingScrollView.smoothScrollTo(0, 20);
                            }

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        String errormsg = ErrorMessages.getErrorMessage(
                                statusCode, error_msg);

                        if (errormsg.equals("generic_error")) {
                            ToastUtil.showToast(LnviteFriendsActivity.this, R.string.network_error);
                        }
                        if (errormsg.equals("no_internet")) {
                            ToastUtil.showToast(LnviteFriendsActivity.this, R.string.unnetwork_connection);
                        }

                        if (errormsg.equals("generic_server_down")) {
                            ToastUtil.showToast(LnviteFriendsActivity.this, R.string.network_slow);
                        }
                    }
                });
    }

    /**
     * Formats the text-message body from the nickname, aid and link, in that argument order, and
     * hands it to ShareUtil.
     */
    private void shareMessage(String shortUrl) {
        LCGJApplication application4 = (LCGJApplication) LnviteFriendsActivity.this.getApplication();
        String shareText = String.format(LnviteFriendsActivity.this.getResources().getString(R.string.share_msm), application4.getNickName(), application4.getAid(), shortUrl);
        ShareUtil shareUtil = new ShareUtil(LnviteFriendsActivity.this);
        shareUtil.shareToShortMessage(shareText);
    }

    /**
     * Tab containers carry their index as a tag; jumping without smooth scroll still fires
     * onPageSelected, which updates the tab and the indicator.
     */
    @Override
    public void onClick(View v) {
        pager.setCurrentItem((Integer) v.getTag(), false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case 1:
                ToastUtil.showToast(this, "分享成功");
                break;
            case 2:
                ToastUtil.showToast(this, "分享取消");
                break;
            case -1:
                ToastUtil.showToast(this, "分享失败");
                break;
        }
        return false;
    }

    /**
     * Reports share outcomes by posting the codes that handleMessage expects through UIHandler,
     * which delivers them to this activity's handleMessage.
     */
    PlatformActionListener shareListener = new PlatformActionListener() {

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            UIHandler.sendEmptyMessage(-1, LnviteFriendsActivity.this);
        }

        @Override
        public void onComplete(Platform arg0, int arg1,
                               HashMap<String, Object> arg2) {
            UIHandler.sendEmptyMessage(1, LnviteFriendsActivity.this);
        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            UIHandler.sendEmptyMessage(2, LnviteFriendsActivity.this);
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this activity, which is the tag every request in this
        // class is given.
        if (inviteApi != null) {
            inviteApi.cancelByTag(this);
        }
    }
}
