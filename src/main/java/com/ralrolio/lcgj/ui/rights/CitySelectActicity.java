/*
 * Lets the user pick a domestic or overseas city or airport and returns its name and code as the
 * activity result. initViews wires the views and listeners. loadCityData then fills four static
 * lists on a background thread, each only if still null, and on completion shows the domestic list
 * through domesticAdapter. A radio group switches the main list between the domestic and overseas
 * CityAdapter held in currentAdapter, and the letter bar jumps within it. Typing in the filter box
 * swaps the indexed list for a separate airport ListView that shows matches from the checked tab's
 * airport list; clearing the text swaps back, and any row tap ends in returnCity.
 */
package com.ralrolio.lcgj.ui.rights;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.pickview.data.CityCodeMap;
import com.ralrolio.lcgj.ui.rights.adapter.AirportAdapter;
import com.ralrolio.lcgj.ui.rights.adapter.CityAdapter;
import com.ralrolio.lcgj.ui.rights.tools.MyLetterListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表
 *
 */
public class CitySelectActicity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Static caches shared by every instance of this screen. Once loaded they are kept and not
     * fetched again.
     */
    private static List<City> domesticAirports;// 国内机场

    private static List<City> overseasAirports;// 国外机场

    private RadioButton domesticRadio;

    private RadioButton overseasRadio;// rb_overseas

    /**
     * The full city lists also receive the airports appended during the first load, so the indexed
     * list includes airports too.
     */
    private static List<City> allDomesticCities;// 国内城市

    private static List<City> allOverseasCities;// 国外城市

	/**
	 * Built the first time the user switches to the overseas tab, unlike the domestic adapter,
	 * which is built when loading ends.
	 */
	private CityAdapter overseasAdapter;// 国外城市适配器

	private City selectedCity;


    private CityAdapter domesticAdapter;// 国内城市适配器

    /**
     * Whichever of the two CityAdapters is on countryList. The empty-filter case and the letter
     * bar act on it.
     */
    private CityAdapter currentAdapter; // 当前使用adapter

    /**
     * Replaced by a new adapter on every filter keystroke. The airport click handler reads the one
     * for the checked tab.
     */
    private AirportAdapter domesticAirportAdapter;// 国内机场适配器


    private AirportAdapter overseasAirportAdapter;// 国外机场


    private EditText filterEdit;// 编辑框

    private ImageView clearButton;

    private ListView countryList;

    private TextView titleView;

    private RadioGroup tabGroup;

    private LinearLayout titleLayout;

    private ListView airportList;

    private FrameLayout cityContainer;

    private LoadingDialog loadingDialog;

    private ImageButton backButton;// 返回按钮

    private TextView emptyView;// 空内容时显示

    private MyLetterListView letterList;// 索引条

    private TextView dialogText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, even though the filter box can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_city_select);
		// initViews must run first, because the task's completion sets the adapter on countryList.
		initViews();
		loadCityData();
	}

    /*
     * 加载数据
     */
    private void loadCityData() {
        AsyncTask<Void, Void, Void> loadDataTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                loadingDialog = new LoadingDialog(CitySelectActicity.this, null);
                loadingDialog.setOnKeyListener(new BackKeyListener());
                loadingDialog.show();
            }

            protected Void loadData(Void... params) {
                if (allDomesticCities == null) {
                    allDomesticCities = CityCodeMap.getDomesticCities(CitySelectActicity.this);
                }
                if (domesticAirports == null) {
                    domesticAirports = CityCodeMap.getDomesticAirports(CitySelectActicity.this);
                    // The append sits inside the airports null check, so it happens only on the
                    // load that fetches the airports. The shared city list therefore gains no
                    // duplicate airports on later openings.
                    allDomesticCities.addAll(domesticAirports);
                }
                if (allOverseasCities == null) {
					allOverseasCities = CityCodeMap.getOverseasCities(CitySelectActicity.this);
				}
				if (overseasAirports == null) {
					overseasAirports = CityCodeMap.getOverseasAirports(CitySelectActicity.this);
					allOverseasCities.addAll(overseasAirports);
                }
                return null;
            }

            @Override
            protected Void doInBackground(Void... params) {
                return loadData(params);
            }

            protected void onDataLoaded(Void result) {
                // Guarded so a screen that was closed while data loaded does not try to dismiss
                // its dialog.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    if (CitySelectActicity.this != null && !CitySelectActicity.this.isFinishing()) {
                        loadingDialog.dismiss();
                    }
                }
                // Only the domestic tab is filled here; the overseas adapter waits for
                // onCheckedChanged.
                if (domesticAdapter == null) {
                    domesticAdapter = new CityAdapter(CitySelectActicity.this, allDomesticCities);
                }
                currentAdapter = domesticAdapter;
                countryList.setAdapter(currentAdapter);
            }

            @Override
            protected void onPostExecute(Void result) {
                onDataLoaded(result);
            }
        };
        loadDataTask.execute();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_left);
        backButton.setOnClickListener(this);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        filterEdit = (EditText) findViewById(R.id.filter_edit);
        clearButton.setOnClickListener(this);
        // The first of two watchers on the same box: this one only shows the clear icon while
        // there is text. The second, added below, does the filtering.
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cityContainer = (FrameLayout) findViewById(R.id.fl_listview);
        tabGroup = (RadioGroup) findViewById(R.id.rg_city_select);
        // The listener is attached before the domestic radio is checked, so setChecked below
        // already calls onCheckedChanged. At that point domesticAdapter is still null and the
        // filter text is empty, so nothing changes, but filterEdit must already be found for that
        // call.
        tabGroup.setOnCheckedChangeListener(this);
        domesticRadio = (RadioButton) findViewById(R.id.rb_domestic);
        overseasRadio = (RadioButton) findViewById(R.id.rb_overseas);
        domesticRadio.setChecked(true);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleView = (TextView) findViewById(R.id.title);
        letterList = (MyLetterListView) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        letterList.setTextView(dialogText);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        airportList = (ListView) findViewById(R.id.lv_select_airport);
        // When no airport matches, the list is replaced by the empty-text view.
        airportList.setEmptyView(emptyView);
        airportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The airport list holds whichever tab's filtered adapter was set last, so the
                // checked radio decides which adapter the position is read from.
                if(domesticRadio.isChecked()){
                    selectedCity = (City) domesticAirportAdapter.getItem(position);
                }else if(overseasRadio.isChecked()){
                    selectedCity = (City) overseasAirportAdapter.getItem(position);
                }

                returnCity(selectedCity);
            }
        });
        countryList = (ListView) findViewById(R.id.country_lvcountry);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedCity = (City) currentAdapter.getItem(position);
                returnCity(selectedCity);
            }
        });
        letterList.setOnTouchingLetterChangedListener(new MyLetterListView.OnLetterChangedListener() {

            @Override
            public void onLetterChanged(String s) {
                // 该字母首次出现的位置
                if(domesticRadio.isChecked()) {
                    // letterIndex maps a letter to the position of the first entry under it.
                    // Letters with no entry are skipped, so the list does not move.
                    if (domesticAdapter.letterIndex.get(s) != null) {
                        int position = currentAdapter.letterIndex.get(s);
                        countryList.setSelection(position);
                    }
                }else if(overseasRadio.isChecked()) {
					if (overseasAdapter.letterIndex.get(s) != null) {
						int position = currentAdapter.letterIndex.get(s);
						countryList.setSelection(position);
					}
                }
            }
        });
        filterEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(domesticRadio.isChecked()) {
                    // Runs on every change, including the empty text set by the clear button,
                    // which restores the full list.
                    filterDomestic(s.toString());
                }
                else if(overseasRadio.isChecked()) {
                    filterOverseas(s.toString());
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 返回获取到的城市
     *
     * @param city
     */
    private void returnCity(City city) {
        // The result carries "name" and "code" extras back to the caller with RESULT_OK.
        Intent intent = new Intent(CitySelectActicity.this, MileageCalculatorActicity.class);
        intent.putExtra("name", city.getName());
        intent.putExtra("code", city.getCode());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 根据输入框输入值查找国内匹配城市
     *
     * @param filterStr
     */
    private void filterDomestic(String filterStr) {
        List<City> filterDateList = new ArrayList<City>();

        // Empty text shows the full indexed list again and hides the airport list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = allDomesticCities;
            currentAdapter.updateList(filterDateList);
            cityContainer.setVisibility(View.VISIBLE);
            airportList.setVisibility(View.GONE);
        } else {
            filterDateList.clear();
            // Only the airport list is searched here, not the cities. A match is a prefix of the
            // name, a prefix of the jianpin compared upper-cased, or a case-insensitive prefix of
            // the pinyin. For example, typing "bj" becomes "BJ" and matches an entry whose jianpin
            // starts with "BJ".
            for (City city : domesticAirports) {
                String name = city.getName();
                String pinYin = city.getPinyin();
                String jpy = city.getJianpin();
                if (name.startsWith(filterStr) || name.equals(filterStr) || jpy.startsWith(filterStr.toUpperCase()) || jpy.equals(filterStr.toUpperCase())
							|| pinYin.toUpperCase().startsWith(filterStr.toUpperCase())
							|| pinYin.toUpperCase().equals(filterStr.toUpperCase())) {
                    filterDateList.add(city);
                }
            }
            cityContainer.setVisibility(View.GONE);
            airportList.setVisibility(View.VISIBLE);
            // A fresh adapter is built per keystroke and kept in the field, so the airport click
            // handler reads the same list that is shown.
            domesticAirportAdapter = new AirportAdapter(this, filterDateList);
            airportList.setAdapter(domesticAirportAdapter);
            domesticAirportAdapter.updateList(filterDateList);
        }
    }

    /**
     * 根据输入框输入值查找国外匹配城市
     *
     * @param filterStr
     */
    private void filterOverseas(String filterStr) {
        List<City> filterDateList = new ArrayList<City>();
        if (TextUtils.isEmpty(filterStr)) {
            // Works like filterDomestic but over the overseas city and airport lists.
            filterDateList = allOverseasCities;
            currentAdapter.updateList(filterDateList);
            cityContainer.setVisibility(View.VISIBLE);
            airportList.setVisibility(View.GONE);
        } else {
            filterDateList.clear();
            for (City city : overseasAirports) {
                String name = city.getName();
                String jpy = city.getJianpin();
                String pinYin = city.getPinyin();
                if (name.startsWith(filterStr) || name.equals(filterStr) || jpy.startsWith(filterStr.toUpperCase()) || jpy.equals(filterStr.toUpperCase())
                        || pinYin.toUpperCase().startsWith(filterStr.toUpperCase()) || pinYin.toUpperCase().equals(filterStr.toUpperCase())) {
                    filterDateList.add(city);
                }
			}
			cityContainer.setVisibility(View.GONE);
			airportList.setVisibility(View.VISIBLE);
			overseasAirportAdapter = new AirportAdapter(this, filterDateList);
			airportList.setAdapter(overseasAirportAdapter);
			overseasAirportAdapter.updateList(filterDateList);
        }
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent resume and pause calls bracket the Umeng analytics session for this
		// screen.
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_left: {
				exit();
				break;
			}
			case R.id.iv_delete: {// 清楚编辑框 并隐藏软件盘
				// Setting empty text fires the filter watcher, which brings back the full list;
				// then the keyboard is hidden.
				filterEdit.setText("");
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(filterEdit.getWindowToken(), 0);
				break;
			}


			default:
				break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_domestic) {
			// 切换国内
			if (domesticAdapter != null) {
				currentAdapter = domesticAdapter;
				countryList.setAdapter(currentAdapter);
			}
			// Re-applies the trimmed filter text to the newly chosen tab. With empty text,
			// countryList already shows that tab's full list.
			if(!TextUtils.isEmpty(filterEdit.getText().toString().trim())){//若编辑框有文字  则输入后自动过滤，无文字则填充全部国内城市
                filterDomestic(filterEdit.getText().toString().trim());
            }

		} else if (checkedId == R.id.rb_overseas) {
			// 切换国外
			if (overseasAdapter == null) {
				// Built on the first switch and kept for later switches.
				overseasAdapter = new CityAdapter(CitySelectActicity.this, allOverseasCities);
			}
			currentAdapter = overseasAdapter;
			countryList.setAdapter(currentAdapter);
			if(!TextUtils.isEmpty(filterEdit.getText().toString().trim())){//若编辑框有文字  则输入后自动过滤，无文字则填充全部国外城市
                filterOverseas(filterEdit.getText().toString().trim());
            }
		}
	}
}
