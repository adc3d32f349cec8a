/*
 * Shows a paged, pull-to-refresh list of the logged-in user's ticket entries of type "3" and opens
 * a details screen when one is tapped. Each load takes two network steps. fetchPage makes a signed
 * ApiClient call whose success yields a token and an auth string. fetchTickets then encrypts the
 * list query with that token, posts it, decrypts the reply and merges it into ticketList, which
 * the adapter renders. The loading and refreshing flags are shared by all these steps: one blocks
 * overlapping requests, the other picks replace versus append.
 */
package com.ralrolio.lcgj.view.release.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolReleaseTicke;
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
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.utils.crypto.CryptoUtils;
import com.ralrolio.lcgj.view.adapter.ReleaseTicketPlainAdapter;
import com.ralrolio.lcgj.view.base.BaseFragment;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReleaseTicketStateThreeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The inflated layout is cached here, so views, adapter and listeners are built once and
     * reused each time the fragment's view is recreated.
     */
    private View rootView;
    private HttpClient requestManager;

    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;

    private ListView listView;
    private ReleaseTicketPlainAdapter adapter;

    /**
     * Passed to the adapter in initAdapter. Responses change this list in place and then call
     * notifyDataSetChanged, so the field is never reassigned.
     */
    private List<ProtocolReleaseTicke.ReleaseTickeList> ticketList = new ArrayList<>();



    /**
     * pageSize is sent with every list query. currentPage starts at 1 and is overwritten by the
     * server's next-page number after each parsed response, and loadNextPage requests that number.
     */
    private int pageSize = 20;
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflation and wiring happen only on the first call; later calls return the cached view
        // with its list contents intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.release_ticke, container, false);
            initStatusLayout(rootView);
            requestManager = LCGJApplication.getInstance().getHttpClient();

            initViews(rootView);
            initAdapter();
        }


        // A cached view may still be attached to the container of an earlier view creation, and a
        // View can have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);

        return rootView;
    }

    // 在这里执行请求取消操作
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels list requests still queued under this fragment's tag, which fetchTickets sets
        // with tag(this).
        if (requestManager != null)
            requestManager.cancelByTag(this);
    }


    private void initViews(final View view) {
        listView = (ListView) view.findViewById(R.id.listview);

        //init refresh layout
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_listview_container);

        // header
        final MaterialHeader header = new MaterialHeader(getActivity());
        // The header spans the full width, with 15dp top and 10dp bottom padding converted to
        // pixels for the device density.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, DensityUtils.dp2px(getActivity(), 15), 0, DensityUtils.dp2px(getActivity(), 10));
        header.setPtrFrameLayout(refreshLayout);
        // Horizontal drags do not start a pull, the loading state stays at least 500 ms, and the
        // header closes over 500 ms; the header is registered as a UI handler so it follows pull
        // progress.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLoadingMinTime(500);
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new RefreshHandler());


        //load more container
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreItem) {

                // If the user is not logged in, scrolling to the end starts no request.
                LCGJApplication lcgj = LCGJApplication.getInstance();
                if (lcgj != null) {
                    if (lcgj.isLogin()) {
                        loadNextPage();
                    }
                }
            }
        });

        listView.setOnItemClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // When the tab becomes visible with an empty list, the first load is scheduled after 200
        // ms; a tab that already has entries does not reload on each switch.
        if (isVisibleToUser && ticketList.size() <= 0){
            retryHandler.sendEmptyMessageDelayed(0, 200);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
    /**
     * Bound to the thread that creates the fragment. It waits a further 100 ms through
     * refreshLayout before retrying, so a first load starts about 300 ms after the tab becomes
     * visible.
     */
    Handler retryHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRetryClick();
                }
            }, 100);

        }
    };

    /**
     * Retry hook from BaseFragment, also used for the first load: it shows the loading status,
     * then reloads from page 1.
     */
    @Override
    public void onRetryClick() {
        statusLayout.showLoading();
        loadFirstPage();
    }

    private void initAdapter() {
        adapter = new ReleaseTicketPlainAdapter(getActivity(),ticketList);
        listView.setAdapter(adapter);
    }

    /**
     * loading is set before a request and cleared in its callbacks, and while it is set new loads
     * return at once. refreshing is true for page-1 loads, so their results replace the list
     * instead of extending it.
     */
    boolean loading;
    boolean refreshing;

    /**
     * Always requests page 1; a call made while another request is pending is ignored.
     */
    private void loadFirstPage() {
        if (loading)
            return;
        loading = true;
        refreshing = true;
        LCGJApplication lcgj = LCGJApplication.getInstance();
        if (lcgj != null) {
            if (lcgj.isLogin()) {

                // mobile and cardNo both carry the user's mobile number; os and air are fixed
                // values.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", lcgj.getMobile());
                params.put("os", "diordna");
                params.put("air", "OTHER");
                params.put("cardNo", lcgj.getMobile());

                // Action "20009" with a fixed key and a fresh 12-character random string starts
                // the signed first step.
                fetchPage("20009", "Bk7DgYAXiQUU0gkGGmkjaePlAdzL3ugsm2LtSGPDlM0hm1Jvvjv9NBBWBoGKT7mW", StringUtils.randomString(12), 1, params);
            } else {
                // Not logged in: the flag is reset and the spinner stopped so a later retry can
                // run, and the error status is shown.
                loading = false;
                refreshLayout.refreshComplete();
                statusLayout.showError();
            }
        }
    }

    private void loadNextPage() {
        if (loading)
            return;
        // refreshing is cleared, so the response is appended to the current list.
        refreshing = false;
        loading = true;

        LCGJApplication lcgj = LCGJApplication.getInstance();
        if (lcgj != null) {
            if (lcgj.isLogin()) {

                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", lcgj.getMobile());
                params.put("os", "diordna");
                params.put("air", "OTHER");
                params.put("cardNo", lcgj.getMobile());

                fetchPage("20009", "Bk7DgYAXiQUU0gkGGmkjaePlAdzL3ugsm2LtSGPDlM0hm1Jvvjv9NBBWBoGKT7mW", StringUtils.randomString(12), currentPage, params);
            }
        }
    }
    /**
     * First step of a load. postSigned sends params with the key and random value. On success its
     * rand and result become the token and auth for fetchTickets. Both failure callbacks clear
     * loading and stop the spinner; a bad response shows the error status, a failed request the
     * network-error status.
     */
    private void fetchPage(final String action, final String key, String random, final int page, final Map<String, String> params) {
        ApiClient apiClient = new ApiClient(getActivity());
        apiClient.postSigned(action, key, random, params, new ApiClient.AuthCallback() {

            @Override
            public void onResponseError(String response) {
                loading = false;

                refreshLayout.refreshComplete();
                statusLayout.showError();
            }

            @Override
            public void onRequestError(int statusCode, String message) {
                loading = false;

                refreshLayout.refreshComplete();
                statusLayout.showNetworkError();
            }

            @Override
            public void onSuccess(String rand, String result) {
                try {

                    LCGJApplication lcgj = LCGJApplication.getInstance();
                    // Query for the second request: the mobile, r set to StringUtils.digitSum of
                    // the mobile, newest-first ordering on cdt, fixed type "3", and the page size
                    // and page number.
                    Map<String, String> params = new HashMap<>();
                    params.put("mobile", lcgj.getMobile());
                    params.put("r", StringUtils.digitSum(lcgj.getMobile()));
                    params.put("sortField", "cdt");
                    params.put("sortType", "desc");

                    params.put("type", "3");
                    params.put("pageSize", "" + pageSize);
                    params.put("page", "" + page);

                    fetchTickets(action,rand,result,params);
                } catch (Exception e) {
                    // Any exception while building the query, such as a missing application
                    // instance, resets the load state here.
                    loading = false;
                    refreshLayout.refreshComplete();
                    statusLayout.showError();
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The request path is "orderlist/" + action + "-mylist-" + auth; with action "20009" and auth
     * "abc" it is "orderlist/20009-mylist-abc". The body is the query JSON, encrypted with the
     * token and sent as the single form field "data".
     */
    private void fetchTickets(final String action, final String token, String auth, final Map<String, String> params){

        final String service 	= "orderlist";
        String method 			= action + "-mylist-" + auth;
        String url = service + "/" + method;
        String data = JSON.toJSONString(params);

        // If encryption fails, the state is reset and the error status shown, and nothing is sent.
        try {
            data = CryptoUtils.encrypt(data, token);
        } catch (Exception e1) {
            e1.printStackTrace();
            loading = false;
            refreshLayout.refreshComplete();
            statusLayout.showError();
            return;
        }
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("data", data);
        ((ParamPost) requestManager.newParamPost().url("http://api.example/" + url)).setParams(postParams).tag(this).enqueue3(new StringResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {

                // loading is cleared before parsing, so later pulls or load-mores can start
                // whatever the parse outcome.
                loading = false;
                refreshLayout.refreshComplete();
                // These literal codes arrive instead of an encrypted body; any of them shows the
                // error status without decrypting.
                if (!response.equals("-9999") && !response.equals("-10000") && !response.equals("-10001") && !response.equals("-10003")
                        && !response.equals("-10004")){
                    try {
                        // Decrypted with the same token used to encrypt the query.
                        String content = CryptoUtils.decrypt(response,token);
                        ProtocolReleaseTicke module = JsonParser.parse(content, ProtocolReleaseTicke.class);
                        // Page 1 replaces the list and later pages append: 20 entries, then a
                        // load-more returning 20, leaves 40.
                        if (refreshing) {
                            ticketList.clear();
                        }
                        ticketList.addAll(module.getList());
                        // The status reflects the whole list, so an empty later page keeps the
                        // content shown.
                        if (ticketList.size() > 0) {
                            statusLayout.showContent();
                        } else {
                            statusLayout.showEmpty();
                        }
                        adapter.notifyDataSetChanged();
                        // The next page number and the has-next-page flag both come from the
                        // server; the flag is handed to the load-more footer.
                        currentPage = module.getNextPage();
                        loadMoreContainer.loadMoreFinish(false, module.isHasNextPage());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    statusLayout.showError();
                }

            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Toasts appear only when the list holds more than one entry; ErrorMessages maps
                // the status and message to a key, and three keys each have their own text.
                loading = false;
                refreshLayout.refreshComplete();
                statusLayout.showNetworkError();
                if (ticketList.size() > 1) {
                    String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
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

    class RefreshHandler implements PtrHandler {

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
            // Uses listView rather than the passed content view, so a pull starts only when the
            // list is scrolled to its top.
            return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, listView, view1);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
            LCGJApplication lcgj = LCGJApplication.getInstance();
            if (lcgj != null) {
                if (lcgj.isLogin()) {
                    // A pull reloads page 1 only for a logged-in user.
                    loadFirstPage();
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any RESULT_OK, such as one returned from the details screen, triggers a programmatic
        // refresh after 100 ms, which reloads page 1.
        if (resultCode == getActivity().RESULT_OK){
            refreshLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.autoRefresh();
                }
            }, 100);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used directly as an index into ticketList.
        ProtocolReleaseTicke.ReleaseTickeList rl = ticketList.get(position);

        Bundle bundle = new Bundle();
        // The details screen gets state 3 and the entry id; request code 2 comes back through
        // onActivityResult.
        bundle.putInt("state",3);
        bundle.putString("id",rl.getId());
        showActivityForResult(getActivity(), ReleaseTicketDetailsActivity.class, bundle, 2);
    }



}
