/*
 * Shows the signed-in user's airline cards in a pull-to-refresh list and lets them add, open or
 * unbind cards. The list field cards is the adapter's backing data. It is filled from the
 * application's cached card list or from the 002 endpoint, and the 004 endpoint unbinds a card.
 * After each change the cache is updated, updateCardView runs and a CardEvent(2) is posted on
 * EventBus. Results from the login, add-card and card-detail screens come back through
 * onActivityResult, keyed by request codes 106, 107 and 110, and resync the list from a refresh or
 * the cache.
 */
package com.ralrolio.lcgj.view.user;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolAirOnOff;
import com.ralrolio.lcgj.bean.ProtocolAviationCardNumber;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.bean.ProtocolResultMsg;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrDefaultHandler;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.ScreenUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AddAirCardActivity;
import com.ralrolio.lcgj.view.BindingMobileActivity;
import com.ralrolio.lcgj.view.LoginActivity;
import com.ralrolio.lcgj.view.adapter.CardAdapter;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.ca.CACardActivity;
import com.ralrolio.lcgj.view.cz.CZCardActivity;
import com.ralrolio.lcgj.view.hu.HUCardActivity;
import com.ralrolio.lcgj.view.mf.MFCardActivity;
import com.ralrolio.lcgj.view.mu.MUCardActivity;
import com.ralrolio.lcgj.widget.ConfirmDialog;
import com.ralrolio.lcgj.widget.PromptDialog2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>Description: 我的卡片列表<br>
 */
public class MyCardListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * The list showing cards; its positions index directly into the cards field, which both click
     * listeners rely on.
     */
    private ListView listView;
    /**
     * Empty-state panel; updateCardView shows it only while cards is empty and hides the title-bar
     * add button at the same time.
     */
    private RelativeLayout addCardLayout;
    private ImageView rightButton;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Shared HTTP client from the application; every request here is tagged with this activity so
     * onDestroy can cancel them together.
     */
    private HttpClient apiClient;

    private CardAdapter cardAdapter;
    /**
     * Backing list handed to CardAdapter by reference, so it must be changed in place
     * (clear/addAll/remove) and then notifyDataSetChanged called; reassigning the field would
     * detach it from the adapter.
     */
    private List<ProtocolCard> cards = new ArrayList<>();

    private Display display;
    private int cardWidth = 400;
    private int cardHeight = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_card_list);

        apiClient = LCGJApplication.getInstance().getHttpClient();

        WindowManager wm = this.getWindowManager();
        display = wm.getDefaultDisplay();
        // Width is screen width minus 80 px and height keeps a 389:619 ratio with integer
        // division, e.g. a 1080 px screen gives 1000 × 628 (389000 / 619 = 628.4, truncated).
        cardWidth = ScreenUtils.getScreenWidth(MyCardListActivity.this) - 80;
        cardHeight = cardWidth * 389 / 619 ;

        // Order matters: initTitleBar sets rightButton and initViews sets refreshLayout and
        // listView, and setupList uses both through updateCardView and autoRefresh.
        initTitleBar();
        initViews();
        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking; onResume and onPause must be called in pairs for each
        // activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(apiClient != null) {
            // Cancels any pending 002/004 requests tagged with this activity, so their callbacks
            // do not run against a destroyed screen.
            apiClient.cancelByTag(this);
        }
    }

    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);

        addCardLayout = (RelativeLayout) findViewById(R.id.add_card);

        listView = (ListView) findViewById(R.id.listview);

        final MaterialHeader header = new MaterialHeader(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full-width header sized to its content.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, DensityUtils.dp2px(this, 15), 0, DensityUtils.dp2px(this, 10));
        header.setPtrFrameLayout(refreshLayout);

        // Horizontal drags are not treated as pulls, and the header spins for at least 500 ms and
        // takes 500 ms to close.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLoadingMinTime(500);
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);

        addCardLayout.setOnClickListener(clickListener);

        listView.setOnItemClickListener(this);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                LCGJApplication ac = (LCGJApplication) getApplication();
                // A refresh only loads from the server for a logged-in account of type "1"; in
                // every other case it is closed at once so the spinner does not hang.
                if(ac != null && ac.isLogin()) {
                    if(ac.getAccountType().equals("1")) {
                        loadCards(ac.getAid());
                    } else {
                        refreshLayout.refreshComplete();
                    }
                } else {
                    refreshLayout.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list cannot scroll further up, so normal
                // scrolling inside the list is not intercepted.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                LCGJApplication ac = (LCGJApplication) getApplication();
                // Unbinding is offered only to logged-in accounts of type "1"; other users get no
                // dialog, but the long press is still consumed.
                if(ac != null && ac.isLogin()) {
                    if(ac.getAccountType().equals("1")) {
                        final ProtocolCard card = cards.get(position);
                        showUnbindDialog(card);
                    }
                }
                // Returning true consumes the long press, so onItemClick does not also fire for
                // the same touch.
                return true;
            }
        });
    }

    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        rightButton = (ImageView) findViewById(R.id.btn_right_img);

        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);

        rightButton.setBackgroundResource(R.mipmap.logo17);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        // The right button stays hidden until updateCardView finds at least one card.
        mTitleCenter.setText(getResources().getString(R.string.my_card_list));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);

        mBtnLeft.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
    }

    private void setupList() {
        cardAdapter = new CardAdapter(this, cards);
        listView.setAdapter(cardAdapter);

        LCGJApplication ac = (LCGJApplication) getApplication();
        // Uses the cached list when it holds cards, with no network call; otherwise (logged out,
        // null or empty cache) it falls through to an automatic refresh.
        if (ac != null && ac.isLogin() && ac.getCardList() != null && ac.getCardList().size() > 0) {
            cards.addAll(ac.getCardList());

            updateCardView(cards);
        } else {
            // The auto refresh is posted 100 ms later on the layout's queue, so it starts after
            // onCreate has finished building the views.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 100);
        }
    }

    private void showSwitchCardDialog() {
        Resources r = getResources();
        final ConfirmDialog confirmDialog = new ConfirmDialog(MyCardListActivity.this, r.getString(R.string.warm_prompt), r.getString(R.string.binding_phone_prompt), r.getString(R.string.switch_new_card), r.getString(R.string.immediately_binding));
        confirmDialog.setClickListener(new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int mButton) {
                // Button 1 opens login with request code 107, which onActivityResult uses to
                // rebuild the list; the other button opens phone binding without expecting a
                // result.
                if(mButton == 1) {
                    showActivityForResult(MyCardListActivity.this, LoginActivity.class, 107);
                    overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                } else {
                    showActivity(MyCardListActivity.this, BindingMobileActivity.class);
                    overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                }
            }
        });
        confirmDialog.show();
    }

    private void showUnbindDialog(final ProtocolCard card) {
        Resources r = getResources();
        final ConfirmDialog confirmDialog = new ConfirmDialog(MyCardListActivity.this, r.getString(R.string.warm_prompt), r.getString(R.string.remove_binding), r.getString(R.string.unbundling), r.getString(R.string.cancel));
        confirmDialog.setClickListener(new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int mButton) {
                // Only button 1 unbinds; the loading indicator shown here is dismissed in both
                // callbacks of unbindCard.
                if(mButton == 1) {
                    LCGJApplication ac = (LCGJApplication) getApplication();
                    if(ac != null && ac.isLogin()) {
                        showLoading();
                        // The server identifies the card by airId and airNo; airNo is also the key
                        // used to remove it locally on success.
                        unbindCard(ac.getAid(), card.getAirId(), card.getAirNo());
                    }
                }
            }
        });
        confirmDialog.show();
    }

    private void loadCards(String aid) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        FormPost request = (FormPost) apiClient.newFormPost()
                .url("https://mile.service.example/accountAirCompany/002.lcgj");
        request.setParams(params)
                .tag(this)
                .enqueue2(new JsonResponseCallback<ProtocolAviationCardNumber>() {
                    @Override
                    public void onSuccess(int statusCode, ProtocolAviationCardNumber response) {
                        dismissLoading();
                        // The refresh header is closed before the response is checked, so it stops
                        // even for a null body or a non-"1" result code.
                        refreshLayout.refreshComplete();
                        if (response != null) {
                            // The server's message is shown for every non-null response, whether
                            // or not the result code is "1".
                            ToastUtil.showToast(MyCardListActivity.this, response.getResultMsg());

                            // Only result code "1" replaces the list; any other code leaves the
                            // current cards untouched.
                            if (response.getResultCode().equals("1")) {
                                cards.clear();
                                cards.addAll(response.getList());

                                LCGJApplication ac = (LCGJApplication) getApplication();
                                if (ac != null && ac.isLogin()) {
                                    // The same response list is stored in the application cache,
                                    // so later resyncs from getCardList see these cards.
                                    ac.setCardList(response.getList());
                                }
                                updateCardView(cards);
                                // Tells other EventBus subscribers that the card list changed;
                                // unbindCard posts the same event.
                                EventBus.getDefault().post(new CardEvent(2));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoading();
                        refreshLayout.refreshComplete();
                        // ErrorMessages turns the status into a key; only the three keys below
                        // produce a toast, and any other key fails silently.
                        String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                        if (errormsg.equals("generic_error")) {
                            ToastUtil.showToast(MyCardListActivity.this, R.string.network_error);
                        }
                        if (errormsg.equals("no_internet")) {
                            ToastUtil.showToast(MyCardListActivity.this, R.string.unnetwork_connection);
                        }
                        if (errormsg.equals("generic_server_down")) {
                            ToastUtil.showToast(MyCardListActivity.this, R.string.network_slow);
                        }
                    }
                });
    }

    private void unbindCard(String aid, String airId, final String airNo) {
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("airId", airId);
        params.put("airNo", airNo);
        FormPost request = (FormPost) apiClient.newFormPost()
                .url("https://mile.service.example/accountAirCompany/004.lcgj");
        request.setParams(params)
                .tag(this)
                .enqueue2(new JsonResponseCallback<ProtocolResultMsg>() {
                    @Override
                    public void onSuccess(int statusCode, ProtocolResultMsg response) {
                        dismissLoading();

                        if (response != null) {
                            ToastUtil.showToast(MyCardListActivity.this, response.getResultMsg());

                            // On result code "1" the card is removed locally by airNo, with no
                            // refetch from the server.
                            if (response.getResultCode().equals("1")) {
                                for(int index = 0; index < cards.size(); index++) {
                                    if(cards.get(index).getAirNo().equals(airNo)) { // match
                                        cards.remove(index);

                                        LCGJApplication ac = (LCGJApplication) getApplication();
                                        if (ac != null && ac.isLogin()) {
                                            // The cache gets a new ArrayList copy of cards, so
                                            // later in-place edits of cards do not change the
                                            // cached list.
                                            ac.setCardList(new ArrayList<>(cards));
                                        }

                                        updateCardView(cards);
                                        EventBus.getDefault().post(new CardEvent(2));
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoading();

                        String errormsg = ErrorMessages.getErrorMessage(statusCode,error_msg);
                        if(errormsg.equals("generic_error")){
                            ToastUtil.showToast(MyCardListActivity.this, R.string.network_error);
                        }
                        if(errormsg.equals("no_internet")){
                            ToastUtil.showToast(MyCardListActivity.this, R.string.unnetwork_connection);
                        }
                        if(errormsg.equals("generic_server_down")){
                            ToastUtil.showToast(MyCardListActivity.this, R.string.network_slow);
                        }
                    }
                });
    }

    private ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            // The add panel and the title-bar button share one path: login first if signed out
            // (107); accounts of type "1" always go to the add screen (106).
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
                case R.id.add_card:
                case R.id.btn_right_img:
                    LCGJApplication ac = (LCGJApplication) getApplication();
                    if (ac != null && ac.isLogin()) {
                        if(ac.getAccountType().equals("1")) {
                            showActivityForResult(MyCardListActivity.this, AddAirCardActivity.class, 106);
                        } else { // is just login
                            // A non-"1" account that already shows cards is asked to switch or
                            // bind a phone instead of adding another card.
                            if(cards.size() > 0) {
                                showSwitchCardDialog();
                            } else {
                                showActivityForResult(MyCardListActivity.this, AddAirCardActivity.class, 106);
                            }
                        }
                    } else {
                        showActivityForResult(MyCardListActivity.this, LoginActivity.class, 107);
                        overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 进入或离开该界面之后对界面的处理
     */
    private void updateCardView(List<ProtocolCard> mCards) {
        // Visibility depends on the size of the cards field, e.g. 0 cards shows the add panel and
        // hides the right button, and 1 or more does the reverse.
        if(cards.size() > 0) {
            addCardLayout.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            addCardLayout.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        }

        // Needed because the adapter shares the cards list and only redraws when notified.
        cardAdapter.notifyDataSetChanged();
    }

    /*---------------------Callbak-------------------------*/

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any exception from the lookup below, such as a null switch state from getOnOff, is
        // caught and printed, and the tap then does nothing.
        try {
            Bundle bundle = new Bundle();
            ProtocolCard card = cards.get(position);
            // The whole card is passed as a Serializable under "card" to whichever detail screen
            // opens.
            bundle.putSerializable("card", card);

            if(card != null) {
                LCGJApplication ac = (LCGJApplication) getApplication();
                ProtocolAirOnOff.AirState onOff = ac.getOnOff().getAirCardDetail();
                // airId selects both the detail activity and its switch in onOff: "3"
                // CACardActivity, "2" MUCardActivity, "1" CZCardActivity, "4" HUCardActivity, "5"
                // MFCardActivity; any other airId does nothing.
                if(card.getAirId().equals("3")) {
                    ProtocolAirOnOff.AirState.AirlineCompany air = onOff.getAirCA();
                    // Status 1 opens the detail screen with request code 110; any other status
                    // shows the server-supplied message in a prompt dialog instead.
                    if(air.getStatus() == 1){
                        showActivityForResult(this, CACardActivity.class, bundle, 110);
                    } else {
                        PromptDialog2 dialog = new PromptDialog2(this, air.getMsg());
                        dialog.show();
                    }
                } else if(card.getAirId().equals("2")) {
                    ProtocolAirOnOff.AirState.AirlineCompany air = onOff.getAirMU();
                    if(air.getStatus() == 1){
                        showActivityForResult(this, MUCardActivity.class, bundle, 110);
                    }else{
                        PromptDialog2 dialog = new PromptDialog2(this, air.getMsg());
                        dialog.show();
                    }
                } else if(card.getAirId().equals("1")) {
                    ProtocolAirOnOff.AirState.AirlineCompany air = onOff.getAirCZ();
                    if(air.getStatus() == 1){
                        showActivityForResult(this, CZCardActivity.class, bundle, 110);
                    }else{
                        PromptDialog2 dialog = new PromptDialog2(this, air.getMsg());
                        dialog.show();
                    }
                } else if(card.getAirId().equals("4")) {
                    ProtocolAirOnOff.AirState.AirlineCompany air = onOff.getAirHU();
                    if(air.getStatus() == 1){
                        showActivityForResult(this, HUCardActivity.class, bundle, 110);
                    }else{
                        PromptDialog2 dialog = new PromptDialog2(this, air.getMsg());
                        dialog.show();
                    }
                } else if(card.getAirId().equals("5")) {
                    ProtocolAirOnOff.AirState.AirlineCompany air = onOff.getAirMF();
                    if(air.getStatus() == 1){
                        showActivityForResult(this, MFCardActivity.class, bundle, 110);
                    }else{
                        PromptDialog2 dialog = new PromptDialog2(this, air.getMsg());
                        dialog.show();
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only for RESULT_OK and RESULT_CANCELED; the super call at the end
        // runs for every result.
        switch (resultCode) {
            case RESULT_OK:
                if(requestCode == 106) {
                    // After a card is added (106), a full refresh fetches the new list from the
                    // server.
                    refreshLayout.autoRefresh();
                } else if(requestCode == 107) {
                    LCGJApplication ac = (LCGJApplication) getApplication();
                    if (ac != null && ac.isLogin()) {
                        if(ac.getAccountType().equals("1")) {
                            // After login (107) a type "1" account first clears the list by adding
                            // an empty list, so the empty state shows right away, then refreshes
                            // from the server.
                            List<ProtocolCard> temp = new ArrayList<>();
                            cards.clear();
                            cards.addAll(temp);

                            updateCardView(cards);
                            refreshLayout.autoRefresh();
                        } else { // is just login
                            // Other accounts after login just copy the cached cards; an empty or
                            // null cache leaves the current list as it was.
                            if(ac.getCardList() != null && ac.getCardList().size() > 0) {
                                cards.clear();
                                cards.addAll(ac.getCardList());
                                updateCardView(cards);
                            }
                        }
                    }
                } else if(requestCode == 110) {
                    LCGJApplication ac = (LCGJApplication) getApplication();
                    if (ac != null && ac.isLogin()) {
                        // A closed detail screen (110) resyncs from the cache, which may have
                        // changed there; an empty cache is skipped, so the old list stays.
                        if(ac.getCardList() != null && ac.getCardList().size() > 0) {
                            cards.clear();
                            cards.addAll(ac.getCardList());
                            updateCardView(cards);
                        }
                    }
                }
                break;
            case RESULT_CANCELED:
                // The detail screen resyncs in the same way on cancel, so it is covered whichever
                // way it closes.
                if(requestCode == 110) {
                    LCGJApplication ac = (LCGJApplication) getApplication();
                    if (ac != null && ac.isLogin()) {
                        if(ac.getCardList() != null && ac.getCardList().size() > 0) {
                            cards.clear();
                            cards.addAll(ac.getCardList());
                            updateCardView(cards);
                        }
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
