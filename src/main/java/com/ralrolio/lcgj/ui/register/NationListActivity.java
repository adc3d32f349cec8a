/*
 * Shows the list of nations for the user to pick one, and hands the choice back to the calling
 * screen as an activity result. onCreate wires the views and starts loadNations. loadNations shows
 * a loading dialog and fills the shared static nationList on a background thread, but only while
 * the list is still null. Back on the main thread it attaches NationAdapter and closes the dialog.
 * The adapter and the click listener both read that same list, so later openings of the screen
 * reuse the first load. Picking a row puts the nation's name and info into the result and exits.
 */
package com.ralrolio.lcgj.ui.register;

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
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.pickview.data.CityCodeMap;
import com.ralrolio.lcgj.ui.pickview.bean.Nation;

import java.util.List;

/**
 * 选择民族
 */
public class NationListActivity extends BaseActivity {

    /**
     * Static, so it outlives this activity. The background task fills it once and the adapter
     * reads it, so it must be non-null before the adapter is attached.
     */
    private static List<Nation> nationList;

    private Button returnButton;

    private ListView listView;

    private LinearLayout.LayoutParams layoutParams;

    private LoadingDialog loadingDialog;
    private NationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nation);
        returnButton = (Button) findViewById(R.id.nation_return);
        listView = (ListView) findViewById(R.id.lv_nation);

        listView.setOnItemClickListener(new NationClickListener());
        loadNations();
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    /**
     * 设置民族列表
     */
    private void loadNations() {
        loadingDialog = new LoadingDialog(this, "加载中...");
        loadingDialog.setOnKeyListener(new BackKeyListener());
        loadingDialog.show();
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Only the first load reads from CityCodeMap. Later instances go straight to
                // onPostExecute with the cached list.
                if (nationList == null) {
                    nationList = CityCodeMap.getNationList(NationListActivity.this);
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                // Created here and not in onCreate because getCount reads nationList, which is
                // only sure to be set once doInBackground has finished.
                adapter = new NationAdapter();
                listView.setAdapter(adapter);
                loadingDialog.dismiss();
                super.onPostExecute(result);
            }

        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityTracker.onActivityStop(this);
    }

    /**
     * 民族点击事件
     */
    private class NationClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter returns entries of nationList by position, so the row index maps
            // straight to the Nation shown.
            Nation nation = (Nation)adapter.getItem(position);
            Intent intent = new Intent();
            intent.putExtra("name", nation.getName());
            intent.putExtra("info", nation.getInfo());
            // The caller receives RESULT_OK with "name" and "info" extras. Leaving by the return
            // button sets no result here.
            setResult(RESULT_OK, intent);
            exit();
        }
    }

    /**
     * 民族列表适配器
     */
    private class NationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return nationList.size();
        }

        @Override
        public Object getItem(int position) {
            return nationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NationViewHolder holder;
            // A recycled row reuses the holder in its tag, so findViewById runs only when a row is
            // first inflated.
            if (convertView == null) {
                holder = new NationViewHolder();
                convertView = LayoutInflater.from(NationListActivity.this).inflate(R.layout.nation_item, parent, false);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_nation_name);

                convertView.setTag(holder);
            } else {
                holder = (NationViewHolder) convertView.getTag();
            }
            holder.nameText.setText(nationList.get(position).getName());

            // Picks the row background by position so the list draws as one grouped block. A
            // single item gets the plain selector; otherwise the first row gets the top shape, the
            // last the bottom shape and the rest the center shape. With three nations, rows 0, 1
            // and 2 get top, center and bottom.
            if (nationList.size() == 1) {
                convertView.setBackgroundResource(R.drawable.default_selector);
            } else if (position == 0) {
                convertView.setBackgroundResource(R.drawable.list_top_selector);
            } else if (position == nationList.size() - 1) {
                convertView.setBackgroundResource(R.drawable.list_bottom_selector);
            } else {
                convertView.setBackgroundResource(R.drawable.list_center_selector);
            }

            return convertView;
        }
    }

    /**
     * 视图持有类
     */
    static class NationViewHolder {
        TextView nameText;
    }
}
