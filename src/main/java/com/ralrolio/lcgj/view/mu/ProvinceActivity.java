/*
 * Lets the user pick a province from the mu_province table and returns it to the caller as "name"
 * and "info" extras. onCreate first recovers the area string, then builds the title bar and list,
 * and starts loadProvinces. loadProvinces reads the rows on a background thread into the provinces
 * list and attaches a ProvinceAdapter on the main thread. Tapping a row stores it in selectedName
 * and selectedInfo, sets RESULT_OK and exits. Province rows reuse the nationality layout and the
 * nation_item row, and are stored through ProtocolNations' country setters.
 */
package com.ralrolio.lcgj.view.mu;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolNations;
import com.ralrolio.lcgj.database.DatabaseHelper;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ProvinceActivity extends BaseActivity {

	private ListView listView;
	private ProvinceAdapter adapter;
	private String selectedName;
	private String selectedInfo;
	/**
	 * Taken from saved state when recreating, otherwise from the "Area" intent extra, and written
	 * back in onSaveInstanceState under the same key.
	 */
	private String area;

	/**
	 * Filled only by the background task; the adapter reading it is created after that task ends.
	 */
	private List<ProtocolNations> provinces = new ArrayList<ProtocolNations>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unlike a first launch, a recreated activity ignores intent extras and keeps the saved
		// value.
		if (savedInstanceState != null) {
			area = savedInstanceState.getString("Area");
		} else {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				area = bundle.getString("Area");
			}
		}
		setContentView(R.layout.nationality);
		initTitleBar();
		initListView();
		loadProvinces();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is non-null here because rows appear only after onPostExecute
				// assigns it.
				ProtocolNations province = (ProtocolNations) adapter
						.getItem(position);
				selectedName = province.getCountryName();
				selectedInfo = province.getCountryInfo();
				Intent intent = new Intent();
				intent.putExtra("name", selectedName);
				intent.putExtra("info", selectedInfo);
				// The result keys match those of the country picker, so a caller can read both the
				// same way.
				setResult(RESULT_OK, intent);
				exit();
			}
		});
	}

	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);

		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mTitleCenter.setText(getResources().getString(
				R.string.option_province));

		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);

		// Back exits without a result, so the caller sees RESULT_CANCELED.
		mBtnLeft.setOnClickListener(new ClickThrottleListener() {
			@Override
			public void onThrottledClick(View v) {
				exit();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// The superclass saves view state first; the key "Area" must match the one read in
		// onCreate.
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("Area", area);
	}

	private void loadProvinces() {
		// Unlike the country picker, no loading indicator is shown while the query runs.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				DatabaseHelper dbHelper = DatabaseHelper
						.getInstance(getApplicationContext());
				String sql = "select * from mu_province";
				Cursor cursor = dbHelper.rawQuery(sql);
				// Province columns are mapped into the country-named fields, so getCountryName
				// returns the province name; an empty table leaves the list empty.
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						ProtocolNations user = new ProtocolNations();
						user.setCountryName(cursor.getString(cursor
								.getColumnIndex("provincename")));
						user.setCountryInfo(cursor.getString(cursor
								.getColumnIndex("provinceinfo")));
						provinces.add(user);
					}
				}
				// The cursor and the helper are closed after all rows are copied.
				cursor.close();
				dbHelper.close();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread once loading finishes, which makes setting the adapter
				// safe.
				adapter = new ProvinceAdapter();
				listView.setAdapter(adapter);
				super.onPostExecute(result);
			}
		}.execute();
	}

	private class ProvinceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return provinces.size();
		}

		@Override
		public Object getItem(int position) {
			return provinces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProvinceViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ProvinceViewHolder();
				convertView = LayoutInflater.from(ProvinceActivity.this)
						.inflate(R.layout.nation_item, parent, false);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.nation_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ProvinceViewHolder) convertView.getTag();
			}
			// Only the province name is displayed; its info string is carried in the result only.
			viewHolder.nameView.setText(((ProtocolNations) provinces
					.get(position)).getCountryName());
			return convertView;
		}
	}

	/**
	 * Static, so a tagged holder does not keep the activity reachable.
	 */
	static class ProvinceViewHolder {
		TextView nameView;
	}
}
