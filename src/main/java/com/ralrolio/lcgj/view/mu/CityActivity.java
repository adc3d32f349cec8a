/*
 * Lists the cities of one province, read from the local database by a query on the "Area" value
 * the activity was started with. The query runs on a background AsyncTask, which fills the shared
 * nations list. onPostExecute then attaches the adapter on the main thread. Choosing a row returns
 * that city name to the caller as the "city" extra with RESULT_OK and closes the screen.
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

public class CityActivity extends BaseActivity {
	private NationAdapter adapter;
	private ListView listView;
	private String area;
	/**
	 * Each city name is stored in a ProtocolNations object's country-name field. The list is
	 * filled only by the background task, and the adapter reads it only after that task has
	 * finished.
	 */
	private List<ProtocolNations> nations = new ArrayList<ProtocolNations>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved state takes priority. The intent extras are read only on a fresh start, and
		// area stays null if neither supplies it.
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
		loadCities();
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

	private void initListView() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Position maps straight into nations, so the returned value is the name shown in
				// the tapped row.
				ProtocolNations nation = (ProtocolNations) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("city", nation.getCountryName());
				// RESULT_OK with the "city" extra is what the calling activity receives in its
				// result callback.
				setResult(RESULT_OK, intent);
				exit();
			}
		});
	}
	private void initTitleBar(){
		ImageView mBtnLeft =(ImageView)findViewById(R.id.btn_left_img);
		TextView mTitleCenter=(TextView)findViewById(R.id.title_center_text);		
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mTitleCenter.setText(getResources().getString(R.string.option_city));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(new ClickThrottleListener() {
            @Override
            public void onThrottledClick(View v) {
                exit();
            }
        });
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("Area", area);
	}
	
	private void loadCities(){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());  
				// escape quotes so the area value cannot break out of the literal
				String safeArea = String.valueOf(area).replace("'", "''");
		        String sql="select cityname from city "+
		        		"where provinceinfo='"+safeArea+"'";
		        Cursor cursor=db.rawQuery(sql);
		        // An empty result leaves nations empty, and the list shows no rows.
		        if(cursor!=null&&cursor.getCount()>0){
		        	while(cursor.moveToNext()){
			        	ProtocolNations user=new ProtocolNations();
			        	user.setCountryName(cursor.getString(cursor.getColumnIndex("cityname")));
			        	nations.add(user);
			        }
		        }
		        cursor.close();
		        db.close();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The adapter is created only after the query has finished, so the ListView never
				// sees a partly filled list. Before this point no adapter is set and no row can be
				// tapped.
				adapter = new NationAdapter();
				listView.setAdapter(adapter);
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Shows one row per entry in nations, reusing row views through the holder stored in each
	 * view's tag.
	 */
	private class NationAdapter extends BaseAdapter {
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
			if (convertView == null) {
				viewHolder = new NationViewHolder();
				convertView = LayoutInflater.from(CityActivity.this).inflate(R.layout.nation_item, parent, false);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.nation_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (NationViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(nations.get(position).getCountryName());
			return convertView;
		}
	}
	 
	static class NationViewHolder {
		TextView nameView;
	}
}
