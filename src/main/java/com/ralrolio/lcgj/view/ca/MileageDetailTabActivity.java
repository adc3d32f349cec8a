/*
 * Offers a three-column grid of nine mileage detail categories, each opening MileageDetailActivity
 * for the account held in airId, airNo and cardNo. TAB_TITLES and TAB_LOGOS are parallel arrays:
 * the grid position indexes both when drawing a cell, and on a click it picks the title passed on
 * and gives the 1-based showType. The account fields come from the intent extras, which override
 * any values restored from saved state, and they are saved again only while the user is logged in.
 */
package com.ralrolio.lcgj.view.ca;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.MyGridView;

public class MileageDetailTabActivity extends BaseActivity {

    /** GridView */
    private MyGridView gridView;

    private String cardNo;

    private String airNo;

    private String airId;

    /**
     * Index order fixes both the grid position and the showType number: index 0 sends "1" and
     * index 8 sends "9".
     */
    public static final int[] TAB_TITLES = new int[] { R.string.text_aviation_accumulate,
            R.string.text_no_aviation_accumulate, R.string.text_award_mileage, R.string.text_award_upgrade,
            R.string.text_award_free_ticket, R.string.text_shop_exchange, R.string.text_mileage_adjust,
            R.string.text_invalid_mileage, R.string.text_overdue_mileage };

    /**
     * Must keep the same length and order as TAB_TITLES, since the adapter reads both arrays at
     * the same position.
     */
    public static final int[] TAB_LOGOS = new int[] { R.mipmap.logo68, R.mipmap.logo69, R.mipmap.logo70,
            R.mipmap.logo67, R.mipmap.logo66, R.mipmap.logo65, R.mipmap.logo71, R.mipmap.logo63, R.mipmap.logo64 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Overwritten below whenever the intent carries extras, which are read afterwards.
        if (savedInstanceState != null) {
            airNo = savedInstanceState.getString("airNo");
            airId = savedInstanceState.getString("airId");
            cardNo = savedInstanceState.getString("cardNo");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mileage_detail_gridview);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            airNo = bundle.getString("airNo");
            airId = bundle.getString("airId");
            cardNo = bundle.getString("cardNo");
        }
        initTitleBar();
        initViews();
        initGrid();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        LCGJApplication app;
        try {
            app = (LCGJApplication) getApplication();
            if (app != null && app.isLogin()) {
                savedInstanceState.putString("airNo", airNo);
                savedInstanceState.putString("airId", airId);
                savedInstanceState.putString("cardNo", cardNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        // INVISIBLE hides the title divider line but keeps its space in the layout.
        findViewById(R.id.title_line).setVisibility(View.INVISIBLE);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(R.string.text_detailed_mileage));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(clickListener);
    }

    private void initViews() {
        gridView = (MyGridView) findViewById(R.id.gridview);
    }

    ClickThrottleListener clickListener = new ClickThrottleListener() {
        public void onThrottledClick(View v) {
            switch (v.getId()) {
            case R.id.btn_left_img:
                exit();
                break;
            }
        }
    };

    private void initGrid() {
        gridView.setAdapter(new GridAdapter(this, TAB_TITLES, TAB_LOGOS));
        // Three columns matches the divisor used in updateDivider to find the last row.
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0);
        gridView.setFocusable(false);
        // A transparent selector removes the pressed highlight from cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 点击列表事件
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Bundle bundle = new Bundle();
            bundle.putString("airNo", airNo);
            bundle.putString("airId", airId);
            bundle.putString("cardNo", cardNo);
            // arg2 is the grid position, a valid index here because the adapter has one cell per
            // title.
            bundle.putInt("MileageDetailTitle", TAB_TITLES[arg2]);
            // showType is the position plus one as a string; the fourth cell (position 3) sends
            // "4".
            bundle.putString("showType", "" + (arg2 + 1));
            showActivity(MileageDetailTabActivity.this, MileageDetailActivity.class, bundle);
        }
    };

    class GridAdapter extends BaseAdapter {
        private Context context;

        private int[] titles;

        private int[] logos;

        /**
         * Both arrays are kept by reference; logos needs at least as many entries as titles,
         * because getView reads it at the same position.
         */
        public GridAdapter(Context context, int[] focusList, int[] tabsLogo) {
            this.context = context;
            this.titles = focusList;
            this.logos = tabsLogo;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed string resource id, not the text.
            return titles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell reuses the holder stored in its tag; a new view is inflated and
            // tagged only when convertView is null.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
                viewHolder = new ViewHolder();
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_item);
                viewHolder.logoImage = (ImageView) convertView.findViewById(R.id.detail_logo);
                viewHolder.lineView = convertView.findViewById(R.id.line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.titleText.setText(titles[position]);
            viewHolder.logoImage.setBackgroundResource(logos[position]);
            updateDivider(position, viewHolder.lineView);
            return convertView;
        }

        /**
         * Hides the divider on cells in the last row. With nine titles the remainder is 0, so
         * positions 6 to 8 (9 - 3 and up) hide it; with eight titles the remainder is 2, and
         * position + 3 > 8 hides positions 6 and 7.
         */
        private void updateDivider(int position, View view) {
            int columnRemainder = titles.length % 3;
            if (columnRemainder == 0 && (titles.length - 3) <= position) {
                view.setVisibility(View.GONE);
            } else if (position + columnRemainder + 1 > titles.length) {
                view.setVisibility(View.GONE);
            }
        }

        private final class ViewHolder {
            private TextView titleText;

            private ImageView logoImage;

            private View lineView;
        }
    }
}
