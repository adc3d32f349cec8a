/*
 * Lists countries read from the local database and returns the chosen one to the caller as "name"
 * and "info" extras. loadNations fills the shared nations list on a background thread, and only
 * then creates NationAdapter and attaches it, so the list has no adapter until loading finishes.
 * With the Area flag set, picking China opens ProvinceCaActivity with request code 103, and the
 * country is kept in fields until that screen's RESULT_OK arrives. The returned intent then gets
 * the country added and is passed back to this screen's caller. The Area flag comes from saved
 * state first, otherwise from the launching intent.
 */
package com.ralrolio.lcgj.view.user;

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
import com.ralrolio.lcgj.view.ca.ProvinceCaActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 国籍列表界面
 */
public class NationalityActivity extends BaseActivity {
    private ListView listView;
    private NationAdapter adapter;
    private List<ProtocolNations> nations = new ArrayList<ProtocolNations>();
    /**
     * Area mode, which sends a China pick on to the province screen; saved in onSaveInstanceState
     * so it survives recreation.
     */
    private boolean isArea = false;
    /**
     * Hold the picked country while the province screen is open; onActivityResult adds them to its
     * result.
     */
    private String countryName;
    private String countryInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved state takes precedence over the launching intent, so the flag survives
            // recreation even without the original extras.
            isArea = savedInstanceState.getBoolean("Area", false);
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                isArea = bundle.getBoolean("Area", false);
            }
        }
        setContentView(R.layout.nationality);
        initTitleBar();
        initList();
        loadNations();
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

    /**
     * 初始化列表
     */
    private void initList() {
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProtocolNations nation = (ProtocolNations) adapter.getItem(position);
                // The province step applies only in Area mode, and the constant-first equals keeps
                // a null country info from throwing.
                if ("China".equals(nation.getCountryInfo()) && isArea) {
                    countryName = nation.getCountryName();
                    countryInfo = nation.getCountryInfo();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("Area", true);
                    BaseActivity.showActivityForResult(NationalityActivity.this, ProvinceCaActivity.class, bundle, 103);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("name", nation.getCountryName());
                    intent.putExtra("info", nation.getCountryInfo());
                    // Any other pick ends the screen with the country as the result.
                    setResult(RESULT_OK, intent);
                    exit();
                }
            }
        });
    }


    /**
     * 初始化头部
     */
    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(R.string.select_country));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(new ClickThrottleListener() {
            @Override
            public void onThrottledClick(View source) {
                exit();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("Area", isArea);
    }

    /**
     * 载入国籍数据
     */
    private void loadNations() {
        showLoading();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Reads every row of the country table, copying the countryname and countryinfo
                // columns into new entries appended to nations.
                DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                String sql = "select * from country";
                Cursor cursor = db.rawQuery(sql);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        ProtocolNations user = new ProtocolNations();
                        user.setCountryName(cursor.getString(cursor.getColumnIndex("countryname")));
                        user.setCountryInfo(cursor.getString(cursor.getColumnIndex("countryinfo")));
                        nations.add(user);
                    }
                }
                cursor.close();
                db.close();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The adapter is created and attached on the main thread only after nations is
                // filled, so it reads a complete list.
                adapter = new NationAdapter();
                listView.setAdapter(adapter);
                super.onPostExecute(result);
                dismissLoading();
            }
        }.execute();
    }

    /**
     * 国籍列表适配器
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
            // The row position is the id, since entries have no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is given; otherwise the holder
            // stored in its tag is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(NationalityActivity.this).inflate(R.layout.nation_item, parent, false);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.nation_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameText.setText(nations.get(position).getCountryName());
            return convertView;
        }
    }

    /**
     * 列表项控件缓存
     */
    static class ViewHolder {
        TextView nameText;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For RESULT_OK with request 103, the province screen's result is passed on with the
        // country added; other request codes and result codes only reach a super call.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 103: {
                        data.putExtra("name", countryName);
                        data.putExtra("info", countryInfo);
                        setResult(RESULT_OK, data);
                        exit();
                        super.onActivityResult(requestCode, resultCode, data);
                    }

                    // The return keeps the trailing super call from running a second time for
                    // request 103.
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
}
