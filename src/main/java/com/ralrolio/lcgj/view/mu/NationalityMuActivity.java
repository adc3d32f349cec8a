/*
 * Lets the user pick a country from the mu_country table and hands it back to the calling screen.
 * onCreate builds the title bar and list, then loadNations shows a loading indicator. It copies
 * every row into the nations list on a background thread, then attaches a NationAdapter and
 * dismisses the indicator on the main thread. Tapping a row returns its countryname and
 * countryinfo under "name" and "info" with RESULT_OK and exits. onActivityResult additionally
 * relays selectedName and selectedInfo when a child started with request code 103 returns
 * RESULT_OK.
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

public class NationalityMuActivity extends BaseActivity{
	
	private ListView listView;
	private NationAdapter adapter;
	private String selectedName;
	private String selectedInfo;
	/**
	 * Written only by the background task and read by the adapter, which is created only after the
	 * task finishes, so rows are never shown while the list is still filling.
	 */
	private List<ProtocolNations> nations = new ArrayList<ProtocolNations>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nationality);
		initTitleBar();
		initListView();
		loadNations();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session calls are paired: onResume here, onPause below.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initListView()
	{
		listView = (ListView)findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is non-null here because the list has no rows to click until
				// onPostExecute assigns the adapter.
				ProtocolNations nation = (ProtocolNations) adapter
						.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("name", nation.getCountryName());
				intent.putExtra("info", nation.getCountryInfo());
				// Callers read the chosen country from the "name" and "info" extras.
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
				R.string.select_country));

		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);

		// Back exits without setResult, so the caller receives the default RESULT_CANCELED and no
		// data.
		mBtnLeft.setOnClickListener(new ClickThrottleListener() {
			@Override
			public void onThrottledClick(View v) {
				exit();
			}

		});

	}
	
	private void loadNations()
	{
		// Paired with dismissLoading in onPostExecute, which runs after the query completes.
		showLoading();
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				DatabaseHelper dbHelper = DatabaseHelper
						.getInstance(getApplicationContext());
				String sql = "select * from mu_country";
				Cursor cursor = dbHelper.rawQuery(sql);
				// An empty table adds nothing and leaves an empty list; column positions are
				// looked up by name on every row.
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						ProtocolNations user = new ProtocolNations();
						user.setCountryName(cursor.getString(cursor
								.getColumnIndex("countryname")));
						user.setCountryInfo(cursor.getString(cursor
								.getColumnIndex("countryinfo")));
						nations.add(user);
					}
				}
				// The cursor and the helper are closed once rows are copied into ProtocolNations
				// objects, which hold only strings.
				cursor.close();
				dbHelper.close();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				// Runs on the main thread after doInBackground, so touching the ListView here is
				// allowed.
				adapter = new NationAdapter();
				listView.setAdapter(adapter);
				super.onPostExecute(result);
				dismissLoading();
			}
		}.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when the result is RESULT_OK and the request code is 103; every other
		// combination falls through to super.
		switch (resultCode) {
		
		case RESULT_OK:
			switch (requestCode) {
			case 103:
			{
				data.putExtra("name", selectedName);
				data.putExtra("info", selectedInfo);
				setResult(RESULT_OK, data);
				exit();
				break;
			}
			default:
				break;
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class NationAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return nations.size();
		}

		@Override
		public Object getItem(int position) {
			return nations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NationViewHolder viewHolder;
			if (convertView == null) 
			{
				viewHolder = new NationViewHolder();
				convertView = LayoutInflater.from(NationalityMuActivity.this).inflate(
						R.layout.nation_item, parent, false);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.nation_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (NationViewHolder) convertView.getTag();
			}
			// Only the country name is shown; the info string travels in the result but is not
			// displayed.
			viewHolder.nameView.setText(((ProtocolNations)nations.get(position)).getCountryName());	
			return convertView;
		}
		
	}
	
	/**
	 * Static, so holders kept as view tags hold no reference to the activity.
	 */
	static class NationViewHolder {
		TextView nameView;
	}
	
}
