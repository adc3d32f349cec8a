/*
 * Shows the signed-in user's airline membership cards as a swipeable pager, with a summary panel
 * of mileage, expiry, grading and upgrade figures and a row of per-airline action buttons. On
 * first creation loadCardData either queries the card list, or tries a saved auto-login whose
 * success posts CardEvent(0), which starts queryAirCards. Query, refresh, unbind and
 * password-update results all end by writing the card list into LCGJApplication and posting
 * CardEvent(2). Its handler copies that list into the local cards list through setCards, which
 * redraws the current page with updateCardView and showCardButtons. showErrorState stores the page
 * state in errorButton's tag, and cardClickListener reads that tag to pick the retry action.
 */
package com.ralrolio.lcgj.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocolAviationCardNumber;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.bean.ProtocolCardDetail;
import com.ralrolio.lcgj.bean.ProtocolLogin;
import com.ralrolio.lcgj.bean.ProtocolResultMsg;
import com.ralrolio.lcgj.database.UserDao;
import com.ralrolio.lcgj.database.UserInfo;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.event.DeleteCardEvent;
import com.ralrolio.lcgj.event.MessageEvent;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.adapter.CardPagerAdapter;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.view.base.BaseFragment;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.ca.FillListActivity;
import com.ralrolio.lcgj.view.ca.MileageBillActivity;
import com.ralrolio.lcgj.view.ca.MileageDetailTabActivity;
import com.ralrolio.lcgj.view.components.CustomViewPager;
import com.ralrolio.lcgj.view.creator.ViewCreators;
import com.ralrolio.lcgj.view.hu.HUMileageDetailTabActivity;
import com.ralrolio.lcgj.view.mu.MuMyBillTabActivity;
import com.ralrolio.lcgj.widget.ConfirmDialog;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.ralrolio.lcgj.widget.VerificationCodeDialog2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Dispatcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The helpers called without a receiver (showActivity, showActivityForResult, isAutoLogin,
 * setAutoLogin) are not defined in this class and come from BaseFragment.
 */
public class CardFragment extends BaseFragment {

    /**
     * Cached across onCreateView calls, so inflation, view binding, listener wiring, EventBus
     * registration and the first load run once per fragment instance rather than on every view
     * creation.
     */
    private View rootView;
    private RelativeLayout cardLayout;
    private CustomViewPager viewPager;
    private LinearLayout galleryLayout;
    private ImageView addCardButton;
    private LinearLayout contactServiceLayout;
    private TextView titleText;
    private TextView mileText;
    private TextView rankingText;
    private Button sharedButton;
    private TextView updateDate;
    private TextView updateDateText;
    private ImageView updateLogo;
    private TextView expireLabel;
    private TextView expireNumber;
    private TextView gradingMileage;
    private TextView gradingNumber;
    private TextView upgradeMileage;
    private TextView updateNumber;
    private RelativeLayout refreshLayout;

    private LinearLayout errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private TextView errorButton;
    private RelativeLayout loadLayout;
    private ImageView loadingIcon;
    private Animation loadingAnimation;
    private LayoutInflater inflater;
    private String[] mileageTitles;
    private int[] mileageIcons;
    private String[] czTitles;
    private int[] czIcons;
    private String[] muTitles;
    private int[] muIcons;
    private String[] huTitles;
    private int[] huIcons;


    private List<View> pageViews = new ArrayList<>();
    private List<View> spareViews = new ArrayList<>();
    /**
     * The one list behind the pager: the same instance is handed to CardPagerAdapter, so it is
     * changed in place and followed by notifyDataSetChanged, and index i always matches pager
     * position i.
     */
    private List<ProtocolCard> cards = new ArrayList<>();

    /**
     * Shared HTTP client from the application; card requests are tagged with this fragment so
     * onDestroy can cancel them together.
     */
    private HttpClient apiClient;
    private RelativeLayout headLayout;
    private CardPagerAdapter cardAdapter;
    /**
     * Server time from the last card query or refresh; updateCardView compares it with a card's
     * last-update time to decide whether the refresh control is offered.
     */
    private String currentTime;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an attached activity nothing is built; with one, the client is fetched every
        // time, but inflation and setup happen only while rootView is still null.
        if (getActivity() != null) {
            apiClient = LCGJApplication.getInstance().getHttpClient();
            if (rootView == null) {
                this.inflater = LayoutInflater.from(getActivity());
                // Registered before initCardPager starts the first load, so the CardEvent(0)
                // posted after auto-login and the CardEvent(2) posted after the card query reach
                // this instance.
                EventBus.getDefault().register(this);
                // Inflated with no parent so the cached view is not tied to the container of the
                // first call.
                rootView = inflater.inflate(R.layout.card, null);
                bindViews(rootView);
                initCardPager();
            }
        }

        // A reused rootView may still hang in the container from an earlier onCreateView; a view
        // can have only one parent, so it is detached first or the framework would reject adding
        // it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Looks up every view once, hides the loading overlay, and routes the five tappable controls
     * through the shared cardClickListener.
     */
    private void bindViews(View view) {
        addCardButton = (ImageView) view.findViewById(R.id.add_card);
        cardLayout = (RelativeLayout) view.findViewById(R.id.card_layout);
        headLayout = (RelativeLayout) view.findViewById(R.id.head_layout);
        titleText = (TextView) view.findViewById(R.id.title_center_text);
        viewPager = (CustomViewPager) view.findViewById(R.id.view_pager);
        mileText = (TextView) view.findViewById(R.id.mile);
        rankingText = (TextView) view.findViewById(R.id.ranking);
        sharedButton = (Button) view.findViewById(R.id.shared);
        contactServiceLayout = (LinearLayout) view.findViewById(R.id.contact_service);
        refreshLayout = (RelativeLayout) view.findViewById(R.id.refresh_data);
        updateDate = (TextView) view.findViewById(R.id.update_date);
        updateDateText = (TextView) view.findViewById(R.id.update_date_text);
        updateLogo = (ImageView) view.findViewById(R.id.update_logo);
        expireLabel = (TextView) view.findViewById(R.id.expire);
        expireNumber = (TextView) view.findViewById(R.id.expire_number);
        gradingMileage = (TextView) view.findViewById(R.id.grading_mileage);
        gradingNumber = (TextView) view.findViewById(R.id.grading_number);
        upgradeMileage = (TextView) view.findViewById(R.id.update_mileage);
        updateNumber = (TextView) view.findViewById(R.id.update_number);
        galleryLayout = (LinearLayout) view.findViewById(R.id.id_gallery);

        errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        errorImage = (ImageView) view.findViewById(R.id.error_img);
        errorText = (TextView) view.findViewById(R.id.error_text);
        errorButton = (TextView) view.findViewById(R.id.error_bt);
        loadLayout = (RelativeLayout) view.findViewById(R.id.load_layout);
        RelativeLayout dialog_layout = (RelativeLayout) view.findViewById(R.id.loading_dialog_layout);
        loadingIcon = (ImageView) view.findViewById(R.id.loading_dialog_icon);
        // Alpha 245 out of 255 leaves the loading panel's background almost opaque.
        dialog_layout.getBackground().setAlpha(245);
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_rotate);
        loadLayout.setVisibility(View.GONE);

        titleText.setText(getResources().getString(R.string.tab_card_package));
        addCardButton.setOnClickListener(cardClickListener);
        sharedButton.setOnClickListener(cardClickListener);
        contactServiceLayout.setOnClickListener(cardClickListener);
        refreshLayout.setOnClickListener(cardClickListener);
        // What this button does depends on the state number that showErrorState stores in its tag.
        errorButton.setOnClickListener(cardClickListener);

        // Only an initial value: updateCardView later sets the limit to the card count minus one.
        viewPager.setOffscreenPageLimit(5);
        // ViewPager takes this margin in pixels, not dp.
        viewPager.setPageMargin(50);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView so a destroyed fragment receives no more
        // card events.
        EventBus.getDefault().unregister(this);

        if (apiClient != null) {
            // Cancels in-flight requests tagged with this fragment: the card query, the detail
            // refresh and the unbind. The login request carries the tag "login" and is not covered
            // by this call.
            apiClient.cancelByTag(this);
        }
    }

    /**
     * Builds the title and icon arrays, attaches the adapter to the shared cards list, hooks page
     * selection, and only then starts the first load so the pager exists when results arrive.
     */
    private void initCardPager() {
        mileageIcons = new int[]{R.mipmap.logo28, R.mipmap.logo27, R.mipmap.logo30, R.mipmap.logo32};
        mileageTitles = new String[]{getResources().getString(R.string.text_detailed_mileage), getResources().getString(R.string.text_bill_mileage), getResources().getString(R.string.text_fill_mileage), getResources().getString(R.string.member_rights_and_interests)};
        czIcons = new int[]{R.mipmap.logo81, R.mipmap.logo28, R.mipmap.logo30, R.mipmap.logo32};
        czTitles = new String[]{getResources().getString(R.string.failure_mileage), getResources().getString(R.string.text_detailed_mileage), getResources().getString(R.string.text_fill_mileage), getResources().getString(R.string.member_rights_and_interests)};
        muIcons = new int[]{R.mipmap.logo27, R.mipmap.logo30, R.mipmap.logo32};
        muTitles = new String[]{getResources().getString(R.string.my_bill), getResources().getString(R.string.text_fill_mileage), getResources().getString(R.string.member_rights_and_interests)};
        huIcons = new int[]{R.mipmap.logo28, R.mipmap.logo30, R.mipmap.logo32};
        huTitles = new String[]{getResources().getString(R.string.text_detailed_mileage), getResources().getString(R.string.text_fill_mileage), getResources().getString(R.string.member_rights_and_interests)};

        cardAdapter = new CardPagerAdapter(getActivity(), cards);
        viewPager.setAdapter(cardAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change redraws the summary panel and rebuilds the button row for the
                // card now shown.
                updateCardView(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        loadCardData();
    }


    /**
     * Picks the first load path. Signed in: query cards, but only while none are loaded. Not
     * signed in: if auto-login is on and a user is stored, log in with the first stored user;
     * otherwise show state 0 (not logged in).
     */
    private void loadCardData() {
        LCGJApplication app = LCGJApplication.getInstance();
        // Drops any login still queued or running before a new one may start, so two login
        // callbacks cannot both post CardEvent(0).
        cancelRequests("login");
        if ((app != null) && (app.isLogin())) {
            // A non-empty list means cards were already loaded, so a repeated call does not query
            // again.
            if (cards.size() <= 0) {
                showLoading();
                queryAirCards(app.getAid());
            }
        } else {
            List<UserInfo> userList = UserDao.getAllUsers(getActivity().getApplicationContext());
            if (isAutoLogin() && userList != null && userList.size() > 0) {
                UserInfo user = userList.get(0);
                // Only account type "1" is logged in again from the stored mobile and password;
                // any other stored type leads to the not-logged-in state.
                if (user.getAccountType().equals("1")) {
                    showLoading();
                    login(user.getMobile(), user.getPassword());
                } else {
                    showErrorState(0);
                }
            } else {
                showErrorState(0);
            }
        }
    }

    /**
     * Walks the OkHttp dispatcher's queued and running calls and cancels those whose request tag
     * equals the given one; any exception while doing so is ignored, so cancelling is best effort.
     */
    private void cancelRequests(Object tag) {
        try {
            Dispatcher dispatcher = apiClient.getClient().dispatcher();
            for (Call call : dispatcher.queuedCalls()) {
                // The given tag is on the left of equals, so calls whose request has no tag are
                // compared without throwing.
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            for (Call call : dispatcher.runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The null-animation check keeps a second call from restarting the spinner while it already
     * turns; hideLoading clears the animation, which lets the next call show it again. Failures
     * are ignored.
     */
    private void showLoading() {
        try {
            if (loadingIcon.getAnimation() == null) {
                loadLayout.setVisibility(View.VISIBLE);
                loadingIcon.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.loading_rotate));
            }
        } catch (Exception e) {
        }
    }

    private void hideLoading() {
        try {
            loadLayout.setVisibility(View.GONE);
            loadingIcon.clearAnimation();
        } catch (Exception e) {
        }
    }

    /**
     * One handler for the add-card, share, contact, refresh and error buttons, chosen by view id;
     * the share button has no case and falls to default.
     */
    ClickThrottleListener cardClickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.add_card:
                    LCGJApplication app = LCGJApplication.getInstance();
                    // Adding a card needs a signed-in user; otherwise the login screen opens with
                    // a slide-in transition instead.
                    if ((app != null) && (app.isLogin())) {
                        // Reports an analytics event through MobclickAgent before opening the
                        // add-card screen.
                        MobclickAgent.onEvent(getActivity(), "005");
                        showActivity(getActivity(), AddAirCardActivity.class);
                    } else {
                        showActivity(getActivity(), LoginActivity.class);
                        getActivity().overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                    }
                    break;
                case R.id.contact_service:
                    try {
                        // Uses the card at the current pager position; an empty list or any other
                        // failure is ignored, and the dialer opens only when the card has a phone
                        // number.
                        ProtocolCard card = cards.get(viewPager.getCurrentItem());
                        String phone = card.getAirTelephone();
                        if (!StringUtils.isEmpty(phone)) {
                            dialPhone(phone);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case R.id.refresh_data:
                    ProtocolCard card = cards.get(viewPager.getCurrentItem());
                    // Checked against the device clock here, while updateCardView checks the same
                    // card against the stored server time when it draws the refresh control.
                    boolean canRefresh = DateUtils.canRefresh(DateUtils.getCurrentDateTime(), card.getUdt());
                    if (canRefresh) {
                        showLoading();
                        // First attempt sends empty captcha code and cookie; refreshCardDetail
                        // calls itself again with real values if the server asks for a captcha.
                        refreshCardDetail(card.getAirNo(), card.getAirId(), card.getCardNo(), "", "");
                    }
                    break;
                case R.id.error_bt:
                    // the tag holds the state set in showErrorState
                    int tag = (int) v.getTag();
                    // 0 opens login, 1 opens the add-card screen, 2 posts CardEvent(4) so
                    // onEventMainThread queries the cards again; state 3 hides the error layout,
                    // so it has no branch.
                    if (tag == 0) {
                        showActivity(getActivity(), LoginActivity.class);
                        getActivity().overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                    } else if (tag == 1) {
                        showActivity(getActivity(), AddAirCardActivity.class);
                    } else if (tag == 2) {
                        EventBus.getDefault().post(new CardEvent(4));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    // the clicked view's tag holds the airline id of the current card
    ClickThrottleListener detailClickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {

            // The card comes from the pager position, while the tag only selects which airline's
            // set of buttons was tapped.
            ProtocolCard card = cards.get(viewPager.getCurrentItem());
            String airId = (String) v.getTag();
            int id = v.getId();

            // Branches first on airline id, then on view id. Detail, bill and history screens get
            // airId, airNo and cardNo; the fill screen gets airId, airNo and the whole
            // serializable card; member benefits opens AgreementActivity on a page address built
            // from airId and cardLevelId.
            if (airId.equals("3")) {
                if (id == R.id.mileage_detailed) {
                    Bundle bundle = new Bundle();
                    bundle.putString("airId", card.getAirId());
                    bundle.putString("airNo", card.getAirNo());
                    bundle.putString("cardNo", card.getCardNo());
                    showActivity(getActivity(), MileageDetailTabActivity.class, bundle);
                } else if (id == R.id.bill_mileage) {
                    Bundle bundle = new Bundle();
                    bundle.putString("airId", card.getAirId());
                    bundle.putString("airNo", card.getAirNo());
                    bundle.putString("cardNo", card.getCardNo());
                    showActivity(getActivity(), MileageBillActivity.class, bundle);
                } else if (id == R.id.fill_mileage) {
                    Bundle bundle = new Bundle();
                    bundle.putString("airId", card.getAirId());
                    bundle.putString("airNo", card.getAirNo());
                    bundle.putSerializable("card", card);
                    showActivity(getActivity(), FillListActivity.class, bundle);
                } else if (id == R.id.member_benefits) {
                    // UrlBuilder combines the base address with airId and cardLevelId, so the
                    // benefits page shown matches the card's level.
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("airId", card.getAirId());
                    params.put("cardLevelId", card.getCardLevelId());
                    Bundle bundle = new Bundle();
                    bundle.putString("url", UrlBuilder.buildUrl("http://api.card.example/common/001.lcgj", params));
                    showActivity(getActivity(), AgreementActivity.class, bundle);
                }
            } else if (airId.equals("1")) {
                if (id == R.id.failure_mileage) {

                } else if (id == R.id.mileage_detailed) {

                } else if (id == R.id.fill_mileage) {
                    Bundle bundle = new Bundle();
                    bundle.putString("airId", card.getAirId());
                    bundle.putString("airNo", card.getAirNo());
                    bundle.putSerializable("card", card);
                    showActivity(getActivity(), FillListActivity.class, bundle);
                } else if (id == R.id.member_benefits) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("airId", card.getAirId());
                    params.put("cardLevelId", card.getCardLevelId());
                    Bundle bundle = new Bundle();
                    bundle.putString("url", UrlBuilder.buildUrl("http://api.card.example/common/001.lcgj", params));
                    showActivity(getActivity(), AgreementActivity.class, bundle);
                }
            } else if (airId.equals("2")) {
                if (id == R.id.my_bill) {
                    Bundle bundle = new Bundle();
                    bundle.putString("airId", card.getAirId());
                    bundle.putString("airNo", card.getAirNo());
                    bundle.putString("cardNo", card.getCardNo());
                    showActivity(getActivity(), MuMyBillTabActivity.class, bundle);
                } else if (id == R.id.fill_mileage) {
                    Bundle bundle = new Bundle();
                    bundle.putString("airId", card.getAirId());
                    bundle.putString("airNo", card.getAirNo());
                    bundle.putSerializable("card", card);
                    showActivity(getActivity(), FillListActivity.class, bundle);
                } else if (id == R.id.member_benefits) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("airId", card.getAirId());
                    params.put("cardLevelId", card.getCardLevelId());
                    Bundle bundle = new Bundle();
                    bundle.putString("url", UrlBuilder.buildUrl("http://api.card.example/common/001.lcgj", params));
                    showActivity(getActivity(), AgreementActivity.class, bundle);
                }
            } else if (airId.equals("4")) {
                if (id == R.id.mileage_detailed) {
                    Bundle bundle = new Bundle();
                    bundle.putString("airId", card.getAirId());
                    bundle.putString("airNo", card.getAirNo());
                    bundle.putString("cardNo", card.getCardNo());
                    showActivity(getActivity(), HUMileageDetailTabActivity.class, bundle);
                } else if (id == R.id.fill_mileage) {
                    Bundle bundle = new Bundle();
                    bundle.putString("airId", card.getAirId());
                    bundle.putString("airNo", card.getAirNo());
                    bundle.putSerializable("card", card);
                    showActivity(getActivity(), FillListActivity.class, bundle);
                } else if (id == R.id.member_benefits) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("airId", card.getAirId());
                    params.put("cardLevelId", card.getCardLevelId());
                    Bundle bundle = new Bundle();
                    bundle.putString("url", UrlBuilder.buildUrl("http://api.card.example/common/001.lcgj", params));
                    showActivity(getActivity(), AgreementActivity.class, bundle);
                }
            } else if (airId.equals("5")) {
            }
        }
    };

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    private void dialPhone(String phoneNumber) {
        Intent intent = new Intent();
        Uri uri = Uri.parse("tel:" + phoneNumber);
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Delivered on the main thread because it opens a dialog. The event's position indexes the
     * cards list; a position out of range is swallowed by the catch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleteCard(DeleteCardEvent event) {
        try {
            ProtocolCard card = cards.get(event.getPosition());
            confirmUnbind(card);
        } catch (Exception e) {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CardEvent event) {
        LCGJApplication app = LCGJApplication.getInstance();
        if (event.getType() == 0) {
            if ((app != null) && (app.isLogin())) {
                showLoading();
                queryAirCards(app.getAid());
            }
        } else if (event.getType() == 2) {
            if ((app != null) && (app.isLogin())) {
                // The stored server time is taken over so updateCardView's refresh check uses the
                // same clock as the cards just loaded.
                currentTime = app.getCurrentTime();

                // A null stored list leaves the pager and the error state unchanged.
                if (app.getCardList() != null) {
                    setCards(app.getCardList());
                    if (cards.size() <= 0) {
                        // INVISIBLE rather than GONE keeps the card area's space in the layout
                        // while the error layout shows over it.
                        cardLayout.setVisibility(View.INVISIBLE);
                        showErrorState(1);
                    } else {
                        showErrorState(3);
                        cardLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (event.getType() == 1) {
            // A fresh empty list clears the pager after sign-out; setCards copies its contents, so
            // the list object itself is not kept.
            List<ProtocolCard> list = new ArrayList<ProtocolCard>();
            setCards(list);
            cardLayout.setVisibility(View.INVISIBLE);
            showErrorState(0);
        } else if (event.getType() == 4) {
            showLoading();
            queryAirCards(app.getAid());
        }
    }

    /**
     * Replaces contents in place because the adapter holds this same list. Notifying before
     * redrawing makes the page count current when updateCardView builds the "(n/total)" title;
     * with an empty list only the plain title is set.
     */
    private void setCards(List<ProtocolCard> list) {
        cards.clear();
        cards.addAll(list);
        cardAdapter.notifyDataSetChanged();
        updateCardView(viewPager.getCurrentItem());
    }

    /**
     * The card is captured when the dialog opens, so the unbind acts on that card even if the
     * pager moves while the dialog is up.
     */
    private void confirmUnbind(final ProtocolCard card) {
        Resources resources = getResources();
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), resources.getString(R.string.warm_prompt), resources.getString(R.string.remove_binding), resources.getString(R.string.unbundling), resources.getString(R.string.cancel));
        confirmDialog.setClickListener(new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int position) {
                // Only button position 1 of the dialog starts the unbind, and only for a signed-in
                // user.
                if (position == 1) {
                    LCGJApplication app = LCGJApplication.getInstance();
                    if ((app != null) && (app.isLogin())) {
                        showLoading();
                        unbindCard(app.getAid(), card.getAirId(), card.getAirNo());
                    }
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Tagged "login" so loadCardData can cancel it by that tag. On result "1" the response profile
     * is copied into the application, the user is saved and auto-login enabled, then CardEvent(0)
     * starts the card query; the loading overlay stays up for it.
     */
    private void login(final String mobile, final String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        FormPost post = apiClient.newFormPost().url("http://api.card.example/account/001.lcgj");
        post.setParams(params).tag("login").enqueue2(new JsonResponseCallback<ProtocolLogin>() {
            @Override
            public void onSuccess(int statusCode, ProtocolLogin response) {
                if (response != null) {
                    if (response.getResultCode().equals("1")) {
                        LCGJApplication app = LCGJApplication.getInstance();
                        if (app != null) {
                            // resetUser runs before the setters, so the fields set below are what
                            // the application keeps.
                            app.resetUser();
                            app.setAccountType("1");
                            app.setMobile(mobile);
                            app.setPassword(password);
                            app.setNickName(response.getNickName());
                            app.setHeadIcon(response.getHeadIcon());
                            app.setAid(response.getAid());
                            app.setSex(response.getSex());
                            app.setEmail(response.getEmail());
                            app.setRcode(response.getRcode());
                            app.setStatus(response.isStatus());
                            app.setInvite(response.getInvite());
                            app.setInviteTitle(response.getInviteTitle());
                            app.setInviteContent(response.getInviteContent());
                            app.setLogin(true);

                            // The status flag from the response decides whether the home screen's
                            // notice is shown or hidden.
                            if (response.isStatus()) {
                                ActivityTracker.getInstance().getHomeActivity().showNotice();
                            } else {
                                ActivityTracker.getInstance().getHomeActivity().hideNotice();
                            }
                            UserDao.saveUser(getActivity().getApplicationContext(), app);
                            setAutoLogin(true);
                            // Posted after setLogin(true) because the type-0 handler queries only
                            // when isLogin() is true.
                            EventBus.getDefault().post(new CardEvent(0));
                        }
                    } else if (response.getResultCode().equals("2")) {
                        hideLoading();
                        showErrorState(0);
                    } else {
                        hideLoading();
                        showErrorState(0);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                hideLoading();
                showErrorState(0);
                // On a network failure, other subscribers are also told to clear push data through
                // a MessageEvent.
                EventBus.getDefault().post(new MessageEvent("clearPush"));
            }
        });
    }

    /**
     * Tagged with this fragment so onDestroy can cancel it. Success with result "1" stores server
     * time and card list in the application and posts CardEvent(2), so the actual redraw happens
     * in onEventMainThread; any other result shows state 2 with its retry button.
     */
    private void queryAirCards(String aid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("aid", aid);
        FormPost post = apiClient.newFormPost().url("http://api.card.example/accountAirCompany/002.lcgj");
        post.setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolAviationCardNumber>() {
            @Override
            public void onSuccess(int statusCode, ProtocolAviationCardNumber response) {
                hideLoading();
                if (response != null) {
                    // The server's result message is shown for every response, success or not.
                    ToastUtil.showToast(getActivity(), response.getResultMsg());
                    if (response.getResultCode().equals("1")) {
                        LCGJApplication app = (LCGJApplication) getActivity().getApplication();
                        if ((app != null) && (app.isLogin())) {
                            currentTime = response.getCurrentTime();
                            app.setCurrentTime(currentTime);
                            app.setCardList(response.getList());
                        }
                        // Posted even if the user signed out meanwhile; the type-2 handler checks
                        // isLogin() and then changes nothing.
                        EventBus.getDefault().post(new CardEvent(2));
                    } else {
                        showErrorState(2);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                hideLoading();
                showErrorState(2);
                // ErrorMessages maps the status and message to a key; only the three keys checked
                // below show a toast, and a null or other key stays silent apart from state 2.
                String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.showToast(getActivity(), R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.showToast(getActivity(), R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.showToast(getActivity(), R.string.network_slow);
                    }
                }
            }
        });
    }

    /**
     * Asks the server to refresh one card (refresh=1). If the reply carries a captcha image, a
     * dialog collects the code and this method calls itself again with that code and the reply's
     * cookie, repeating until a reply comes without an image. Results "3" and "22" lead to the
     * password update screen.
     */
    private void refreshCardDetail(final String airNo, final String airId, final String cardNo, final String imgcode, final String cookie) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("airNo", airNo);
        params.put("airId", airId);
        params.put("cardNo", cardNo);
        params.put("refresh", "1");
        params.put("imgcode", imgcode);
        params.put("cookie", cookie);
        FormPost post = apiClient.newFormPost().url("http://api.card.example/accountAirCompany/005.lcgj");
        post.setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolCardDetail>() {
            @Override
            public void onSuccess(int statusCode, final ProtocolCardDetail response) {
                hideLoading();
                if (response != null) {
                    if (response.getResultCode().equals("1")) {
                        ToastUtil.showToast(getActivity(), response.getResultMsg());
                        // A non-empty image means the server wants a captcha before it returns
                        // card details, so the card is not updated on this pass.
                        if (!StringUtils.isEmpty(response.getResultImg())) {
                            Bundle bundle = new Bundle();
                            bundle.putString("airId", airId);
                            bundle.putString("airNo", airNo);
                            bundle.putString("vcode", response.getResultImg());
                            bundle.putString("resultCookie", response.getResultCookie());
                            VerificationCodeDialog2 verificationCodeDialog = new VerificationCodeDialog2(getActivity(), bundle);
                            verificationCodeDialog.setAllowCancel(true);
                            verificationCodeDialog.setTouchOutsideCancelable(true);
                            verificationCodeDialog.setVerificationCodeListener(new VerificationCodeDialog2.VerificationCodeListener() {
                                @Override
                                public void onVerificationCode(String verificationCode, String cookie) {
                                    showLoading();
                                    refreshCardDetail(airNo, airId, cardNo, verificationCode, cookie);
                                }
                            });
                            verificationCodeDialog.show();
                        } else {
                            // The cardNo sent with the request is the key for finding the card,
                            // since the response may carry a different card number.
                            updateCardInfo(cardNo, response);
                        }
                    } else if (response.getResultCode().equals("3") || response.getResultCode().equals("22")) {
                        // Results "3" and "22" show the server's message and button text, and
                        // confirming opens the password update screen for request code 105.
                        final PromptDialog prompt = new PromptDialog(getActivity(), getResources().getString(R.string.warm_prompt), response.getResultMsg(), response.getResultButMsg());
                        prompt.setTouchOutsideCancelable(false);
                        prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
                            @Override
                            public void onConfirm() {
                                prompt.dismiss();
                                Bundle bundle = new Bundle();
                                bundle.putString("airId", airId);
                                bundle.putString("airNo", airNo);
                                bundle.putString("cardNo", cardNo);
                                bundle.putString("ResultCode", response.getResultCode());
                                // Request code 105 pairs with onActivityResult, which refreshes
                                // the current card again once the update reports RESULT_OK.
                                showActivityForResult(getActivity(), AciationPasswordUpdateActivity.class, bundle, 105);
                            }
                        });
                        prompt.show();
                    } else {
                        ToastUtil.showToast(getActivity(), response.getResultMsg());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                hideLoading();
                String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.showToast(getActivity(), R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.showToast(getActivity(), R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.showToast(getActivity(), R.string.network_slow);
                    }
                }
            }
        });
    }

    /**
     * Handed on by the host: the airline password of the shown card was updated (request 105), so it reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and any result other than RESULT_OK are left to the superclass only.
        if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            // Takes the card under the current pager position, assumed to be the one whose
            // password was just updated, and restarts its refresh without a captcha.
            ProtocolCard card = cards.get(viewPager.getCurrentItem());
            showLoading();
            refreshCardDetail(card.getAirNo(), card.getAirId(), card.getCardNo(), "", "");
        }
    }

    /**
     * Tagged with this fragment so onDestroy can cancel it. On result "1" the card with the
     * matching airNo is taken out of the local list, the application's list is replaced by a copy,
     * and CardEvent(2) redraws the pager.
     */
    private void unbindCard(String aid, final String airId, final String airNo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("aid", aid);
        params.put("airId", airId);
        params.put("airNo", airNo);
        FormPost post = apiClient.newFormPost().url("http://api.card.example/accountAirCompany/004.lcgj");
        post.setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolResultMsg>() {
            @Override
            public void onSuccess(int statusCode, ProtocolResultMsg response) {
                hideLoading();
                if (response != null) {
                    // The server's message is shown for every response, whether or not the unbind
                    // succeeded.
                    ToastUtil.showToast(getActivity(), response.getResultMsg());
                    if (response.getResultCode().equals("1")) {
                        for (int i = 0; i < cards.size(); i++) {
                            // Cards are matched by airNo, the same value sent in the unbind
                            // request.
                            if (cards.get(i).getAirNo().equals(airNo)) {
                                cards.remove(i);
                                LCGJApplication app = LCGJApplication.getInstance();
                                if ((app != null) && (app.isLogin())) {
                                    // a copy: CardEvent(2) refills cards from the app's list
                                    app.setCardList(new ArrayList<>(cards));
                                }
                                EventBus.getDefault().post(new CardEvent(2));
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                hideLoading();
                String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                if (errormsg != null) {
                    if (errormsg.equals("generic_error")) {
                        ToastUtil.showToast(getActivity(), R.string.network_error);
                    }
                    if (errormsg.equals("no_internet")) {
                        ToastUtil.showToast(getActivity(), R.string.unnetwork_connection);
                    }
                    if (errormsg.equals("generic_server_down")) {
                        ToastUtil.showToast(getActivity(), R.string.network_slow);
                    }
                }
            }
        });
    }


    /**
     * Applies refreshed details to the application's stored card list, only for a signed-in
     * account of type "1". The stored card objects are changed directly, and the CardEvent(2)
     * posted at the end copies them into the pager list and redraws the page.
     */
    private void updateCardInfo(String cardNo, ProtocolCardDetail response) {
        LCGJApplication app = LCGJApplication.getInstance();
        if ((app != null) && (app.isLogin()) && (app.getAccountType().equals("1"))) {
            List<ProtocolCard> cardList = app.getCardList();
            if (cardList != null) {
                for (int i = 0; i < cardList.size(); i++) {
                    ProtocolCard card = cardList.get(i);
                    // Matched on the number the refresh was sent with; the number itself is
                    // overwritten next, so later refreshes of this card use the new value.
                    if (cardNo.equals(card.getCardNo())) {
                        card.setCardNo(response.getCardNo());
                        card.setLastNameEn(response.getLastNameEn());
                        card.setFirstNameEn(response.getFirstNameEn());
                        card.setLastName(response.getLastName());
                        card.setFirstName(response.getFirstName());

                        card.setCardLevelId(response.getCardLevelId());
                        card.setLevelName(response.getLevelName());
                        card.setMile(response.getMile());
                        card.setAirNumber(response.getAirNumber());
                        card.setAirPoint(response.getAirPoint());
                        card.setTotalAirNumber(response.getTotalAirNumber());
                        card.setTotalAirPoint(response.getTotalAirPoint());
                        card.setNowMonthExpire(response.getNowMonthExpire());
                        card.setNextMonthExpire(response.getNextMonthExpire());
                        card.setRanking(response.getRanking());
                        card.setAirTelephone(response.getAirTelephone());
                        card.setUdt(response.getUdt());
                        // The refresh reply's server time becomes the reference for the next
                        // refresh-allowed check in updateCardView.
                        currentTime = response.getCurrentTime();
                        app.setCurrentTime(currentTime);
                    }
                }
                EventBus.getDefault().post(new CardEvent(2));
            }
        }
    }

    /**
     * Redraws the summary panel for the card at the given position, with labels chosen by airline
     * id and level id. Exceptions are printed and drawing stops where they happened; the button
     * row is rebuilt after the try block.
     */
    private void updateCardView(int position) {
        ProtocolCard card = null;
        try {
            String title = getResources().getString(R.string.tab_card_package);
            if (cards.size() <= 0) {
                titleText.setText(title);
                return;
            }
            // Counts from the pager's current item, not the position argument; for example current
            // item 1 of 3 cards gives "(2/3)".
            titleText.setText(title + "(" + (viewPager.getCurrentItem() + 1) + "/" + cards.size() + ")");
            // Keeps every card page alive; for example 4 cards give a limit of 3. With one card
            // the value is 0, which ViewPager raises to its minimum of 1.
            viewPager.setOffscreenPageLimit(cards.size() - 1);
            card = cards.get(position);


            String mile = card.getMile() + "里程";
            SpannableStringBuilder style0 = new SpannableStringBuilder(mile);
            // Both spans cover only the mile figure, not the fixed suffix; for example mile
            // "12000" colours and enlarges the first 5 characters only.
            style0.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.text_orange)), 0, card.getMile().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // AbsoluteSizeSpan with an int size takes pixels, hence the dp-to-pixel conversion for
            // 25 dp.
            style0.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(getActivity(), 25.0F)), 0, card.getMile().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mileText.setText(style0);

            rankingText.setText(card.getRanking());

            // Refresh is offered when DateUtils allows it for the stored server time and the
            // card's last update; then the last-update date shows and the area is clickable,
            // otherwise it reads as already updated and ignores taps.
            boolean canRefresh = DateUtils.canRefresh(currentTime, card.getUdt());
            if (canRefresh) {
                updateDate.setVisibility(View.VISIBLE);
                updateLogo.setVisibility(View.VISIBLE);
                // With an empty update time the date label keeps whatever text it had before.
                if (!StringUtils.isEmpty(card.getUdt())) {
                    updateDate.setText("最近更新：" + card.getUdt());
                }
                updateDateText.setText(getResources().getString(R.string.refresh_data));
                refreshLayout.setClickable(true);
            } else {
                updateDate.setVisibility(View.INVISIBLE);
                updateLogo.setVisibility(View.INVISIBLE);
                updateDateText.setText(getResources().getString(R.string.have_updated));
                refreshLayout.setClickable(false);
            }

            // Each airline id gets its own label resources. Ids "3" and "5" show this month's and
            // next month's expiry as "a/b"; the others show only this month's. Grading and upgrade
            // figures are always shown as "number/points" pairs.
            String airid = card.getAirId();
            if (airid.equals("3")) {
                expireLabel.setText(getResources().getString(R.string.ca_expire));
                expireNumber.setText(card.getNowMonthExpire() + "/" + card.getNextMonthExpire());
                gradingMileage.setText(getResources().getString(R.string.ca_grading_mileage));
                gradingNumber.setText(card.getAirNumber() + "/" + card.getAirPoint());
                // Level ids 13 and 8 get a fixed label and an empty upgrade figure; every other
                // level shows the next-level text from getUpgradeText with total number and
                // points.
                if (card.getCardLevelId() == 13) {
                    upgradeMileage.setText(getResources().getString(R.string.children));
                    updateNumber.setText("");
                } else if (card.getCardLevelId() == 8) {
                    upgradeMileage.setText(getResources().getString(R.string.top_lifetime_platinum));
                    updateNumber.setText("");
                } else {
                    upgradeMileage.setText(getUpgradeText(R.string.ca_upgrade_mileage, card.getCardLevelId()));
                    updateNumber.setText(card.getTotalAirNumber() + "/" + card.getTotalAirPoint());
                }
            } else if (airid.equals("1")) {
                expireLabel.setText(getResources().getString(R.string.cz_expire));
                expireNumber.setText(card.getNowMonthExpire());
                gradingMileage.setText(getResources().getString(R.string.cz_grading_mileage));
                gradingNumber.setText(card.getAirNumber() + "/" + card.getAirPoint());
                // For this airline only level id 1 gets the fixed label and an empty upgrade
                // figure.
                if (card.getCardLevelId() == 1) {
                    upgradeMileage.setText(getResources().getString(R.string.top_gold));
                    updateNumber.setText("");
                } else {
                    upgradeMileage.setText(getUpgradeText(R.string.cz_upgrade_mileage, card.getCardLevelId()));
                    updateNumber.setText(card.getTotalAirNumber() + "/" + card.getTotalAirPoint());
                }
            } else if (airid.equals("2")) {
                expireLabel.setText(getResources().getString(R.string.mu_expire));
                expireNumber.setText(card.getNowMonthExpire());
                gradingMileage.setText(getResources().getString(R.string.mu_grading_mileage));
                gradingNumber.setText(card.getAirNumber() + "/" + card.getAirPoint());
                // Level ids 7 and 14 get fixed labels with no upgrade figure.
                if (card.getCardLevelId() == 7) {
                    upgradeMileage.setText(getResources().getString(R.string.children));
                    updateNumber.setText("");
                } else if (card.getCardLevelId() == 14) {
                    upgradeMileage.setText(getResources().getString(R.string.top_platinum));
                    updateNumber.setText("");
                } else {
                    upgradeMileage.setText(getUpgradeText(R.string.mu_upgrade_mileage, card.getCardLevelId()));
                    updateNumber.setText(card.getTotalAirNumber() + "/" + card.getTotalAirPoint());
                }
            } else if (airid.equals("4")) {
                expireLabel.setText(getResources().getString(R.string.hu_expire));
                expireNumber.setText(card.getNowMonthExpire());
                gradingMileage.setText(getResources().getString(R.string.hu_grading_mileage));
                gradingNumber.setText(card.getAirNumber() + "/" + card.getAirPoint());
                // Only level id 19 gets the fixed label here.
                if (card.getCardLevelId() == 19) {
                    upgradeMileage.setText(getResources().getString(R.string.top_platinum));
                    updateNumber.setText("");
                } else {
                    upgradeMileage.setText(getUpgradeText(R.string.hu_upgrade_mileage, card.getCardLevelId()));
                    updateNumber.setText(card.getTotalAirNumber() + "/" + card.getTotalAirPoint());
                }
            } else if (airid.equals("5")) {
                expireLabel.setText(getResources().getString(R.string.mf_expire));
                expireNumber.setText(card.getNowMonthExpire() + "/" + card.getNextMonthExpire());
                gradingMileage.setText(getResources().getString(R.string.mf_grading_mileage));
                gradingNumber.setText(card.getAirNumber() + "/" + card.getAirPoint());
                // Level ids 23 and 20 get fixed labels with no upgrade figure.
                if (card.getCardLevelId() == 23) {
                    upgradeMileage.setText(getResources().getString(R.string.children_mf));
                    updateNumber.setText("");
                } else if (card.getCardLevelId() == 20) {
                    upgradeMileage.setText(getResources().getString(R.string.top_gold));
                    updateNumber.setText("");
                } else {
                    upgradeMileage.setText(getUpgradeText(R.string.mf_upgrade_mileage, card.getCardLevelId()));
                    updateNumber.setText(card.getTotalAirNumber() + "/" + card.getTotalAirPoint());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the button row is rebuilt even if a label step threw after
        // the card was read; the early return for an empty list exits before reaching it.
        showCardButtons(card.getAirId());
    }

    /**
     * The resource string serves as the String.format pattern, with the level name that
     * AirlineTables gives for the level id as its argument.
     */
    private String getUpgradeText(int id, int key) {
        String text = String.format(getResources().getString(id), AirlineTables.getLevelName(getActivity(), key));
        return text;
    }

    /**
     * Clears the button row and adds the buttons for one airline. Each button's id matches a
     * branch in detailClickListener and its tag is the airline id, which that listener uses to
     * pick the branch; failures are ignored.
     */
    private void showCardButtons(final String airId) {
        try {
            // Cleared first because this runs on every page change; without it buttons from
            // earlier cards would pile up.
            galleryLayout.removeAllViews();

            if (airId.equals("3")) {

                // Each button comes from a different ViewCreators factory, created against
                // galleryLayout and only then added to it.
                View mileageDetailed = ViewCreators.createGridView().createView(getActivity(), galleryLayout);
                mileageDetailed.setId(R.id.mileage_detailed);
                mileageDetailed.setTag(airId);
                mileageDetailed.setOnClickListener(detailClickListener);
                galleryLayout.addView(mileageDetailed);

                View billMileage = ViewCreators.createCardView().createView(getActivity(), galleryLayout);
                billMileage.setId(R.id.bill_mileage);
                billMileage.setTag(airId);
                billMileage.setOnClickListener(detailClickListener);
                galleryLayout.addView(billMileage);

                View memberBenefits = ViewCreators.createListView().createView(getActivity(), galleryLayout);
                memberBenefits.setId(R.id.member_benefits);
                memberBenefits.setTag(airId);
                memberBenefits.setOnClickListener(detailClickListener);
                galleryLayout.addView(memberBenefits);
            }

            //南航
            else if (airId.equals("1")) {

                // This airline gets only the member-benefits button.
                View memberBenefits = ViewCreators.createListView().createView(getActivity(), galleryLayout);
                memberBenefits.setId(R.id.member_benefits);
                memberBenefits.setTag(airId);
                memberBenefits.setOnClickListener(detailClickListener);
                galleryLayout.addView(memberBenefits);
            }

            else if (airId.equals("2")) {

                // This airline gets a bill button with the my_bill id that its branch in
                // detailClickListener handles, followed by member benefits.
                View myBill = ViewCreators.createBillView().createView(getActivity(), galleryLayout);
                myBill.setId(R.id.my_bill);
                myBill.setTag(airId);
                myBill.setOnClickListener(detailClickListener);
                galleryLayout.addView(myBill);

                View memberBenefits = ViewCreators.createListView().createView(getActivity(), galleryLayout);
                memberBenefits.setId(R.id.member_benefits);
                memberBenefits.setTag(airId);
                memberBenefits.setOnClickListener(detailClickListener);
                galleryLayout.addView(memberBenefits);
            }

            else if (airId.equals("4")) {

                // This airline also gets only the member-benefits button.
                View memberBenefits = ViewCreators.createListView().createView(getActivity(), galleryLayout);
                memberBenefits.setId(R.id.member_benefits);
                memberBenefits.setTag(airId);
                memberBenefits.setOnClickListener(detailClickListener);
                galleryLayout.addView(memberBenefits);
            }

            else if (airId.equals("5")) {
            }
        } catch (Exception e) {
        }
    }

    // 0: not logged in, 1: no card bound, 2: loading failed, 3: cards shown
    private void showErrorState(int state) {
        // Set first for every state, including 3, so the error button's click handler always reads
        // the latest state.
        errorButton.setTag(state);
        if (state == 0) {
            // States 0 to 2 give the header a white background with dark title text so the title
            // stays readable over the error layout.
            headLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_white));
            titleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.title_text));
            errorLayout.setVisibility(View.VISIBLE);
            errorImage.setBackgroundResource(R.mipmap.logo89);
            errorText.setText(getResources().getString(R.string.no_login));
            errorButton.setText(getResources().getString(R.string.go_login));
        } else if (state == 1) {
            headLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_white));
            titleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.title_text));
            errorLayout.setVisibility(View.VISIBLE);
            errorImage.setBackgroundResource(R.mipmap.logo90);
            errorText.setText(getResources().getString(R.string.no_binding));
            errorButton.setText(getResources().getString(R.string.go_binding));
        } else if (state == 2) {
            headLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.background_white));
            titleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.title_text));
            errorLayout.setVisibility(View.VISIBLE);
            errorImage.setBackgroundResource(R.mipmap.logo91);
            errorText.setText(getResources().getString(R.string.load_failed));
            errorButton.setText(getResources().getString(R.string.go_retry));
        } else if (state == 3) {
            // With cards shown the header turns transparent and the title white, and the error
            // layout is removed from the layout.
            headLayout.setBackgroundColor(Color.TRANSPARENT);
            titleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.background_white));
            errorLayout.setVisibility(View.GONE);
        }
    }
}
