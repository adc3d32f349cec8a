/*
 * A city picker screen that returns the chosen city's name, code and coordinates to its caller.
 * Row 0 of cityList is the located city: it is taken from the application's cached location, or
 * filled in later by onLocationChanged after startLocating runs. A background task then appends
 * fixed cities and all cities, and only after that creates the list adapter and shows the letter
 * sidebar. Typing in the search box swaps the main list for a second list of matches from
 * allCities. Picking a city, pressing back or cancelling the loading dialog all end in
 * returnResult, which sets RESULT_OK.
 */
package com.ralrolio.lcgj.ui.nonAir;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.location.LocationHelper;
import com.ralrolio.lcgj.location.LocationListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.pickview.data.CityCodeMap;
import com.ralrolio.lcgj.ui.rights.tools.MyLetterListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市界面
 */
public class LocationCityActivity extends BaseActivity implements OnClickListener,LocationListener {

	private LinearLayout titleLayout;
	private TextView titleView;
	private TextView dialogText;
	private ListView cityListView;
	private ListView searchResultListView;
	private TextView emptyView;
	private ImageButton backButton;
	private ImageView clearButton;
	private EditText searchEdit;
	private MyLetterListView letterListView;
	private LoadingDialog loadingDialog;

	private static List<CityInfo> allCities;//全部城市列表，供搜索使用
	private List<CityInfo> cityList;//正常列表的数据（定位城市及其后加载的城市）
	private List<CityInfo> fixedCities;//排在全部城市前面的城市列表
	private CityAdapter cityAdapter;//正常列表的适配器
	private CityFilterAdapter filterAdapter;//搜索列表的适配器
	private FrameLayout listContainer;
	
	private LocationHelper locationService;
	private CityInfo selectedCity = null;
	private BDLocation location = null;
	private String cityName = null;
	private String cityCode = null;
	private String longitudeText;
	private String latitudeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the search box is on
		// screen.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_location_city);
		// A cached location with a city code is named through CityCodeMap by code, falling back to
		// the location's own city name. Without a code, or without any location, a fresh fix is
		// requested and row 0 shows a placeholder until onLocationChanged.
		location = ((ZYHApplication)this.getApplication()).getLocation();
		if(null != location ) {
			cityCode = location.getCityCode();
			longitudeText = location.getLongitude() +"";
			latitudeText = location.getLatitude() +"";
			if(null != cityCode) {
				cityName = (String) CityCodeMap.getCityNameMap(this).get(cityCode);
				if(cityName == null){
					cityName = location.getCity();
				}
			}
			else if(null == cityCode) {
				startLocating();
			}
		}
		else {
			startLocating();
		}
		// Order matters: initCityList must create cityList before loadCities appends to it in the
		// background, and initViews must find cityListView before onPostExecute sets its adapter.
		initViews();
		initCityList();// 初始化城市列表

		loadCities();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// locationService exists only if startLocating ran, so pausing and resuming follow the
		// activity only in that case.
		if(null != locationService) {
			locationService.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
		// 定位有关 
		if(null != locationService) {
			locationService.resume();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}
	
	/**
	 * 初始化城市列表
	 */
	private void initCityList() {
		cityList = new ArrayList<CityInfo>();
		// The placeholder row has an empty code and empty coordinates, and the click listener
		// ignores it by its name.
		if(cityName == null) {
			selectedCity = new CityInfo();
			selectedCity.setName("正在定位城市…");
			selectedCity.setCode("");
			selectedCity.setPinyin("定位");
			selectedCity.setLongitude("");
			selectedCity.setLatitude("");
		}
		else {
			selectedCity = new CityInfo();
			selectedCity.setName(cityName);
			selectedCity.setCode(cityCode);
			selectedCity.setPinyin("定位");
			selectedCity.setLongitude(longitudeText);
			selectedCity.setLatitude(latitudeText);
		}
		// The located city is always index 0; onLocationChanged and LetterListViewListener both
		// rely on that position.
		cityList.add(selectedCity);
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_left);
		backButton.setOnClickListener(this);
		clearButton = (ImageView) findViewById(R.id.iv_delete);
		clearButton.setOnClickListener(this);

		searchEdit = (EditText) findViewById(R.id.filter_edit);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button shows only while there is text. Every change, including
				// clearing to empty, reruns filterCities.
				if (s.toString().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
				filterCities(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		listContainer = (FrameLayout) findViewById(R.id.fl_listview);
		cityListView = (ListView) findViewById(R.id.lv_location);
		cityListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectedCity = (CityInfo) cityAdapter.getItem(position);
						// Rows showing either placeholder text are ignored, so no result is
						// returned until a real city is known.
						if(selectedCity.getName().equals("正在定位城市…") || selectedCity.getName().equals("无法获得当前城市,请选择城市"))
							return;
						MobclickAgent.onEvent(LocationCityActivity.this, "fh006"); 
						selectCity(selectedCity);
					}
				});
		
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		titleView = (TextView) findViewById(R.id.title);
		dialogText = (TextView) findViewById(R.id.tv_dialog);
		letterListView = (MyLetterListView) findViewById(R.id.sidrbar);
		searchResultListView = (ListView) findViewById(R.id.lv_select_location);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		searchResultListView.setEmptyView(emptyView);
		searchResultListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(LocationCityActivity.this, "fh007");
				// A new filterAdapter is built on each filter, so the position indexes the current
				// search results.
				selectedCity = (CityInfo) filterAdapter.getItem(position);
				selectCity(selectedCity);
			}
		});
		
		//A,B,C,D,E,...,Z列表序列监听
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());

	}
	/**
	 * 定位结果回调
	 */
	@Override
	public void onLocationChanged(BDLocation bdLocation) {
		// 定位得到的城市放置位置列表最前面
		if (bdLocation != null) {
			cityCode = bdLocation.getCityCode();
			longitudeText = bdLocation.getLongitude() +"";
			latitudeText = bdLocation.getLatitude() +"";
			if(null != cityCode) {
				cityName = (String) CityCodeMap.getCityNameMap(this).get(bdLocation.getCityCode());
				if(cityName == null){
					cityName = bdLocation.getCity();
				}
			}
			else {
				// With no city code, row 0 shows the fallback text, which the click listener also
				// refuses.
				cityName = "无法获得当前城市,请选择城市";
			}
			selectedCity.setCode(bdLocation.getCityCode());
		}
		else {
			cityName = "无法获得当前城市,请选择城市";
		}
		// Once the adapter exists, its row 0 is updated in place and updateList redraws it. Before
		// that, selectedCity is still the same object that initCityList put at index 0.
		if (cityAdapter != null) {
			selectedCity = (CityInfo) cityAdapter.getItem(0);
		}
		selectedCity.setName(cityName);
		// Row 0 carries the located coordinates back with the city.
		selectedCity.setLongitude(longitudeText);
		selectedCity.setLatitude(latitudeText);
		if(cityAdapter != null) {
			cityAdapter.updateList(cityList);
		}
	}

	/**
	 * 读取城市列表
	 * 
	 */
	private void loadCities() {
		/************* 异步任务 ， 读入城市列表 *******************/
		new AsyncTask<Void, Object, Void>() {
			@Override
			protected void onPreExecute() {
				// Cancelling the dialog returns a null name and code, but returnResult still
				// attaches selectedCity's coordinates.
				loadingDialog = new LoadingDialog(LocationCityActivity.this,
						null);
				loadingDialog.setOnKeyListener(new BackKeyListener());
				loadingDialog
				.setCancelListener(new LoadingDialog.CancelListener() {

					@Override
					public void onCancel() {
						returnResult(null, null);
					}
				});
				loadingDialog.show();
			}

			/**
			 * 读入城市数据并追加到cityList
			 */
			@Override
			protected Void doInBackground(Void... params) {
				// allCities is static, so the full list is read once per process and reused by
				// later instances and by filterCities. fixedCities is read per instance.
				if(fixedCities == null) {
					fixedCities = CityCodeMap.getFixedCities(LocationCityActivity.this);
				}
				if(allCities == null) {
					allCities = CityCodeMap.getAllCities(LocationCityActivity.this);  
				}
				// Final order is located row, then fixed cities, then all cities. For example,
				// with 3 fixed cities, the first entry of allCities lands at position 4.
				cityList.addAll(fixedCities);
				cityList.addAll(allCities);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Dismisses only while the dialog is still showing and the activity is not
				// finishing, since the cancel path may already have ended it.
				if (loadingDialog != null
						&& loadingDialog.isShowing()
						&& LocationCityActivity.this != null
						&& !LocationCityActivity.this.isFinishing()) {
					loadingDialog.dismiss();
				}
				// The adapter is created once, after the list is complete. The sidebar is shown
				// only then because its listener reads cityAdapter.letterIndexMap.
				if (cityAdapter == null) {
					cityAdapter = new CityAdapter(LocationCityActivity.this,
							cityList);
					cityListView.setAdapter(cityAdapter);
					letterListView.setVisibility(View.VISIBLE);
				}
			};
		}.execute();
	}

	/**
	 * 过滤城市列表
	 * 
	 * @param filterStr
	 */
	private void filterCities(String filterStr) {
		List<CityInfo> filterDateList = new ArrayList<CityInfo>();
		// An empty filter restores the full cityList and brings the main container back in place
		// of the search list.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = cityList;
			cityAdapter.updateList(filterDateList);
			listContainer.setVisibility(View.VISIBLE);
			searchResultListView.setVisibility(View.GONE);
		} else {
			filterDateList.clear();
			// Only allCities is searched. A city matches when its name starts with the input, its
			// full pinyin starts with it ignoring case, or its short pinyin starts with the
			// upper-cased input (the stored short pinyin is not upper-cased). The equals checks
			// are already covered by startsWith.
			for (CityInfo city : allCities) {
				String pinyin = city.getPinyin();// 城市全拼
				String name = city.getName();// 城市
				String jpy = city.getShortPinyin();// 简拼
				if (name.startsWith(filterStr) 
						|| name.equals(filterStr)
						|| jpy.startsWith(filterStr.toUpperCase())
						|| jpy.equals(filterStr.toUpperCase())
						|| pinyin.toUpperCase().equals(filterStr.toUpperCase())
						|| pinyin.toUpperCase().startsWith(filterStr.toUpperCase())) {
					filterDateList.add(city);
				}
			}
			listContainer.setVisibility(View.GONE);
			searchResultListView.setVisibility(View.VISIBLE);
			filterAdapter = new CityFilterAdapter(this, filterDateList);
			searchResultListView.setAdapter(filterAdapter);
			filterAdapter.updateList(filterDateList);
		}
	}

	/**
	 * 定位服务
	 */
	private void startLocating()
	{
		
		// The activity registers itself as listener, so fixes arrive in onLocationChanged.
		locationService = new LocationHelper(this);
		locationService.setListener((LocationListener)this);
		locationService.start();
	}

	/**
	 * 选择城市后返回结果
	 * 
	 * @param selectCity
	 */
	private void selectCity(CityInfo selectCity) {
		returnResult(selectCity.getName(),selectCity.getCode() );
	}
	
	/**
	 * 返回选择的城市名称、代码及当前选中项的经纬度
	 * @param selectCityName
	 * @param selectCityCode
	 */
	private void returnResult(String selectCityName,String selectCityCode) {
		Intent intent = new Intent();
		intent.putExtra("locationCityName", selectCityName);
		intent.putExtra("locationCityCode", selectCityCode);
		// Coordinates always come from selectedCity, whatever name and code are passed. A back
		// press or cancel therefore carries the located row's coordinates with a null name and
		// code.
		intent.putExtra("longitude", selectedCity.getLongitude());
		intent.putExtra("latitude", selectedCity.getLatitude());
		this.setResult(Activity.RESULT_OK, intent);
		exit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_left:
			returnResult(null, null);
			break;
		case R.id.iv_delete:
			// Setting empty text fires onTextChanged, which calls filterCities with an empty
			// string and restores the main list.
			searchEdit.setText("");
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 右侧列表，按首字母，选择城市下拉列表
	 */
	private class LetterListViewListener implements
			MyLetterListView.OnLetterChangedListener {
		@Override
		public void onLetterChanged(String s) {

			// letterIndexMap gives the first adapter position for a letter. A letter mapped to
			// position 1 scrolls to 0 instead, so the located city at index 0 stays visible above
			// it.
			if (cityAdapter.letterIndexMap.get(s) != null) {
				int position = cityAdapter.letterIndexMap.get(s);
				if (position == 1) {
					cityListView.setSelection(0);// 定位城市就在第一位cityList的 0 位置 
				} else {
					cityListView.setSelection(position);
				}
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back returns a null name and code as RESULT_OK instead of a cancelled result.
		case KeyEvent.KEYCODE_BACK: {
			returnResult(null,null);
			break;
		}
		default:
			break;
		}
		return false;
	}

}
