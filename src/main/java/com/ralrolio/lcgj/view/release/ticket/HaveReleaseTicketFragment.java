/*
 * Shows a paged, pull-to-refresh list of tickets of type "1", following the same flow as the other
 * ticket list. A signed ApiClient call returns a token and an auth value. The page query is then
 * JSON-encoded, encrypted with the token and posted, and the reply is decrypted and logged before
 * being parsed. First-page loads come from pull-down, retry or the tab becoming visible while
 * empty; next-page loads come from the footer. isLoading allows one pending request at a time,
 * isRefreshing picks between replacing and appending rows, and nextPage carries the server's next
 * page number forward. Row taps open details with state 1.
 */
package com.ralrolio.lcgj.view.release.ticket;

import android.app.Activity;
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
import com.ralrolio.lcgj.utils.LogUtil;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.utils.crypto.CryptoUtils;
import com.ralrolio.lcgj.view.adapter.ReleaseTicketAdapter;
import com.ralrolio.lcgj.view.base.BaseFragment;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HaveReleaseTicketFragment extends BaseFragment implements AdapterView.OnItemClickListener {
  /**
   * Kept across onCreateView calls so the inflated views and loaded rows are reused when the
   * fragment's view is recreated.
   */
  private View rootView;
  private HttpClient httpClient;

  //相关UI组件
  private PtrClassicFrameLayout ptrFrame;
  private LoadMoreListViewContainer loadMoreContainer;
  private ListView listView;
  private ReleaseTicketAdapter adapter;

  /**
   * Shared by reference with ReleaseTicketAdapter, so changes are made in place and followed by
   * notifyDataSetChanged.
   */
  private List<ProtocolReleaseTicke.ReleaseTickeList> ticketList = new ArrayList<>();

  /**
   * Sent as a string with every page request.
   */
  private int pageSize = 20;
  /**
   * Starts at 1 and is replaced from each successfully parsed reply; loadNextPage reads it.
   */
  private int nextPage = 1;

  /**
   * Raised before a request is sent and lowered when the signing step or the fetch reports back,
   * so loads cannot overlap.
   */
  boolean isLoading;
  /**
   * Distinguishes a first-page load (true, reply replaces rows) from a next-page load (false,
   * reply appends).
   */
  boolean isRefreshing;

  // Reloads the list shortly after the tab becomes visible
  Handler retryHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Combined with the 200 ms delay when the message is sent, the reload runs about 300 ms
      // after the tab becomes visible.
      ptrFrame.postDelayed(new Runnable() {
        @Override
        public void run() {
          onRetryClick();
        }
      }, 100);
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Setup runs once; later calls return the cached view.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.release_ticke, container, false);
      initStatusLayout(rootView);
      httpClient = LCGJApplication.getInstance().getHttpClient();
      initViews(rootView);
      initAdapter();
    }
    // The cached view may still belong to a previous container, and a view can have only one
    // parent, so it is removed first.
    ViewGroup parent = (ViewGroup) rootView.getParent();
    if (parent != null) {
      parent.removeView(rootView);
    }
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (httpClient != null) {
      // Cancels list fetches posted with tag(this) so they do not report back into a destroyed
      // fragment.
      httpClient.cancelByTag(this);
    }
  }

  private void initViews(View view) {
    listView = (ListView) view.findViewById(R.id.listview);
    ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
    loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_listview_container);

    MaterialHeader header = new MaterialHeader(getActivity());
    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
    header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
    // 15 dp of top padding and 10 dp of bottom padding, converted to pixels for the current screen
    // density.
    header.setPadding(0, DensityUtils.dp2px(getActivity(), 15), 0, DensityUtils.dp2px(getActivity(), 10));
    header.setPtrFrameLayout(ptrFrame);

    // Horizontal drags, such as tab swipes, do not start a pull.
    ptrFrame.disableWhenHorizontalMove(true);
    ptrFrame.setLoadingMinTime(500);
    ptrFrame.setDurationToCloseHeader(500);
    ptrFrame.setHeaderView(header);
    // The header is both the displayed header and a UI handler so it animates with the pull.
    ptrFrame.addPtrUIHandler(header);
    ptrFrame.setPtrHandler(new PullRefreshHandler());

    loadMoreContainer.useDefaultFooter();
    loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
      @Override
      public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        LCGJApplication app = LCGJApplication.getInstance();
        // A next page is requested only for a logged-in user.
        if (app != null && app.isLogin()) {
          loadNextPage();

        }
      }
    });

    listView.setOnItemClickListener(this);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // Reloads automatically only when the list is empty, so rows already shown are kept on
    // revisits.
    if (isVisibleToUser && ticketList.size() <= 0) {
      retryHandler.sendEmptyMessageDelayed(0, 200);
    }
    super.setUserVisibleHint(isVisibleToUser);
  }

  @Override
  public void onRetryClick() {
    // Shows the loading state before requesting page 1.
    statusLayout.showLoading();
    loadFirstPage();
  }

  private void initAdapter() {
    adapter = new ReleaseTicketAdapter(getActivity(), ticketList);
    listView.setAdapter(adapter);
  }

  /**
   * Requests page 1 regardless of nextPage; without a login it releases isLoading, closes the
   * header and shows the error state.
   */
  private void loadFirstPage() {
    if (!isLoading) {
      isLoading = true;
      isRefreshing = true;
      LCGJApplication app = LCGJApplication.getInstance();
      if (app != null && app.isLogin()) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", app.getMobile());
        params.put("os", "diordna");
        params.put("air", "OTHER");
        params.put("cardNo", app.getMobile());
        requestTicketPage("20009", "Bk7DgYAXiQUU0gkGGmkjaePlAdzL3ugsm2LtSGPDlM0hm1Jvvjv9NBBWBoGKT7mW", StringUtils.randomString(12), 1, params);
      } else {
        isLoading = false;
        ptrFrame.refreshComplete();
        statusLayout.showError();
      }
    }
  }

  private void loadNextPage() {
    if (!isLoading) {
      // isRefreshing is cleared so the reply appends to the current rows.
      isRefreshing = false;
      isLoading = true;
      LCGJApplication app = LCGJApplication.getInstance();
      if (app != null && app.isLogin()) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", app.getMobile());
        params.put("os", "diordna");
        params.put("air", "OTHER");
        params.put("cardNo", app.getMobile());
        requestTicketPage("20009", "Bk7DgYAXiQUU0gkGGmkjaePlAdzL3ugsm2LtSGPDlM0hm1Jvvjv9NBBWBoGKT7mW", StringUtils.randomString(12), nextPage, params);
      }
    }
  }

  /**
   * page is final and captured now, so the query uses the page requested at call time even though
   * signing completes later.
   */
  private void requestTicketPage(final String action, final String key, final String random, final int page, Map<String, String> params) {
    ApiClient apiClient = new ApiClient(getActivity());
    // Signing failures close the header and release isLoading; a rejected response shows the error
    // state, a failed request shows the network error.
    apiClient.postSigned(action, key, random, params, new ApiClient.AuthCallback() {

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
      public void onSuccess(final String token, final String auth) {
        try {
          LCGJApplication app = LCGJApplication.getInstance();

          Map<String, String> map = new HashMap<>();
          map.put("mobile", app.getMobile());
          map.put("r", StringUtils.digitSum(app.getMobile()));
          // Results are sorted by cdt in descending order.
          map.put("sortField", "cdt");
          map.put("sortType", "desc");
          // The category requested for this tab; the other ticket list sends "5".
          map.put("type", "1");
          map.put("pageSize", pageSize + "");
          map.put("page", page + "");
          fetchTicketList(action, token, auth, map);
        } catch (Exception e) {
          isLoading = false;
          ptrFrame.refreshComplete();
          statusLayout.showError();
          e.printStackTrace();
        }
      }
    });
  }

  private void fetchTicketList(String action, final String token, String auth, Map<String, String> map) {
    // For example, action "20009" with auth value A gives "orderlist/20009-mylist-A".
    String uriStr = "orderlist/" + action + "-mylist" + "-" + auth;
    String data = JSON.toJSONString(map);
    try {
      // The body is encrypted with the token returned by signing; the same token decrypts the
      // reply.
      data = CryptoUtils.encrypt(data, token);
    } catch (Exception e) {
      e.printStackTrace();
      isLoading = false;
      ptrFrame.refreshComplete();
      statusLayout.showError();
      // Stops here so no request is sent without an encrypted body.
      return;
    }

    Map<String, String> params = new HashMap<>();
    params.put("data", data);

    ((ParamPost) httpClient.newParamPost().url("http://ticket-api.example/" + uriStr)).setParams(params).tag(this).enqueue3(new StringResponseCallback() {

      @Override
      public void onSuccess(int statusCode, String response) {
        // Cleared before the body is checked so later loads are not blocked if parsing fails.
        isLoading = false;
        ptrFrame.refreshComplete();
        // Error codes returned by the server instead of an encrypted body
        if (response.equals("-9999") || response.equals("-10000") || response.equals("-10001")
            || response.equals("-10003") || response.equals("-10004")) {
          statusLayout.showError();
        } else {
          try {
            String returnStr = CryptoUtils.decrypt(response, token);
            // Logs the decrypted reply under the "http" tag before it is parsed.
            LogUtil.log("http", "返回结果：" + returnStr);
            ProtocolReleaseTicke recordList = JsonParser.parse(returnStr, ProtocolReleaseTicke.class);
            // A refresh replaces rows, while load-more appends them: 20 existing rows plus 20 new
            // ones give 40.
            if (isRefreshing) ticketList.clear();
            ticketList.addAll(recordList.getList());
            // The empty state appears only if no rows remain after merging.
            if (ticketList.size() <= 0) {
              statusLayout.showEmpty();
            } else {
              statusLayout.showContent();
            }
            adapter.notifyDataSetChanged();

            // Updated only after a successful parse; on an exception nextPage and the footer keep
            // their previous state.
            nextPage = recordList.getNextPage();
            // Reports to the footer whether the server says more pages exist.
            loadMoreContainer.loadMoreFinish(false, recordList.isHasNextPage());

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onFailure(int statusCode, String error_msg) {
        isLoading = false;
        ptrFrame.refreshComplete();
        // The network error view is always shown; a toast is added only when more than one row is
        // loaded.
        statusLayout.showNetworkError();
        if (ticketList.size() > 1) {
          // Only the keys "generic_error", "no_internet" and "generic_server_down" produce a
          // toast.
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

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Activity activity = getActivity();
    // A RESULT_OK from any child screen refreshes the list; requestCode is not checked.
    if (resultCode == Activity.RESULT_OK) {
      // After 100 ms, starts the frame's refresh programmatically so the list reloads on return.
      ptrFrame.postDelayed(new Runnable() {
        @Override
        public void run() {
          ptrFrame.autoRefresh();
        }
      }, 100);

    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Allows a pull only when listView can be pulled down, testing listView instead of the content
   * argument, and loads page 1 only while logged in.
   */
  class PullRefreshHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
      return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
      LCGJApplication app = LCGJApplication.getInstance();
      if (app != null && app.isLogin()) {
        loadFirstPage();

      }
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // position indexes ticketList directly; details open with state 1, the ticket id and request
    // code 2.
    ProtocolReleaseTicke.ReleaseTickeList list = ticketList.get(position);
    Bundle bundle = new Bundle();
    bundle.putInt("state", 1);
    bundle.putString("id", list.getId());
    showActivityForResult(getActivity(), ReleaseTicketDetailsActivity.class, bundle, 2);
  }
}
