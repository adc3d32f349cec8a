/*
 * Shows a list of nations loaded off the main thread and returns the tapped one to the calling
 * activity as a result. The intent extra "db" chosen in onCreate decides which static list loader
 * the background task calls. loadNations shows a loading dialog, fills the shared nations field in
 * doInBackground, then creates NationAdapter and dismisses the dialog on the main thread. The
 * adapter and the click listener both read that same field, so they only run once the list is
 * present.
 */
package com.ralrolio.lcgj.ui.personinfo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.pickview.bean.Nation;
import com.ralrolio.lcgj.ui.pickview.data.CityCodeMap;
import com.ralrolio.lcgj.user.PasswordEncoder;

import java.util.List;

/*
 * 国籍列表
 */
public class NationListAlphaActivity extends BaseActivity {
	private Button returnButton;
	private ListView nationListView;//国籍列表
	private List<Nation> nations;//国籍列表数据
	private LoadingDialog loadingDialog;//加载菊花
	private LinearLayout.LayoutParams layoutParams;
	private NationAdapter adapter;
	/**
	 * Value of the "db" extra; only the exact string "AlieneeAddActivity" switches the loader to
	 * PasswordEncoder, and anything else, including null, uses CityCodeMap.
	 */
	String source;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nation_alpha);
		source = getIntent().getStringExtra("db");
		returnButton=(Button)findViewById(R.id.nation_return);
		nationListView = (ListView)findViewById(R.id.lv_nation);
		nationListView.setOnItemClickListener(new ItemClickListener());
		
		// The list stays empty until the background task finishes, because no adapter is attached
		// before then.
		loadNations();
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
				
			}
		});
		
	}
	/**
	 * Hands the chosen nation back through an Intent with RESULT_OK, so the caller must have
	 * started this activity for a result to read "countryname" and "countryinfo".
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position comes straight from the ListView, so it indexes the same nations list
			// the adapter shows.
			Nation nation = (Nation) adapter.getItem(position);
			Intent intent = new Intent();
			intent.putExtra("countryname", nation.getName());
			intent.putExtra("countryinfo", nation.getInfo());
			setResult(RESULT_OK, intent);
			exit();
		}
	}
	/**
	 * Reads the outer nations field on every call instead of a copy, and is only created once that
	 * field is non-null, so getCount never sees null.
	 */
	private class NationAdapter extends BaseAdapter{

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
			// Recycles row views: a new row is inflated and tagged with its holder, and a reused
			// row gets its holder back from the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(NationListAlphaActivity.this).inflate(R.layout.nation_alpha_item, parent, false);
				holder.textView=(TextView)convertView.findViewById(R.id.tv_nation_name);
				convertView.setTag(holder);// 将Holder与View绑定
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(nations.get(position).getName());
			
			// 修改listview背景
			if (nations.size() == 1) {
				convertView.setBackgroundResource(R.drawable.default_selector);
			} else {
				if (position == 0) {
					convertView.setBackgroundResource(R.drawable.list_top_selector_alpha);
				} else {
					if (position == nations.size() - 1) {
						convertView.setBackgroundResource(R.drawable.list_bottom_selector_alpha);
					} else {
						convertView.setBackgroundResource(R.drawable.list_center_selector_alpha);
					}
				}
			}
			return convertView;
		}
	}
	static class ViewHolder {
		TextView textView;		
	}

	private void loadNations() {
		loadingDialog = new LoadingDialog(this, "加载中...");
		loadingDialog.setOnKeyListener(new BackKeyListener());
		loadingDialog.show();
		layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = 10;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Loads only when nothing is cached, so running the task again keeps the earlier
				// list.
				if (nations==null) {
					if(source !=null && source.equals("AlieneeAddActivity")){
						nations=PasswordEncoder.getNationList(NationListAlphaActivity.this);
					}else{
						nations=CityCodeMap.getNationList(NationListAlphaActivity.this);
					}
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				showNations(result);
			}
			@SuppressWarnings("deprecation")
			protected void showNations(Void result) {
				// If the loader returned null, no adapter is set, but the dialog is still
				// dismissed.
				if (nations!=null) {
					adapter = new NationAdapter();
					nationListView.setAdapter(adapter);
				}

				loadingDialog.dismiss();
				super.onPostExecute(result);
			}

		}.execute();
	}
	
}
