/*
 * Shows the signed-in account's messages in a list with pull-to-refresh and paged loading, and
 * lets the user open, mark as read and delete messages one at a time or in batches. A delayed
 * autoRefresh in initViews triggers refreshNews, and scrolling triggers loadMoreNews; both send
 * their request through requestNews, whose callback fills the shared newsList that MyNewsAdapter
 * displays. The loading flag keeps only one list request in flight, and refreshing tells the
 * callback whether to replace or append. The select switch toggles a static adapter flag and the
 * delete bar. Deletions go through deleteMessages, whose reply triggers another autoRefresh so the
 * list reloads from the start.
 */
package com.ralrolio.lcgj.view.user;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolNews;
import com.ralrolio.lcgj.bean.ProtocolResultMsg;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.PtrUtils;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.cube.loadmore.LoadMoreItem;
import com.ralrolio.lcgj.cube.loadmore.LoadMoreListViewContainer;
import com.ralrolio.lcgj.cube.loadmore.LoadMoreListener;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.NewsDetailActivity;
import com.ralrolio.lcgj.view.adapter.MyNewsAdapter;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyNewsActivity extends BaseActivity implements MyNewsAdapter.OnRemoveListener {
    /**
     * The same list object is handed to the adapter in initList, so changing it and calling
     * notifyDataSetChanged is how the screen updates; its size is also the start offset for
     * paging.
     */
    private List<ProtocolNews.NewsList> newsList = new ArrayList<ProtocolNews.NewsList>();   //消息列表
    private MyNewsAdapter adapter;
    /**
     * Set once in onCreate and stays null if the application lookup throws; every request method
     * calls it directly.
     */
    private HttpClient httpManager;
    private boolean unused = false;
    private ImageView backButton;  //返回键
    private CheckBox selectCheck;  //选择开关
    private CheckBox selectAllCheck; //全选框
    private TextView deleteButton;   //删除
    private RelativeLayout futureLayout;
    private LinearLayout deleteLayout;
    private ListView listView;  //消息列表
    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    /**
     * loading is set before a list request and cleared in both callbacks, so a pull or scroll
     * during a request sends nothing; refreshing decides in onSuccess whether newsList is cleared
     * before new items are added.
     */
    boolean loading, refreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_news);
        try {
            httpManager = LCGJApplication.getInstance().getHttpClient();
        } catch (Exception e) {

        }
        initViews();
    }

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
     * 初始化控件
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        selectCheck = (CheckBox) findViewById(R.id.select);
        selectAllCheck = (CheckBox) findViewById(R.id.Future_check);
        deleteButton = (TextView) findViewById(R.id.Future_delete);
        futureLayout = (RelativeLayout) findViewById(R.id.Future_layout);
        deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
        listView = (ListView) findViewById(R.id.listview);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_listview_container);

        futureLayout.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        // A click listener rather than a check-change listener, so the programmatic setChecked
        // calls in onRemove and requestNews don't select or clear every row.
        selectAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAllCheck.isChecked()) {
                    selectAll();
                } else {
                    deselectAll();
                }
            }
        });
        // Entering or leaving select mode always clears the selection first; select mode opens
        // only when there are messages, and an empty list disables the switch instead of animating
        // the delete bar away.
        selectCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                try {
                    selectAllCheck.setChecked(false);
                    deselectAll();
                    if (b && newsList.size() > 0) {
                        Animation animation = AnimationUtils.loadAnimation(MyNewsActivity.this, R.anim.popup_enter);
                        selectCheck.setText(R.string.cancel);
                        // The flag is static on the adapter, so it outlives this activity unless
                        // reset, which onDestroy does.
                        MyNewsAdapter.setSelectMode(true);
                        deleteLayout.setVisibility(View.VISIBLE);
                        deleteLayout.startAnimation(animation);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (newsList.size() <= 0) {
                            selectCheck.setText(R.string.select);
                            selectCheck.setEnabled(false);
                        } else {
                            Animation animation = AnimationUtils.loadAnimation(MyNewsActivity.this, R.anim.popup_exit);
                            selectCheck.setText(R.string.select);
                            MyNewsAdapter.setSelectMode(false);
                            selectCheck.setEnabled(true);
                            deleteLayout.setVisibility(View.GONE);
                            deleteLayout.startAnimation(animation);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
        final MaterialHeader header = new MaterialHeader(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height from content.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, DensityUtils.dp2px(this, 15), 0, DensityUtils.dp2px(this, 10));
        header.setPtrFrameLayout(refreshLayout);
        // The content stays pinned while the header shows; each refresh stays visible at least 500
        // ms and takes 500 ms to close.
        refreshLayout.setPinContent(true);
        refreshLayout.setLoadingMinTime(500);
        refreshLayout.setDurationToCloseHeader(500);
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                LCGJApplication ac = (LCGJApplication) getApplication();
                if (ac != null) {
                    refreshNews();
                } else {
                    // Without an application object nothing is requested, so the header is closed
                    // here instead of waiting for a callback.
                    refreshLayout.refreshComplete();
                }

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrUtils.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreItem loadMoreContainer) {
                loadMoreNews();
            }
        });
        initList();

        // Starts the first load 100 ms after setup through the same path as a manual pull, so
        // onRefreshBegin runs and calls refreshNews.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 100);
    }

    private void initList() {
        adapter = new MyNewsAdapter(this, newsList);
        adapter.setRemoveListener(this);
        listView.setAdapter(adapter);
        // The position indexes newsList directly because the adapter was built on that same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    ProtocolNews.NewsList news = newsList.get(position);
                    LCGJApplication ac = (LCGJApplication) getApplication();
                    String aid = "";
                    // aid is sent only when logged in with account type "1"; in every other case
                    // an empty string goes out.
                    if (ac != null && ac.isLogin()) {
                        if (ac.getAccountType().equals("1")) {
                            aid = ac.getAid();
                        }
                    }
                    // The read request is sent without waiting for its reply, and the detail
                    // screen opens at once with request code 5; if it returns RESULT_OK,
                    // onActivityResult reloads the list.
                    markAsRead(aid, ac.getAirNo(), ac.getAirId(), news.getId());
                    Bundle bundle = new Bundle();
                    bundle.putString("id", news.getId());
                    bundle.putString("fid", news.getFid());
                    bundle.putString("content", news.getContent());
                    bundle.putString("nickName", news.getNickName());
                    showActivityForResult(MyNewsActivity.this, NewsDetailActivity.class, bundle, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                showDeleteDialog(position);
                return true;
            }
        });
    }

    /**
     * Requests from offset 0 and sets refreshing so the reply replaces the list; does nothing
     * while another list request is running.
     */
    private void refreshNews() {
        if (loading == false) {
            loading = true;
            refreshing = true;
            LCGJApplication ac = (LCGJApplication) getApplication();
            if (ac != null && ac.isLogin()) {
                String aid = "";
                if (ac.getAccountType().equals("1")) {
                    aid = ac.getAid();
                }
                requestNews(aid, ac.getAirNo(), ac.getAirId(), 0);
            }

        }
    }

    /**
     * Uses the current list size as the start offset, for example with 20 messages loaded the next
     * request asks from start 20; refreshing is cleared so the reply is appended.
     */
    private void loadMoreNews() {
        if (loading == false) {
            refreshing = false;
            loading = true;
            LCGJApplication ac = (LCGJApplication) getApplication();
            String aid = "";
            if (ac != null && ac.isLogin()) {
                if (ac.getAccountType().equals("1")) {
                    aid = ac.getAid();
                }
                requestNews(aid, ac.getAirNo(), ac.getAirId(), newsList.size());
            }

        }
    }

    /**
     * Marks every row through the adapter's list and redraws; called only from a user click on the
     * select-all box.
     */
    public void selectAll() {
        for (int i = 0; i < adapter.getNewsList().size(); i++) {
            adapter.getNewsList().get(i).setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    public void deselectAll() {
        for (int i = 0; i < adapter.getNewsList().size(); i++) {
            adapter.getNewsList().get(i).setSelected(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts the account fields and the start offset as a form, tagged with this activity so
     * onDestroy can cancel it by tag.
     */
    private void requestNews(String aid, String airNo, String airId, int start) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("aid", aid);
        params.put("airNo", airNo);
        params.put("airId", airId);
        params.put("start", String.valueOf(start));
        httpManager.newFormPost().url("http://api.example/message/001.lcgj").setParams(params).tag(this).
                enqueue2(new JsonResponseCallback<ProtocolNews>() {
                    @Override
                    public void onSuccess(int statusCode, ProtocolNews response) {
                        // Clearing loading and closing the header come first, so they run even
                        // when the response is null or its result code isn't "1".
                        loading = false;
                        refreshLayout.refreshComplete();
                        if (response != null) {
                            // The server's message is shown for any non-null response, success or
                            // not.
                            ToastUtil.showToast(MyNewsActivity.this, response.getResultMsg());
                            if (response.getResultCode().equals("1")) {
                                // A pull-to-refresh replaces the list; a load-more keeps the
                                // existing items and appends.
                                if (refreshing)
                                    newsList.clear();
                                // The list contents changed, so a previous select-all state no
                                // longer applies.
                                selectAllCheck.setChecked(false);
                                newsList.addAll(response.getMessageListDtoList());
                                // The select switch is enabled only while there are messages; an
                                // empty list also leaves select mode and hides the delete bar.
                                if (newsList.size() > 0) {
                                    selectCheck.setEnabled(true);
                                } else {
                                    selectCheck.setChecked(false);
                                    selectCheck.setEnabled(false);
                                    selectCheck.setText(R.string.select);
                                    deleteLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                        // Paging continues only when this response carried at least one message,
                        // so an empty page or a null response ends load-more.
                        loadMoreContainer.loadMoreFinish(false, response != null && response.getMessageListDtoList().size() != 0);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        loading = false;
                        refreshLayout.refreshComplete();
                        loadMoreContainer.loadMoreFinish(false, false);
                        // ErrorMessages maps the status and text to a key; only these three keys
                        // show a toast, and any other failure stays silent.
                        String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                        if (errormsg.equals("generic_error")) {
                            ToastUtil.showToast(MyNewsActivity.this, R.string.network_error);
                        }
                        if (errormsg.equals("no_internet")) {
                            ToastUtil.showToast(MyNewsActivity.this, R.string.unnetwork_connection);
                        }
                        if (errormsg.equals("generic_server_down")) {
                            ToastUtil.showToast(MyNewsActivity.this, R.string.network_slow);
                        }
                    }
                });
    }

    /**
     * Sends the read mark; a successful reply changes nothing on this screen, and only failures
     * show a toast.
     */
    private void markAsRead(String aid, String airNo, String airId, String messageId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("aid", aid);
        params.put("airNo", airNo);
        params.put("airId", airId);
        params.put("messageId", messageId);
        httpManager.newFormPost().url("http://api.example/message/003.lcgj").setParams(params).tag(this).
                enqueue2(new JsonResponseCallback<ProtocolResultMsg>() {
                    @Override
                    public void onSuccess(int statusCode, ProtocolResultMsg response) {
                        if (response != null) {
                            if (response.getResultCode().equals("1")) {

                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                        if (errormsg.equals("generic_error")) {
                            ToastUtil.showToast(MyNewsActivity.this, R.string.network_error);
                        }
                        if (errormsg.equals("no_internet")) {
                            ToastUtil.showToast(MyNewsActivity.this, R.string.unnetwork_connection);
                        }
                        if (errormsg.equals("generic_server_down")) {
                            ToastUtil.showToast(MyNewsActivity.this, R.string.network_slow);
                        }
                    }
                });
    }

    /**
     * messageId is either one id from the long-press dialog or a comma-joined list from
     * getSelectedIds, sent to the same endpoint.
     */
    private void deleteMessages(String aid, String airNo, String airId, String messageId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("aid", aid);
        params.put("airNo", airNo);
        params.put("airId", airId);
        params.put("messageId", messageId);
        httpManager.newFormPost().url("http://api.example/message/002.lcgj").setParams(params).tag(this).
                enqueue2(new JsonResponseCallback<ProtocolResultMsg>() {
                    @Override
                    public void onSuccess(int statusCode, ProtocolResultMsg response) {
                        dismissLoading();
                        if (response != null) {
                            ToastUtil.showToast(MyNewsActivity.this, response.getResultMsg());
                            if (response.getResultCode().equals("1")) {

                            }
                        }
                        // Any reply reloads through the refresh path from offset 0, so removed
                        // rows disappear only after the server list comes back.
                        refreshLayout.autoRefresh();
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        dismissLoading();
                        // On failure the list is not reloaded; only the loading dialog and any
                        // open header are closed.
                        refreshLayout.refreshComplete();
                        String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                        if (errormsg.equals("generic_error")) {
                            ToastUtil.showToast(MyNewsActivity.this, R.string.network_error);
                        }
                        if (errormsg.equals("no_internet")) {
                            ToastUtil.showToast(MyNewsActivity.this, R.string.unnetwork_connection);
                        }
                        if (errormsg.equals("generic_server_down")) {
                            ToastUtil.showToast(MyNewsActivity.this, R.string.network_slow);
                        }
                    }
                });
    }

    /**
     * 删除dialog
     */
    private void showDeleteDialog(final int index) {
        Resources r = getResources();
        ConfirmDialog dialog = new ConfirmDialog(this, r.getString(R.string.warm_prompt), getString(R.string.delete_msg),
                r.getString(R.string.cancel), r.getString(R.string.delete));
        dialog.setClickListener(new ConfirmDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int position) {
                // Button position 1 closes the dialog without action; any other position deletes
                // the message at index.
                if (position != 1) {
                    LCGJApplication ac = (LCGJApplication) getApplication();
                    if (ac != null) {
                        showLoading();
                        String aid = "";
                        if (ac.getAccountType().equals("1")) {
                            aid = ac.getAid();
                        }
                        // index was captured when the dialog opened, and the id is read from
                        // newsList when the button is clicked.
                        deleteMessages(aid, ac.getAirNo(), ac.getAirId(), newsList.get(index).getId());
                    }
                }
            }
        });
        dialog.show();
    }


    /**
     * 按钮监听
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {


        // The throttled listener handles the back image, the delete text and the layout behind the
        // select-all box; clicks on any other id do nothing.
        @Override
        public void onThrottledClick(View source) {
            switch (source.getId()) {
                case R.id.back:
                    exit();
                    break;
                case R.id.Future_delete:
                    try {
                        LCGJApplication ac = (LCGJApplication) getApplication();
                        if (ac != null && ac.isLogin()) {
                            // With nothing selected a prompt is shown instead of sending a
                            // request.
                            String listid = getSelectedIds();
                            if (!StringUtils.isEmpty(listid)) {
                                showLoading();
                                String aid = "";
                                if (ac.getAccountType().equals("1")) {
                                    aid = ac.getAid();
                                }
                                deleteMessages(aid, ac.getAirNo(), ac.getAirId(), listid);
                            } else {
                                ToastUtil.showToast(MyNewsActivity.this, R.string.select_delete_msg);
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };

    /**
     * MyNewsActivity返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the result code is checked, so any child screen returning RESULT_OK reloads the
        // list from the start.
        switch (resultCode) {
            case RESULT_OK:
                refreshNews();
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 回收
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (httpManager != null) {
                // Cancels every request tagged with this activity, so no callback touches the
                // views after destruction.
                httpManager.cancelByTag(this);
            }
            // Resets the static select flag so the next adapter instance starts outside select
            // mode.
            MyNewsAdapter.setSelectMode(false);
        } catch (Exception e) {

        }
    }

    /**
     * Called by the adapter when a row's selection changes, keeping the select-all box in line
     * with the rows.
     */
    @Override
    public void onRemove()
    {
        selectAllCheck.setChecked(isAllSelected());
    }

    /**
     * Returns false at the first unselected row; an empty list returns true.
     */
    public boolean isAllSelected() {
        for (int i = 0; i < newsList.size(); i++) {
            if (!newsList.get(i).isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the ids of selected rows with commas in list order; for example, selecting the first
     * and third of ids a, b, c gives "a,c", and selecting none gives an empty string.
     */
    public String getSelectedIds() {
        String result_id = "";
        for (int i = 0; i < newsList.size(); i++) {
            if (newsList.get(i).isSelected()) {
                String msgid = newsList.get(i).getId();
                if (!StringUtils.isEmpty(result_id)) {
                    result_id += "," + msgid;
                } else {
                    result_id += msgid;
                }
            }
        }
        return result_id;
    }
}
