/*
 * Shows a shop search screen with three groups of tags (hot keywords, categories and the user's
 * past searches) and opens ShopListActivity with either a "keywords" or a "categoryIds" extra.
 * onCreate binds the views first. It then paints the hot and category groups from the JSON cached
 * under "cartData" in preferences, and the history group from the "history" table. Finally it
 * requests fresh hot and category data from the server, which repaints both groups and re-caches
 * the reply on success. Each path that leaves the screen goes through closeSearch(), and requests
 * tagged with this activity are cancelled in onDestroy.
 */
package com.ralrolio.lcgj.view.shop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolCategoryList;
import com.ralrolio.lcgj.bean.ProtocolSearch;
import com.ralrolio.lcgj.database.DatabaseHelper;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.PrefsUtil;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.FlowLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {
    private EditText keywordInput;
    private TextView cancelView, hotTitleView, categoryTitleView,
            historyTitleView, clearHistoryView;
    private FlowLayout hotLayout, categoryLayout, historyLayout;
    /**
     * Past searches, read from the history table once in loadData and reversed there. The trim
     * rule in the editor listener reads this list's size and last element.
     */
    private List<String> historyList = new ArrayList<String>();

    private HttpClient requestManager;// 服务请求管理器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = LCGJApplication.getInstance().getHttpClient();
        setContentView(R.layout.search);
        // initViews must run before loadData and fetchSearchData, because the show methods write
        // into the layouts and title views it looks up.
        initViews();
        loadData();
        fetchSearchData();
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

    private void loadData() {
        // Cached copy of the last successful server reply, written in fetchSearchData. The empty
        // default skips straight to history, so a first launch shows only history until the
        // request returns.
        String cartData = (String) PrefsUtil.get(this, "cartData", ""); // 搜索内容
        if (!StringUtils.isEmpty(cartData)) {
            ProtocolSearch response = JsonParser.parse(cartData, ProtocolSearch.class);

            // A null parse result leaves the hot and category groups empty.
            if (response != null) {
                showHot(response.getHot());
                showCategory(response.getCategory());
            }
        }

        // 搜索历史
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        String sql = "select * from history";
        Cursor cursor = db.rawQuery(sql);
        if (cursor != null && cursor.getCount() > 0) {
            // Each row's content column becomes one history tag, in the order the query returns
            // the rows.
            while (cursor.moveToNext()) {
                historyList.add(cursor.getString(cursor.getColumnIndex("content")));
            }
        }
        // Reversing shows the last row read first, e.g. rows read as a, b, c display as c, b, a.
        Collections.reverse(historyList); // 数组反序
        showHistory(historyList);
    }

    private void initViews() {
        keywordInput = (EditText) findViewById(R.id.search_keyword);
        cancelView = (TextView) findViewById(R.id.cancel);
        hotTitleView = (TextView) findViewById(R.id.filter_title1);
        categoryTitleView = (TextView) findViewById(R.id.filter_title2);
        historyTitleView = (TextView) findViewById(R.id.filter_title3);

        hotLayout = (FlowLayout) findViewById(R.id.flow_layout1);
        categoryLayout = (FlowLayout) findViewById(R.id.flow_layout2);
        historyLayout = (FlowLayout) findViewById(R.id.flow_layout3);

        clearHistoryView = (TextView) findViewById(R.id.clear);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeSearch();
            }
        });

        // 清除搜索历史
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Empties the table and then removes the displayed tags, so the screen matches the
                // table without reloading.
                DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                db.execSql("delete from history");
                db.close();
                historyLayout.removeAllViews();
            }
        });

        // 按下搜索键的监听器
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                hideKeyboard();
                String searchContent = keywordInput.getText().toString().trim();
                // The text is trimmed first, so input of only spaces counts as empty and only
                // shows a prompt.
                if (TextUtils.isEmpty(searchContent)) {
                    ToastUtil.showToast(SearchActivity.this, R.string.input_shop_keyword);
                } else {
                    DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                    ContentValues values = new ContentValues();
                    values.put("content", searchContent);
                    db.insert("history", values);
                    // Keeps history bounded. When the list loaded at startup held 10 or more
                    // entries, its last (oldest shown) entry is deleted after the insert. The
                    // delete matches by content, so every row with that text goes, and
                    // sqlEscapeString quotes the text so an apostrophe in it cannot break the SQL.
                    if (historyList.size() > 9) {
                        String content = historyList.get(historyList.size() - 1);
                        db.execSql("delete from history where content = "
                                + DatabaseUtils.sqlEscapeString(content));
                    }
                    db.close();

                    // The term goes in the "keywords" extra, the same key that hot and history
                    // tags use.
                    Bundle bundle = new Bundle();
                    bundle.putString("keywords", searchContent);
                    showActivity(SearchActivity.this, ShopListActivity.class,
                            bundle);
                    closeSearch();
                }
                return true;
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(keywordInput.getWindowToken(), 0);
    }

    /**
     * Posts an empty form. tag(this) lets onDestroy cancel the request, so a late reply does not
     * reach this screen after it is destroyed.
     */
    private void fetchSearchData() {
        Map<String, String> params = new HashMap<>();
        /**
         * /activity/006.lcgj
         * 商城搜索，热门搜索及分类
         */
        ((FormPost) requestManager.newFormPost().url("http://api.service.example/activity/006.lcgj"))
                .setParams(params).tag(this)
                .enqueue2(new JsonResponseCallback<ProtocolSearch>() {

                    @Override
                    public void onSuccess(int statusCode, ProtocolSearch response) {
                        if (response != null) {
                            // The server message is toasted for any non-null reply, before the
                            // result code is checked.
                            ToastUtil.showToast(SearchActivity.this, response.getResultMsg());
                            // Only result code "1" repaints and re-caches; any other code leaves
                            // the cached groups on screen.
                            if (response.getResultCode().equals("1")) {
                                showHot(response.getHot());
                                showCategory(response.getCategory());
                                //保存到本地存储
                                String text = JSON.toJSONString(response);
                                PrefsUtil.put(SearchActivity.this, "cartData", text);

                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        // Status and message are mapped to a key. Only the three keys below
                        // produce a toast; any other key is silent.
                        String errormsg = ErrorMessages.getErrorMessage(statusCode, error_msg);
                        if (errormsg.equals("generic_error")) {
                            ToastUtil.showToast(SearchActivity.this, R.string.network_error);
                        }
                        if (errormsg.equals("no_internet")) {
                            ToastUtil.showToast(SearchActivity.this, R.string.unnetwork_connection);
                        }
                        if (errormsg.equals("generic_server_down")) {
                            ToastUtil.showToast(SearchActivity.this, R.string.network_slow);

                        }
                    }
                });
    }

    /**
     * 热门搜索
     */
    private void showHot(ProtocolSearch.Hot hot) {
        // Clearing first lets the cached reply and then the fresh one each repaint the group
        // without duplicating tags.
        hotLayout.removeAllViews();
        // One LayoutParams is shared by every tag: a 20 dp left and top margin, converted to
        // pixels for the screen density, and no right or bottom margin.
        LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        int padding = DensityUtils.dp2px(this, 20);
        ll.setMargins(padding, padding, 0, 0);
        // Expects a non-null hot with a non-null list. Each entry becomes one tag whose click
        // searches the name shown on it.
        hotTitleView.setText(hot.getTitleName());
        for (int i = 0; i < hot.getHotList().size(); i++) {
            // 设置搜索项
            final View view = LayoutInflater.from(this).inflate(
                    R.layout.search_item, null);
            final TextView text = (TextView) view.findViewById(R.id.name);
            text.setText(hot.getHotList().get(i).getName());
            view.setOnClickListener(new ClickThrottleListener() {

                @Override
                public void onThrottledClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putString("keywords", text.getText().toString());
                    showActivity(SearchActivity.this, ShopListActivity.class, bundle);
                    closeSearch();
                }
            });
            hotLayout.addView(view, ll);
        }
    }

    /**
     * 设置标签栏
     *
     * @param category
     */
    private void showCategory(ProtocolSearch.Category category) {
        categoryLayout.removeAllViews();
        LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        int padding = DensityUtils.dp2px(this, 20);
        ll.setMargins(padding, padding, 0, 0);
        categoryTitleView.setText(category.getTitleName());
        for (int i = 0; i < category.getCategoryList().size(); i++) {
            final ProtocolCategoryList cl = category.getCategoryList().get(i);
            // 设置搜索项
            final View view = LayoutInflater.from(this).inflate(
                    R.layout.search_item, null);

            final TextView text = (TextView) view.findViewById(R.id.name);
            // The category id travels through the view id: setId below stores cl.getId(), and the
            // click reads it back, e.g. an id of 12 sends categoryIds "12".
            view.setOnClickListener(new ClickThrottleListener() {
                @Override
                public void onThrottledClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoryIds", v.getId() + "");
                    showActivity(SearchActivity.this, ShopListActivity.class, bundle);
                    closeSearch();
                }
            });
            text.setText(cl.getName());
            view.setId(cl.getId());
            categoryLayout.addView(view, ll);
        }
    }

    /**
     * 搜索历史
     */
    private void showHistory(List<String> list) {
        historyLayout.removeAllViews();
        LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        int padding = DensityUtils.dp2px(this, 20);
        ll.setMargins(padding, padding, 0, 0);
        // This title comes from a string resource, while the other two groups take their titles
        // from the server reply.
        historyTitleView.setText(getResources().getString(R.string.search_history));
        for (int i = 0; i < list.size(); i++) {
            // 设置搜索项
            final View view = LayoutInflater.from(this).inflate(
                    R.layout.search_item, null);
            final TextView text = (TextView) view.findViewById(R.id.name);
            text.setText(list.get(i));
            view.setOnClickListener(new ClickThrottleListener() {

                @Override
                public void onThrottledClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("keywords", text.getText().toString());
                    showActivity(SearchActivity.this, ShopListActivity.class, bundle);
                    closeSearch();
                }
            });
            historyLayout.addView(view, ll);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves through closeSearch with the same animation as Cancel, and the event still
        // goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeSearch();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void closeSearch() {
        exit();
        // overridePendingTransition applies to the transition just started, so it must follow
        // exit().
        overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, such as the one from fetchSearchData.
        if (requestManager != null) {
            requestManager.cancelByTag(this);
        }
    }
}
