/*
 * Shows one list of the user's released cards, filtered by a state code passed in through
 * newInstance, with pull-to-refresh and load-more paging. Each load runs in two steps:
 * requestCards gets a token and auth value from ApiClient.postSigned, and sendEncryptedRequest
 * then encrypts the JSON query with that token, posts it and decrypts the reply into
 * ProtocoSellCard. isLoading stops a second request from starting while one is running.
 * isRefreshing decides whether a reply replaces or extends cards, and page holds the next page
 * number returned by the server. Tapping a row opens a detail screen chosen by the card's status,
 * and an OK result coming back from that screen starts an automatic refresh.
 */
package com.ralrolio.lcgj.view.release.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocoSellCard;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrDefaultHandler;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.cube.loadmore.LoadMoreContainer;
import com.ralrolio.lcgj.cube.loadmore.LoadMoreHandler;
import com.ralrolio.lcgj.cube.loadmore.LoadMoreListViewContainer;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.StringResponseCallback;
import com.ralrolio.lcgj.http.request.ParamPost;
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.utils.ApiClient;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.LogUtil;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.utils.crypto.CryptoUtils;
import com.ralrolio.lcgj.view.adapter.GradCardListAdapter;
import com.ralrolio.lcgj.view.base.BaseFragment;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布的卡列表，按状态分页加载
 */
public class SellCardListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Shared client from the application; list requests are tagged with this fragment so onDestroy
     * can cancel them.
     */
    private HttpClient apiClient;
    /**
     * State code from the arguments; it is sent as the type query field and passed to the adapter
     * and to every detail screen.
     */
    private int state;

    /**
     * Stores type under the key state, which onCreateView reads back into the state field.
     */
    public static Fragment newInstance(int type) {
        Fragment f = new SellCardListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state",type);
        f.setArguments(bundle);
        return f;
    }

    private View rootView;
    private ListView listView;
    private GradCardListAdapter adapter;
    private PtrClassicFrameLayout ptrFrame;
    private LoadMoreListViewContainer loadMoreContainer;
    /**
     * Backing list handed to the adapter by reference; replies change it in place and then notify
     * the adapter.
     */
    private List<ProtocoSellCard.SellCard> cards = new ArrayList<ProtocoSellCard.SellCard>();
    private int pageSize = 20;
    /**
     * Page number that loadNextPage sends; it starts at 1 and after each successful reply is set
     * to the server's next page value.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read on every creation, including when the fragment is recreated.
        Bundle bundle =getArguments();
        if(bundle!=null){
            state = bundle.getInt("state");
        }
        // Views, client and adapter are created once and reused on later calls for the cached
        // root.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.release_recharge_list,
                    container, false);
            initStatusLayout(rootView);
            apiClient =LCGJApplication.getInstance().getHttpClient();
            initViews(rootView);
            setupAdapter();
        }
        // Detaches a reused root from its old container so the framework can attach it again
        // without a parent conflict.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (apiClient != null) apiClient.cancelByTag(this);
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.listview);
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_listview_container);
        // header
        final MaterialHeader header = new MaterialHeader(getActivity());

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width and is
        // as tall as its content.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, DensityUtils.dp2px(getActivity(), 15), 0,
                DensityUtils.dp2px(getActivity(), 10));
        header.setPtrFrameLayout(ptrFrame);
        ptrFrame.disableWhenHorizontalMove(true);
        // The refresh indicator stays at least 500 ms even for fast replies, and the header takes
        // 500 ms to close.
        ptrFrame.setLoadingMinTime(500);
        ptrFrame.setDurationToCloseHeader(500);
        ptrFrame.setHeaderView(header);
        // Registering the header as a UI handler lets it follow pull progress and refresh state.
        ptrFrame.addPtrUIHandler(header);

        ptrFrame.setPtrHandler(new CardListRefreshHandler());
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Paging is skipped when there is no application instance or the user is not
                // logged in.
                LCGJApplication ac =LCGJApplication.getInstance();
                if(ac==null||!ac.isLogin()){
                    return;
                }
                loadNextPage();
            }
        });
        listView.setOnItemClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // With no cards loaded, becoming visible posts a reload after 200 ms; reloadHandler then
        // waits another 100 ms before onRetryClick, so the first load starts about 300 ms after
        // the tab is shown.
        if (isVisibleToUser) {
            if (cards.size() <= 0)
                reloadHandler.sendEmptyMessageDelayed(0, 200);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onRetryClick() {
        // Shows the loading layout first so the user sees progress until a callback switches it to
        // content, empty or an error.
        statusLayout.showLoading();
        loadFirstPage();
    }

    /**
     * Posts through ptrFrame, which exists only after onCreateView has run.
     */
    Handler reloadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ptrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRetryClick();
                }
            }, 100);

        };
    };

    private void setupAdapter() {
        adapter = new GradCardListAdapter(getActivity(), cards, state);
        listView.setAdapter(adapter);
    }

    boolean isLoading;
    boolean isRefreshing;
    /**
     * 加载第一页
     */
    private void loadFirstPage() {
        // A call made while a request is running is ignored; the callbacks in requestCards and
        // sendEncryptedRequest clear isLoading when the request ends.
        if (!isLoading) {
            isLoading = true;
            // isRefreshing true makes the reply replace the current list instead of being appended
            // to it.
            isRefreshing = true;
            LCGJApplication ac = LCGJApplication.getInstance();
            if (ac != null && ac.isLogin()) {
                String key = "Bk7DgYAXiQUU0gkGGmkjaePlAdzL3ugsm2LtSGPDlM0hm1Jvvjv9NBBWBoGKT7mW";
                // The key, a 12-character random entropy string and action 20028 go to
                // ApiClient.postSigned for the signing step.
                String entropy = StringUtils.randomString(12);
                String action = "20028";
                // The first page is always requested as 1; this local value shadows the page
                // field.
                int page = 1;
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", ac.getMobile());
                params.put("os", "diordna");
                params.put("air", "OTHER");
                params.put("cardNo", ac.getMobile());
                requestCards(action, key, entropy, page, params);
            } else {
                // A logged-out user gets the error layout, and the pull header is closed so it
                // does not stay open.
                isLoading = false;
                ptrFrame.refreshComplete();
                statusLayout.showError();
            }
        }
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        if (!isLoading) {
            // isRefreshing false makes the reply append to the cards already shown.
            isRefreshing = false;
            isLoading = true;
            LCGJApplication ac=LCGJApplication.getInstance();
            if (ac != null && ac.isLogin()) {
                String key = "Bk7DgYAXiQUU0gkGGmkjaePlAdzL3ugsm2LtSGPDlM0hm1Jvvjv9NBBWBoGKT7mW";
                String entropy = StringUtils.randomString(12);
                String action = "20028";
                // Sends the next page number saved from the previous reply.
                int page = this.page;
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", ac.getMobile());
                params.put("os", "diordna");
                params.put("air", "OTHER");
                params.put("cardNo", ac.getMobile());
                requestCards(action, key, entropy, page, params);
            }
        }
    }

    /**
     * The signing call gets the same params for both page kinds. A response error shows the error
     * layout and a request error shows the network-error layout, and both close the header and
     * clear isLoading.
     */
    private void requestCards(final String action,final String key, final String random, final int page,final Map<String,String> params) {
        ApiClient client = new ApiClient(getActivity());
        client.postSigned(action,key,random,params, new ApiClient.AuthCallback() {
            @Override
            public void onResponseError(String error_code) {
                isLoading = false;
                ptrFrame.refreshComplete();
                statusLayout.showError();
            }

            @Override
            public void onRequestError(int statusCode, String error_msg) {
                isLoading = false;
                ptrFrame.refreshComplete();
                statusLayout.showNetworkError();
            }

            @Override
            public void onSuccess(String token, String auth) {
                try {
                    LCGJApplication ac = LCGJApplication.getInstance();
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("mobile", ac.getMobile());
                    map.put("r", StringUtils.digitSum(ac.getMobile()));
                    map.put("sortField", "cdt");
                    map.put("sortType", "desc");
                    // Query sent in encrypted form: type is this list's state, pageSize is 20 and
                    // page is the number passed in.
                    map.put("type", state+"");
                    map.put("pageSize", pageSize + "");
                    map.put("page", page + "");
                    // The path prefix and suffix are random strings of 9 and 8 characters, and
                    // auth is passed on as the water field.
                    sendEncryptedRequest(action,StringUtils.randomString(9), StringUtils.randomString(8), token, auth, map);
                } catch (Exception e) {
                    isLoading = false;
                    ptrFrame.refreshComplete();
                    statusLayout.showError();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加密请求卡列表接口
     * @param action
     * @param left 路径前缀
     * @param right 路径后缀
     * @param token 加解密用的密钥
     * @param water
     * @param map
     */
    private void sendEncryptedRequest(String action, String left, String right, final String token, String water, Map<String, String> map) {
        // For example, a prefix "k3m9x2p7q" and a suffix "a8d4f1z6" give the path
        // "k3m9x2p7q/loot/card/list/a8d4f1z6".
        String path = left + "/loot/card/list/" + right;
        String postStr = JSON.toJSONString(map);
        try {
            // The JSON query is encrypted with the token from the signing step; if that fails,
            // nothing is sent and the usual error reset runs.
            postStr = CryptoUtils.encrypt(postStr, token);
        } catch (Exception e) {
            isLoading = false;
            ptrFrame.refreshComplete();
            statusLayout.showError();
            e.printStackTrace();
            return;
        }
        // The posted form carries the encrypted data, the water value and the action, and the
        // request is tagged with this fragment so onDestroy can cancel it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", postStr);
        params.put("water", water);
        params.put("action", action);
        ((ParamPost) apiClient.newParamPost().url(
                "https://assignee.api.example/" + path))
                .setParams(params).tag(this)
                .enqueue3(new StringResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                isLoading = false;
                ptrFrame.refreshComplete();
                // A reply equal to any of these five codes is shown as an error and is not
                // decrypted.
                if (response.equals("-9999") || response.equals("-10000") || response.equals("-10001") || response.equals("-10003") || response.equals("-10004")) {
                    statusLayout.showError();
                    return;
                }
                try {
                    // Decrypts with the same token that encrypted the request.
                    String data = CryptoUtils.decrypt(response, token);
                    LogUtil.log("http", "解密结果：" + data);
                    ProtocoSellCard recordList = JsonParser.parse(data, ProtocoSellCard.class);
                    // When refreshing, the list is cleared first, so 20 cards on screen followed
                    // by a 20-card first page leaves 20 rows, not 40.
                    if (isRefreshing) cards.clear();
                    cards.addAll(recordList.getList());

                    if (cards.size() <= 0) {
                        statusLayout.showEmpty();
                    } else {
                        statusLayout.showContent();
                    }
                    adapter.notifyDataSetChanged();

                    // The next page number comes from the server, and isHasNextPage decides
                    // whether load-more keeps firing.
                    page = recordList.getNextPage();
                    loadMoreContainer.loadMoreFinish(false, recordList.isHasNextPage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                isLoading = false;
                ptrFrame.refreshComplete();
                statusLayout.showNetworkError();
                // Toasts appear only when more than one card is listed; otherwise the
                // network-error layout is the only feedback.
                if (cards.size() > 1) {
                    // The status and message are mapped to a key, and three keys each show their
                    // own toast; any other key shows none.
                    String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);

                    if (errormsg.equals("generic_error"))
                        ToastUtil.showToast(getActivity(), R.string.network_error);
                    if (errormsg.equals("no_internet"))
                        ToastUtil.showToast(getActivity(), R.string.unnetwork_connection);
                    if (errormsg.equals("generic_server_down"))
                        ToastUtil.showToast(getActivity(), R.string.network_slow);
                }
            }
        });
    }

    /**
     * Pull-to-refresh starts only when listView can no longer scroll up, and it loads the first
     * page only for a logged-in user.
     */
    class CardListRefreshHandler implements PtrHandler {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            LCGJApplication ac = LCGJApplication.getInstance();
            if (ac != null && ac.isLogin()) {
                loadFirstPage();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProtocoSellCard.SellCard rl = cards.get(position);
        Bundle bundle =new Bundle();
        bundle.putString("id", rl.getId());
        bundle.putInt("state",state);
        // Status 5, 7, 9 or 10 opens the completed detail, status 4 opens the delivery detail, and
        // any other status opens the submitted detail. Each screen gets the card id and this
        // list's state, and all use request code 5.
        if(rl.getStatus()==5||rl.getStatus()==7||rl.getStatus()==9||rl.getStatus()==10){
            showActivityForResult(getActivity(), GradCardCompletedDetailsActivity.class, bundle, 5);
        }else if(rl.getStatus()==4){
            showActivityForResult(getActivity(), GradCardDeliveryDetailsActivity.class, bundle, 5);
        }else{
            showActivityForResult(getActivity(), GradCardSubmittedDetailActivity.class, bundle, 5);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();
        // Any RESULT_OK result, whatever the request code, schedules ptrFrame.autoRefresh() after 100 ms.
        if (resultCode == activity.RESULT_OK) {
            ptrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrFrame.autoRefresh();
                }
            }, 100);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
