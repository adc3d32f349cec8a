/*
 * Shows a paged list of stores matching the keyword from the launching intent, for the city held
 * in AppConfig. Each page is fetched on a new background thread through ApiService; the result
 * goes into the shared storeList field and a Message is posted whose what is the load type and
 * whose NET extra is 1 or -1. The handler runs on the main thread, reads storeList and updates the
 * list and layouts. startLoading shows a dialog and asks for the first page, and the list's
 * load-more callback asks for later pages using the running start offset.
 */
package com.ralrolio.lcgj.ui.nonAir.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.util.BitmapUtil;
import com.ralrolio.lcgj.util.StatisticsHelper;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.StoreList;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.ImageUtils;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.nonAir.shop.toLoadMore.RefreshableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地点列表activity
 * 
 */
public class ReltActivity extends BaseActivity implements View.OnClickListener {

	private RefreshableListView listView;
	private Button retryButton;
	private Button homeButton;
	private LinearLayout emptyLayout;
	private LinearLayout resultLayout;
	private Intent intent;
	private String keyword;
	/**
	 * Static, so it is shared by every instance and outlives the activity; each onCreate puts the
	 * rounded-corner image back under the "image_photo" key.
	 */
	public static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	private LoadingDialog loadingDialog;

	/**
	 * These load types double as Message.what codes, so the handler can tell a first page from an
	 * appended one.
	 */
	private final int LOADING_FIRST = 1;
	private final int LOADING_MORE = 2;
	private final int PAGE_SIZE = 15;
	// 起始位置
	private int start = 0;
	private StoreAdapter resultAdapter = new StoreAdapter(
			this);
	/**
	 * Row cap checked with >, so with 15-row pages 20 pages give 300 rows and still allow one
	 * more; the 21st page makes 315 and turns load-more off.
	 */
	private int maxCount = 300;
	private String city;
	/**
	 * Written by the background thread in loadStores and read by the handler; each request
	 * overwrites it with its own response.
	 */
	private StoreList storeList;

	private ApiService storeService = null;
	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commity_relt);
		storeService = new ApiService();
		intent = getIntent();
		keyword = intent.getStringExtra("keyword");
		flag=intent.getStringExtra("flag");
		city = AppConfig.currentCity;
		initViews();
		// Without a keyword no request is sent and the list stays as the layout left it.
		if (keyword != null) {
			startLoading();
		}
		Bitmap bitmap = BitmapUtil.decodeResource(getResources(),
				R.drawable.iamge_1_03);
		Bitmap image = ImageUtils.toRoundCorner(
				bitmap, 10.0f);
		imageCache.put("image_photo", image);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatisticsHelper.onPageStart(this,flag,StatisticsHelper.PAGE_STORE);
		ActivityTracker.onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatisticsHelper.onPageEnd(this,flag,StatisticsHelper.PAGE_STORE);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		if (resultAdapter != null) {
			ImageLoader imageLoader = resultAdapter.getImageLoader();
			if (imageLoader != null) {
				imageLoader.release();
			}
		}
		super.onDestroy();
	}


	/**
	 * 初始化view
	 * */
	private void initViews() {
		listView = (RefreshableListView) this
				.findViewById(R.id.list_relt);
		emptyLayout = (LinearLayout) this
				.findViewById(R.id.nonair_invisible_retry);
		resultLayout = (LinearLayout) this.findViewById(R.id.reltResult);
		retryButton = (Button) this.findViewById(R.id.nonair_retry);
		homeButton = (Button) this.findViewById(R.id.card_home_hui);
		homeButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);
		listView.setAdapter(resultAdapter);
		listView.setCanLoadMore(true);
		// Uses the current start, which the handler advances after each full page.
		listView.setOnLoadMoreListener(new RefreshableListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadStores(city, keyword, start,LOADING_MORE);

			}
		});
	}




    
	/**
	 * Sends fixed sort and filter values plus city, keyword, offset and PAGE_SIZE as the step; any
	 * exception from the call becomes NET -1 instead of escaping the thread.
	 */
	private void loadStores(final String city, final String keyword,final int start, final int loadingType) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				Bundle bundle = new Bundle();

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("city", city);
				params.put("type", "");
				params.put("typeLevel", 1);
				params.put("orderAttr", 1);
				params.put("order", "desc");
				params.put("promotionType", "");
				params.put("keyword", keyword);
				params.put("start", start);
				params.put("step", PAGE_SIZE);

				// Any other loadingType leaves what at 0, which the handler's default case ignores
				// apart from dismissing the dialog.
				switch (loadingType) {
				case LOADING_FIRST:
					msg.what = LOADING_FIRST;
					break;
				case LOADING_MORE:
					msg.what = LOADING_MORE;
					break;
				}

				try {
					storeList = storeService.getStoreList(
							ReltActivity.this, params);
					bundle.putInt("NET", 1);
				} catch (Exception e) {
					bundle.putInt("NET", -1);
					e.printStackTrace();
				}
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			int net = msg.getData().getInt("NET");
			switch (msg.what) {

			/** 第一页结果 **/
			case LOADING_FIRST:

				if (net == 1 && storeList != null) {
					List<StoreList.StoreResult> results = new ArrayList<StoreList.StoreResult>();
					results = storeList.getResult();
					// A full page means more rows may exist: 15 results set start to 15 for the
					// next request; fewer than 15 stop paging.
					if (storeList.getResult().size() >= PAGE_SIZE) {
						listView.setCanLoadMore(true);
						start = storeList.getResult().size();
					} else {
						listView.setCanLoadMore(false);
					}
					if (listView.getVisibility() == View.INVISIBLE) {
						emptyLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
					resultAdapter.setResults(results);
					listView.setAdapter(resultAdapter);
					// With rows present and resultLayout not yet visible, the list is shown; in
					// every other case resultLayout is shown and the list hidden.
					if (results.size() > 0 && resultLayout.getVisibility()!=View.VISIBLE) {
						resultLayout.setVisibility(View.INVISIBLE);
						listView.setVisibility(View.VISIBLE);
					}else{
						resultLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.INVISIBLE);
					}
				} else {
					// A failed call or null response shows the retry layout in place of the list.
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
				}
				break;

			/** 加载更多 **/
			case LOADING_MORE:
				if (net == 1 && storeList != null) {
					List<StoreList.StoreResult> results = new ArrayList<StoreList.StoreResult>();
					results = storeList.getResult();
					if (storeList.getResult().size() < PAGE_SIZE) {
						listView.setCanLoadMore(false);
					} else {
						if(!listView.getCanLoadMore()){
							listView.setCanLoadMore(true);
						}
						// The offset grows by the rows received, e.g. 15 from the first page plus
						// a full page of 15 gives 30.
						start += storeList.getResult().size();
					}
					resultAdapter.results.addAll(results);
					if (resultAdapter.results.size() > maxCount) {
						listView.setCanLoadMore(false);
					} 
					resultAdapter.notifyDataSetChanged();
					listView
							.loadFinished();
				} else {
					// start is left unchanged, so the footer's retry asks for the same page again.
					listView.loadFailed();
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nonair_retry:
			if (keyword != null) {
				// Stays unclickable until dismissLoading re-enables it, which keeps repeated taps
				// from starting parallel requests.
				retryButton.setClickable(false);
				startLoading();
			}
			break;
		case R.id.card_home_hui:
			this.exit();
			break;
		default:
			break;
		}

	}

	private void startLoading() {
		loadingDialog = new LoadingDialog(this, "");
		loadingDialog.setOnKeyListener(new BackKeyListener());
		loadingDialog.show();
		// Passes the current start, which is 0 until a full first page has arrived.
		loadStores(city, keyword, start,LOADING_FIRST);

	}

	private void dismissLoading() {
		try {
			// The dialog is dismissed only if showing and the activity is not finishing; the retry
			// button is re-enabled only on this path.
			if (loadingDialog != null && loadingDialog.isShowing()
					&& this != null && !this.isFinishing()) {
				loadingDialog.dismiss();
				retryButton.setClickable(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
