/*
 * Lists the stores of one shop group near the user, fetched 15 per page and ordered by
 * straight-line distance. onCreate reuses or creates the application-wide map manager, starts the
 * location helper, reads the group id, wires the views and asks for the first page. loadStores
 * takes the application's last known location and hands off to requestStores, whose worker thread
 * writes the response into the shared result field and posts a message. messageHandler then either
 * replaces the list or appends to it, and advances pageIndex while more stores remain. Each row
 * opens the driving search screen or the dialer.
 */
package com.ralrolio.lcgj.ui.brandDetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.location.LocationHelper;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.ApiClient;
import com.ralrolio.lcgj.net.bean.AdaptStorl;
import com.ralrolio.lcgj.net.bean.AdaptStorl.Contents;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.nonAir.shop.toLoadMore.RefreshableListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppliesStoreActivity extends BaseActivity{

	private ZYHApplication app;
	private BMapManager mapManager = null;
	
	private RefreshableListView listView;
	private StoreAdapter adapter = new StoreAdapter(this);
	private LinearLayout emptyView;
	private ImageButton backButton;
	private Button retryButton;
	
	// 用户当前位置
	private double longitude;
	private double latitude;
	/**
	 * User position in integer microdegrees, the unit GeoPoint takes. computeDistances measures
	 * every store against it, so loadStores must set it before any response is handled.
	 */
	private GeoPoint userGeoPoint;
	
	private List<Contents> contents;
	private LoadingDialog loadingDialog;
	/**
	 * Last response. The worker thread in requestStores writes it and messageHandler reads it once
	 * the message arrives; each later successful request overwrites it.
	 */
	private AdaptStorl result;
	// 当前页码
	private int pageIndex = 0;
	private String shopGroupId;
	
	private LocationHelper helper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.app = ZYHApplication.getInstance();
		// Only the first screen to get here creates and initializes the shared BMapManager on
		// ZYHApplication; later ones reuse the existing one.
		if (ZYHApplication.mapManager == null) {
			mapManager = ZYHApplication.mapManager = new BMapManager(this);
			ZYHApplication.mapManager.init("YOUR_BAIDU_MAP_KEY",
					new ZYHApplication.MapInitListener());
		}else {
			mapManager = ZYHApplication.mapManager;
		}
		setContentView(R.layout.activity_applies_store);
		initHelper();
		// Read before loadStores(1) because requestStores filters the search by this id.
		shopGroupId = getIntent().getStringExtra("shopGroupId");
		initViews();
		loadStores(1);
	}
	
	private void initHelper() {
		this.helper = new LocationHelper(this);
		this.helper.start();
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		helper.pause();
	}
	
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
		helper.resume();
	}
	
	private int pendingIndex = 0;
	private BDLocation currentLocation = null;

	/*************页面初始化操作****************/
	private void initViews(){
		backButton = (ImageButton) this.findViewById(R.id.ib_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				exit();
			}
		});
		listView = (RefreshableListView) this.findViewById(R.id.lv_applies_store);
		listView.setAdapter(adapter);
		listView.setCanLoadMore(true);
		listView.setCanreFresh(true);
		// Scrolling to the end asks for the next page with type 2, which appends rather than
		// replaces and shows no loading dialog.
		listView.setOnLoadMoreListener(new RefreshableListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadStores(2);
			}
		});
		emptyView = (LinearLayout) findViewById(R.id.nonair_invisible_retry);
		retryButton = (Button) findViewById(R.id.nonair_retry);
		// Retry repeats a first-page load, which shows the dialog and, on success, swaps the empty
		// view back for the list.
		retryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadStores(1);
			}
		});
	}
	
	/**
	 * loadingType 1 is a first load that replaces the list, and 2 appends the next page. Without a
	 * known location nothing is requested and the retry view is shown instead.
	 */
	private void loadStores(final int loadingType) {
		currentLocation = ((ZYHApplication) getApplication()).getLocation();
		if(currentLocation == null){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			this.latitude = currentLocation.getLatitude();
			this.longitude = currentLocation.getLongitude();
			// Degrees are scaled to microdegrees and truncated, so a latitude of 31.2304 becomes
			// 31230400.
			this.userGeoPoint = new GeoPoint((int)(currentLocation.getLatitude() * 1e6),(int)(currentLocation.getLongitude() * 1e6));
			requestStores(ApiClient.baiduTableId, "15", pageIndex+"",shopGroupId, loadingType);
		}
	}
	
	/**
	 * Shows a blocking dialog only for first loads, then runs the request on a new thread so the
	 * network call stays off the main thread. The UI is touched only through messageHandler.
	 */
	private void requestStores(final String geotable_id, final String page_size, final String page_index, final String shopGroupId, final int loadingType) {
		
		if(loadingType == 1){
			loadingDialog = new LoadingDialog(this, "正在提交...");
			loadingDialog.setOnKeyListener(new BackKeyListener());
			loadingDialog.show();
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				Bundle bundle = new Bundle();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("geotable_id", geotable_id);
				// The location parameter is longitude first, then latitude.
				params.put("location", (longitude + "," + latitude));
				// Restricts matches by shop_group_id and by shop_status.
				params.put("filter", "shop_group_id:" + shopGroupId + "," + shopGroupId + "%7cshop_status:2,2");
				params.put("sortby", "distance:1");// 升序，由近而远
				params.put("region", AppConfig.currentCity);
				params.put("page_size", page_size);
				params.put("page_index", page_index);
				// The message code mirrors loadingType. Any other value leaves what at 0, which no
				// case in the handler matches.
				switch (loadingType) {
					case 1:
						msg.what = LOAD_FIRST;
						break;
					case 2:
						msg.what = LOAD_MORE;
						break;
				}
				try {
					// NET is 1 only when fetchStores returns without throwing. On an exception
					// result is not reassigned, and the handler checks NET before looking at it.
					result = ApiClient.fetchStores(AppliesStoreActivity.this,params);
					bundle.putInt("NET", 1);
				} catch (Exception e) {
					bundle.putInt("NET", -1);
					e.printStackTrace();
				}
				msg.setData(bundle);
				messageHandler.sendMessage(msg);
			}

		};
		new Thread(runnable).start();
	}
	
	private final int LOAD_FIRST = 1;
	private final int LOAD_MORE = 2;
	
	/**
	 * Runs on the main thread: it dismisses any dialog, then handles the response by message code.
	 * A response counts as good only when NET is 1, result is present and its status is "0".
	 */
	private Handler messageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();
			dismissLoading();
			int net = data.getInt("NET");

			switch (msg.what)
			{
				case LOAD_FIRST:
					if (net == 1 && result != null && result.getStatus().equals("0")) {
						// For a first page, more exists when total exceeds this page's size. Total
						// 40 with 15 rows enables load-more and moves pageIndex from 0 to 1; total
						// 12 with 12 rows disables it.
						int total = Integer.valueOf(result.getTotal());
						int nowstep = result.getContents().size();
						if (total > nowstep) {
							listView.setCanLoadMore(true);
							pageIndex ++;
						}else{
							listView.setCanLoadMore(false);
						}
						contents = result.getContents();
						computeDistances(contents);
						// A failed first load hides the list, so a later success must show it
						// again and hide the retry view.
						if (listView.getVisibility() == View.GONE) {
							emptyView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						// setItems sorts the page by distance before the adapter is reattached.
						adapter.setItems(contents);
						listView.setAdapter(adapter);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					break;
				case LOAD_MORE:
					if (net == 1 && result != null && result.getStatus().equals("0")) {
						contents = result.getContents();
						computeDistances(contents);
						// The adapter's notifyDataSetChanged sorts the appended rows together with
						// the existing ones, so the whole list stays in distance order.
						adapter.items.addAll(contents);
						adapter.notifyDataSetChanged();
						listView.loadFinished();
						int total = Integer.valueOf(result.getTotal());
						// Here the full count shown is compared. With total 40, two pages give 30
						// rows, so pageIndex advances; a third page of 10 reaches 40 and load-more
						// is switched off.
						int nowstep = listView.getAdapter().getCount();
						if (total > nowstep) {
							if (!listView.getCanLoadMore()) {
								listView.setCanLoadMore(true);
							}
							pageIndex ++;
						}else{
							listView.setCanLoadMore(false);
						}
					} else {
						// A failed append leaves the existing rows and pageIndex unchanged.
						listView.loadFailed();
					}
					break;
			}

			
		}
	};

	/*-----------------内部类-----------------*/
	private class StoreAdapter extends BaseAdapter {

		public List<Contents> items = new ArrayList<Contents>();
		private Context context;
		
		public StoreAdapter(Context _context) {
			this.context = _context;
		}
		
		@Override
		public void notifyDataSetChanged() {
			DistanceComparator comparator = new DistanceComparator();
			Collections.sort(items, comparator);
			super.notifyDataSetChanged();
		}
		
		/**
		 * Sorts the given list in place and keeps that list itself as the row source.
		 */
		public void setItems(List<Contents> list){
			DistanceComparator comparator = new DistanceComparator();
			Collections.sort(list, comparator);
			this.items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, so every listener and icon below is
			// reassigned on each bind to match the current store.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.store_item, null);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_left);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_store_name);
				holder.distanceView = (TextView) convertView.findViewById(R.id.tv_store_dis);
				holder.addressView = (TextView) convertView.findViewById(R.id.tv_store_address);
				holder.telButton = (ImageButton) convertView.findViewById(R.id.ib_store_tel);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(items.get(position).getTitle());
			holder.distanceView.setText(items.get(position).getDistance());
			holder.addressView.setText(items.get(position).getAddress());	
			final Contents contents = items.get(position);
			//左边布局的点击动作
			holder.layout.setOnClickListener(new ClickThrottleListener(){
	
				@Override
				public void onThrottledClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(AppliesStoreActivity.this, DrivingSearchActivity.class);
					// The store's coordinates are passed on as doubles: index 1 of the location is
					// latitude and index 0 is longitude.
					intent.putExtra("lat", Double.parseDouble(contents.getLocation()[1]));
					intent.putExtra("lon", Double.parseDouble(contents.getLocation()[0]));
					intent.putExtra("title", contents.getTitle());
					intent.putExtra("address", contents.getAddress());
					startActivity(intent);		
				}
			});
			ClickThrottleListener right_listener = new ClickThrottleListener(){
	
				@Override
				public void onThrottledClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(AppliesStoreActivity.this, DrivingSearchActivity.class);
					intent.putExtra("lat", Double.parseDouble(contents.getLocation()[1]));
					intent.putExtra("lon", Double.parseDouble(contents.getLocation()[0]));
					intent.putExtra("title", contents.getTitle());
					intent.putExtra("address", contents.getAddress());
					startActivity(intent);		
				}
			};
			
			final String telNum = items.get(position).getTel();
			
			// A missing number shows the disabled phone icon, and the click listener below then
			// does nothing.
			if (telNum == null) {
				holder.telButton.setImageResource(R.drawable.brand_detail_tel_disable);
				holder.telButton.setBackgroundResource(R.drawable.store_item_right_bg_up);
			} else {
				holder.telButton.setImageResource(R.drawable.brand_detail_tel);
				holder.telButton.setBackgroundResource(R.drawable.store_item_right_bg);
			}
			holder.telButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (telNum != null) {
						MobclickAgent.onEvent(
								AppliesStoreActivity.this,
								"fh026");
						// Spaces and vertical bars both separate numbers, and only the first is
						// dialed: "12345678|87654321" becomes "12345678".
						String telNumber = telNum.replaceAll(" ", ",").replaceAll("\\|", ",");
						String[] tel = new String(telNumber).split(",");
						telNumber = tel.length>0?tel[0]:telNumber;
						// ACTION_DIAL opens the dialer with the number filled in; the user still
						// places the call.
						Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
								+ telNumber));
						context.startActivity(phone);					}
				}
			});
			return convertView;
		}
		
		private class ViewHolder {
			LinearLayout layout;
			TextView nameView;
			TextView distanceView;
			TextView addressView;
			ImageButton telButton;
		}
	}
	
	
	
	/**
	 * Orders stores by the numeric distance that computeDistances stored, ascending, so the
	 * nearest comes first.
	 */
	class DistanceComparator implements Comparator{
		
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareByDistance((Contents) arg0,(Contents) arg1);
		}
		
		public int compareByDistance(Contents object1, Contents object2) {
			return Double.compare(object1.getDistances(), object2.getDistances());
		}
		
	}

	
	/**
	 * 计算距离(直线的距离，不是路线的距离)
	 */
	private void computeDistances(List<Contents> contents){
		// Each store gets a formatted distance string for display and the raw value for sorting,
		// so this must run before setItems or notifyDataSetChanged.
		for (int i = 0; i < contents.size(); i++) {
			Contents content = contents.get(i);
			// 获取附近点坐标
			double lat = Double.parseDouble(contents.get(i).getLocation()[1]);
			double lon = Double.parseDouble(contents.get(i).getLocation()[0]);

			// 定义地理坐标点类，存储经纬度
			GeoPoint geoPoint2 = new GeoPoint((int)(lat *1e6), (int)(lon*1e6));
			// 计算搜索结果中的点与当前位置之间的距离
			double dis = DistanceUtil.getDistance(userGeoPoint, geoPoint2);
			String distance = StringUtils.formatDistance(dis);
			content.setDistance(distance);
			content.setDistances(dis);
		}
	}

	private void dismissLoading() {
		try {
			// Dismisses only a dialog that is still showing on an activity that is not finishing.
			// Any exception during dismissal is printed and ignored. For appends no dialog is
			// showing, so nothing happens.
			if (loadingDialog != null && loadingDialog.isShowing() && this != null && !this.isFinishing()) {
				loadingDialog.dismiss();
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
