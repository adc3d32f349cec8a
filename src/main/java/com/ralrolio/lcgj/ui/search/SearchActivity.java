/*
 * Runs a search screen with a text box plus two tabs, recent searches and hot searches, each
 * leading to ReltActivity with the chosen keyword as the "keyword" extra. Typed, tapped-history
 * and tapped-hot keywords are first passed to PasswordEncoder.saveKeyword, and history is read
 * back with PasswordEncoder.getAllHistory on a background AsyncTask at every onResume. Hot
 * searches are fetched on a plain thread that reports "100" or "102" through a main-thread
 * Handler. On "100" the result is cached to a file with FileUtil, and on "102" that cached file is
 * read instead.
 */
package com.ralrolio.lcgj.ui.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.FileUtil;
import com.ralrolio.lcgj.user.PasswordEncoder;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.net.bean.HotSearch;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.BaseDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.nonAir.shop.ReltActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{

	private EditText filterEdit;
	private ImageButton backButton;
	private ImageView deleteButton;
	private LinearLayout searchLayout,deleteHistoryButton;
	private LinearLayout historySearchLayout;
	private LinearLayout hotSearchLayout;
	private RelativeLayout historyLayout;
	private RelativeLayout hotLayout;
	private TextView emptyText,hotEmptyText;
	private ListView historyList,hotList;
	private View footerView;
	
	/**
	 * Replaced wholesale by each loadHistory run; the item click listener indexes into it, so it
	 * must match what historyAdapter shows.
	 */
	private List<SearchHistoryItem> historyItems ;
	/**
	 * Set from a live response or from the file cache, and handed to hotAdapter by refreshHotList.
	 */
	private List<HotSearch.HotSearchResult> hotResults ;
	/**
	 * Created lazily on the first refreshHotList; later refreshes only call setData.
	 */
	private HotSearchAdapter hotAdapter;
	private HistoryAdapter historyAdapter;
	/**
	 * Written by the loader thread, then read by the handler after the message arrives, so the
	 * message send orders the two.
	 */
	private HotSearch hotSearch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed on entry so the hot list is visible instead of covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 隐藏软键盘
		setContentView(R.layout.activity_search);
		initViews();
		// The hot tab is the one selected on launch, matching the hot-search load that follows.
		showHot();
		// 加载热门搜索
		loadHotSearch(1, AppConfig.currentCity);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
		// Clears the query on return from the result screen; the text watcher then hides the
		// delete icon.
		filterEdit.setText("");
		// Reloaded on every resume, so a keyword saved before opening results shows up on coming
		// back.
		loadHistory();
	}



	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		searchLayout = (LinearLayout) findViewById(R.id.ll_search);
		searchLayout.setOnTouchListener(this);
		backButton = (ImageButton) findViewById(R.id.ib_left);
		deleteButton = (ImageView) findViewById(R.id.iv_delete);
		historySearchLayout = (LinearLayout) findViewById(R.id.ll_his_search);
		hotSearchLayout = (LinearLayout) findViewById(R.id.ll_hot_search);
		historyLayout = (RelativeLayout) findViewById(R.id.search_history_layout);
		hotLayout = (RelativeLayout) findViewById(R.id.search_hot_layout);
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		historySearchLayout.setOnClickListener(this);
		hotSearchLayout.setOnClickListener(this);
		filterEdit = (EditText)findViewById(R.id.filter_edit);
		//edittext内容改变监控
		filterEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The delete icon appears for any non-empty text, even spaces; INVISIBLE rather
				// than GONE keeps its space in the layout.
				if(s.toString().length()>0){
					deleteButton.setVisibility(View.VISIBLE);
				}else{
					deleteButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		//键盘自动搜索操作
		filterEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
            		// Trimmed, so input of only spaces counts as empty and only raises the toast.
            		String searchContent = filterEdit.getText().toString().trim();
            		if (TextUtils.isEmpty(searchContent)) {
            			ToastUtil.showToast(SearchActivity.this, getString(R.string.input_shop_name));
		    			hideKeyboard();
					}else{
						//保存搜索记录
						PasswordEncoder.saveKeyword(searchContent);
						hideKeyboard();
						openResult(searchContent);
					}
                // Returns true for every action id, so the editor action is always consumed,
                // whether or not a search opened.
                return true;
            }
        });
		
		emptyText = (TextView) findViewById(R.id.tv_empty);
		hotEmptyText = (TextView) findViewById(R.id.tv_hot_empty);
		historyList = (ListView) findViewById(R.id.lv_history);
		//历史记录点击
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//删除该条历史记录
				PasswordEncoder.deleteKeyword(historyItems.get(position).getContent());
				//再重新添加
				SearchHistoryItem content = new SearchHistoryItem();
				content.setContent(historyItems.get(position).getContent());
				PasswordEncoder.saveKeyword(content.getContent());
				openResult(historyItems.get(position).getContent());
			}
		});
		hotList = (ListView) findViewById(R.id.lv_hot);
		//热门点击
		hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 保存记录
				PasswordEncoder.saveKeyword(hotResults.get(position).getHotValue());
				openResult(hotResults.get(position).getHotValue());
			}
		});
		
		// Inflated with no parent and added as a list footer, so the clear-all button scrolls at
		// the end of the history rows.
		footerView = getLayoutInflater().inflate(R.layout.search_footer_item, null);
		deleteHistoryButton = (LinearLayout) footerView.findViewById(R.id.ll_delete_history);
		deleteHistoryButton.setOnClickListener(this);
		historyList.addFooterView(footerView);
	}
	
	/**
	 * 读取搜索记录
	 */
	private void loadHistory() {
		new AsyncTask<Void, Void, Void>(){
			// 后台异步
			@Override
			protected Void doInBackground(Void... params) {
				historyItems = PasswordEncoder.getAllHistory();
				return null;
			}

			// Runs on the UI thread after the background read; a fresh adapter is built each time
			// rather than reusing historyAdapter.
			protected void onPostExecute(Void result) {
				// A null or empty history hides the list and shows the empty-text view instead.
				if(null != historyItems && historyItems.size()>0){
					historyAdapter = new HistoryAdapter(SearchActivity.this, historyItems);
					historyList.setAdapter(historyAdapter);
					historyList.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
				}else{
					historyList.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				}
			};
		}.execute();
		
	}
	
	/**
	 * 控件点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ib_left:
			exit();
			break;
		case R.id.iv_delete:
			filterEdit.setText("");
			hideKeyboard();
			break;
		case R.id.ll_hot_search:
			showHot();
			break;
		case R.id.ll_his_search:
			showHistory();
			break;
		// Clearing needs a confirmation dialog; only its confirm button actually clears.
		case R.id.ll_delete_history:
			ClearHistoryDialog dialog = new ClearHistoryDialog(this);
			dialog.setDialogText(
					null,getResources().getString(R.string.confirm_remove_all_records),
					getResources().getString(R.string.cancel),getResources().getString(R.string.empity));
			dialog.show();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 显示历史记录
	 */
	private void showHistory() {
		// The selected tab gets ll_common_down and the other ll_common_up; showHot mirrors this
		// exactly.
		historySearchLayout.setBackgroundResource(R.drawable.ll_common_down);
		hotSearchLayout.setBackgroundResource(R.drawable.ll_common_up);
		hotLayout.setVisibility(View.GONE);
		historyLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * 显示热门列表
	 */
	private void showHot(){
		historySearchLayout.setBackgroundResource(R.drawable.ll_common_up);
		hotSearchLayout.setBackgroundResource(R.drawable.ll_common_down);
		hotLayout.setVisibility(View.VISIBLE);
		historyLayout.setVisibility(View.GONE);
	}
	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the edit box's window token, so it closes the keyboard opened for that field.
		imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
	}
	
	/**
	 *  跳转到结果界面显示搜索条目
	 * @param keyword
	 */
	private void openResult(String keyword){
		Intent intent = new Intent(this, ReltActivity.class);
		// ReltActivity reads the search term from this "keyword" extra.
		intent.putExtra("keyword", keyword);
		startActivity(intent);
	}
	
	/**
	 * 清除搜索历史记录
	 */
	class ClearHistoryDialog extends BaseDialog{

		public ClearHistoryDialog(Context context) {
			super(context);
		}
		@Override
		protected View.OnClickListener getConfirmClickListener() {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After clearing, the list is hidden and the empty text shown directly,
					// without reloading history.
					PasswordEncoder.clearHistory();
					historyAdapter.notifyDataSetChanged();
					historyList.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
					dismiss();
				}
			};
		}
		@Override
		protected View.OnClickListener getCancelClickListener() {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
		}
		
	}
	
	private void saveHotSearch(HotSearch hotSearch) {
		try {
			// Serialised with fastjson so the "102" branch of the handler can rebuild a HotSearch
			// from the same file via JsonParser.
			String json = JSON.toJSONString(hotSearch);
			// A write failure is only logged; the list still refreshes from the live data.
			FileUtil.saveHotSearch(json);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void refreshHotList() {
		// The first call builds and attaches the adapter; later calls swap data into the existing
		// one so the list keeps its adapter.
		if (hotAdapter == null) {
			hotAdapter = new HotSearchAdapter(this, hotResults);
			hotList.setAdapter(hotAdapter);
		} else{
			hotAdapter.setData(hotResults);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			// msg.obj is the response type string, or "102" when the request threw; any other
			// value leaves the list untouched.
			if (msg.obj.equals("100")){
				// A successful type with a null or empty result shows the hot empty text, and
				// nothing is cached in that case.
				if (hotSearch != null && hotSearch.getResult() != null && hotSearch.getResult().size() > 0) {
					hotResults = hotSearch.getResult();
					saveHotSearch(hotSearch);
					refreshHotList();
				}else{
					hotEmptyText.setVisibility(View.VISIBLE);
				}
			}else if (msg.obj.equals("102")){
				// 请求失败时读取本地缓存
				try {
					// Falls back to the last cached response; if reading fails, hotResults keeps
					// whatever it held before.
					String json = FileUtil.readHotSearch();
					HotSearch cachedHotSearch = JsonParser.parse(json, HotSearch.class);
					if (cachedHotSearch != null) {
						hotResults = cachedHotSearch.getResult();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The empty text appears only when neither the cache nor earlier data gave any
				// rows.
				if (hotResults != null && hotResults.size()>0) {
					refreshHotList();
				}else{
					hotEmptyText.setVisibility(View.VISIBLE);
				}
			}
		}

	};
	
	
	private void loadHotSearch(final int hotType, final String city) {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Obtained from the shared message pool rather than newly allocated.
				Message msg = Message.obtain();
				Map<String, Object> params = new HashMap<String, Object>();
				// The request always sends hotType "1" and the city from AppConfig.currentCity.
				params.put("hotType", "1");
				params.put("city", AppConfig.currentCity);
				try {
					ApiService apiService = new ApiService();
					hotSearch = apiService.getHotSearch(SearchActivity.this, params);
					// The response's own type string becomes the message code, e.g. "100" leads
					// the handler into the success branch.
					msg.obj = hotSearch.getType();
				} catch (Exception e) {
					// Any exception, including a null response, is turned into "102" so the
					// handler uses the file cache.
					msg.obj = "102";
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		};
		// The network call runs off the main thread, and only the handler touches views
		// afterwards.
		new Thread(runnable).start();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {  
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			// Touching the search layout closes the keyboard of whichever view has focus; the
			// touch counts as handled only when a keyboard was actually hidden.
			return imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
		} catch (Exception e) {  
			e.printStackTrace();  
			// Any exception during the lookup is logged, and the touch is reported as not
			// consumed.
			return false;  
		}  
	}

}
