/*
 * Lets the user pick a province and then a city, and returns both to the caller. Province rows are
 * read from the local database on a background task, for rows whose Coutryinfo is 'China', and
 * listed through a holder-based adapter. Tapping a row remembers its name and info and opens
 * CityActivity with request code 104. A RESULT_OK reply for that code is returned as city,
 * provinceName and provinceInfo, and then this screen exits. Area and the chosen province survive
 * recreation through saved state.
 */
package com.ralrolio.lcgj.view.ca;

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
import com.ralrolio.lcgj.view.mu.CityActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ProvinceCaActivity extends BaseActivity {

    /**
     * Province rows held as ProtocolNations, with provincename in the country-name field and
     * provinceinfo in the country-info field. loadProvinces fills the list once and the adapter
     * reads it.
     */
    private List<ProtocolNations> provinces = new ArrayList<>();
    private ListView listView;
    private NationAdapter adapter;
    private String area,provinceName,provinceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation all three values come from saved state and the intent is not read; on a
        // fresh start only Area comes from the intent.
        if (savedInstanceState != null) {
            area = savedInstanceState.getString("Area");
            provinceName = savedInstanceState.getString("provinceName");
            provinceInfo = savedInstanceState.getString("provinceInfo");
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
        // Analytics page tracking, paired with the matching call in onPause.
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
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProtocolNations province = (ProtocolNations) adapter.getItem(position);
                // Stored before launching so onActivityResult can return the chosen province
                // together with the city.
                provinceName=province.getCountryName();
                provinceInfo=province.getCountryInfo();
                Bundle bundle = new Bundle();
                // The chosen province's info is passed to CityActivity under the key "Area".
                bundle.putString("Area",provinceInfo);
                BaseActivity.showActivityForResult(ProvinceCaActivity.this, CityActivity.class, bundle, 104);
            }
        });
    }

    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(R.string.option_province));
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
        savedInstanceState.putString("provinceName", provinceName);
        savedInstanceState.putString("provinceInfo", provinceInfo);
    }

    private void loadProvinces() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread; the adapter is attached only in onPostExecute, after
                // every row has been added.
                DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                String sql = "select provinceinfo,provincename from province where Coutryinfo='China'";
                Cursor cursor = db.rawQuery(sql);
                // A cursor with no rows leaves the list empty, and the screen then shows no rows.
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ProtocolNations user = new ProtocolNations();
                        user.setCountryName(cursor.getString(cursor.getColumnIndex("provincename")));
                        user.setCountryInfo(cursor.getString(cursor.getColumnIndex("provinceinfo")));
                        provinces.add(user);
                    }
                }
                cursor.close();
                db.close();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The adapter is created after loading, so the list appears once with all its
                // rows.
                adapter = new NationAdapter();
                listView.setAdapter(adapter);
                super.onPostExecute(result);
            }
        }.execute();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 104 returns data to the caller; every other combination
        // goes straight to super.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 104:
                        Intent intent=new Intent();
                        // The caller receives the city picked in CityActivity plus the province
                        // stored at tap time, so its provincename arrives as provinceName.
                        intent.putExtra("city", data.getStringExtra("city"));
                        intent.putExtra("provinceName",provinceName);
                        intent.putExtra("provinceInfo",provinceInfo);
                        setResult(RESULT_OK, intent);
                        exit();
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                }

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    private class NationAdapter extends BaseAdapter {
        @Override public int getCount() {
            return provinces.size();
        }

        @Override public Object getItem(int position) {
            return provinces.get(position);
        }

        @Override public long getItemId(int position) {
            // The row id is simply the position in the list.
            return position;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated once and keep their TextView in a ViewHolder tag, so recycled
            // rows reuse it without another lookup.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ProvinceCaActivity.this).inflate(R.layout.nation_item, parent, false);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.nation_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameView.setText(provinces.get(position).getCountryName());
            return convertView;
        }
    }

    static class ViewHolder {
        TextView nameView;
    }
}
