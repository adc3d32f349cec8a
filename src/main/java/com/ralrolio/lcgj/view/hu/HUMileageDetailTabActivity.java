/*
 * Shows a three-column grid of mileage record categories, each cell with a title and a logo.
 * Tapping a cell opens HUMileageDetailActivity with the account's airNo, airId and cardNo, plus
 * the cell's title resource and show-type code. The account values are taken from the intent
 * extras when present, otherwise from the saved instance state. The three public arrays are read
 * by grid position, so the adapter, the click handler and the divider logic all rely on them
 * staying parallel.
 */
package com.ralrolio.lcgj.view.hu;

import android.content.Context;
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
import com.ralrolio.lcgj.view.components.MyGridView;

public class HUMileageDetailTabActivity extends BaseActivity {
    private String airId;
    private String airNo;
    private String cardNo;
	//1-全部 2-累计 3-兑换 4-合作伙伴 5-购买 6-过期 7-更正 8-其它
	public static final int[] titleResIds={R.string.hu_accumulate,
	                                 R.string.hu_conversion,
	                                 R.string.hu_partners,
	                                 R.string.hu_purchase,
	                                 R.string.hu_overdue,
	                                 R.string.hu_correction,
	                                 R.string.hu_all,
	                                 R.string.hu_other};
	
	/**
	 * Logos line up with titleResIds by index; the adapter sizes itself from the title array, so
	 * this array must be at least as long.
	 */
	public static final int[] logoResIds={R.mipmap.logo68,R.mipmap.logo69,R.mipmap.logo70,R.mipmap.logo77,R.mipmap.logo64,R.mipmap.logo84,R.mipmap.logo66,R.mipmap.logo85};

	/**
	 * Grid position indexes titleResIds, logoResIds and showTypes together, so all three must keep
	 * the same length and order. For example, position 6 pairs hu_all with type "1", which the
	 * code-list comment above maps to all records.
	 */
	public static final String[] showTypes={"2","3","4","5","6","7","1","8"};
	private MyGridView gridView;
    /**
     * 恢复Activity前，重新赋值对象
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restored values are read first. When the intent carries extras they replace all three,
        // and any key missing from the extras sets its field to null.
        if (savedInstanceState != null) {
            airNo = savedInstanceState.getString("airNo");
            airId = savedInstanceState.getString("airId");
            cardNo = savedInstanceState.getString("cardNo");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hu_mileage_detail_gridview);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            airNo = bundle.getString("airNo");
            airId = bundle.getString("airId");
            cardNo = bundle.getString("cardNo");
        }
        initTitleBar();
        findViews();

        initGrid();
    }

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		ImageView mBtnLeft =(ImageView)findViewById(R.id.btn_left_img);
		TextView mTitleCenter=(TextView)findViewById(R.id.title_center_text);	
		// INVISIBLE hides the title line but keeps its space in the layout, unlike GONE.
		findViewById(R.id.title_line).setVisibility(View.INVISIBLE);
		
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mTitleCenter.setText(getResources().getString(R.string.my_bill));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(backClickListener);
	}
	
    ClickThrottleListener backClickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            // Only the back button's id leads to exit(); any other view id sharing this listener
            // does nothing.
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
                default:
                    break;
            }
        }
    };
	
	private void findViews(){
		gridView = (MyGridView)findViewById(R.id.gridview);
	}
	
	private void initGrid() {
		// The adapter reports titleResIds.length cells, currently 8, so the grid lays out three
		// rows of 3, 3 and 2 cells.
		gridView.setAdapter(new MileageGridAdapter(this, titleResIds, logoResIds));
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		gridView.setFocusable(false);
		// A ColorDrawable with colour 0 is fully transparent, so pressing a cell shows no
		// highlight.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(itemClickListener);
	}

	public AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener(){
		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Bundle bundle = new Bundle();
			bundle.putString("airNo", airNo);
			bundle.putString("airId", airId);
			bundle.putString("cardNo", cardNo);
			// arg2 is the tapped position and picks both the title resource and the type code.
			// Tapping the first cell, for example, sends hu_accumulate with showType "2".
			bundle.putInt("MileageDetailTitle", titleResIds[arg2]);
			bundle.putString("showType", showTypes[arg2]);
			showActivity(HUMileageDetailTabActivity.this,HUMileageDetailActivity.class,bundle);
		}
		
	};
	
	/**
	 * Binds each grid position to a title string resource and a logo drawable from the arrays
	 * passed in. It also hides the divider on cells in the last row.
	 */
	class MileageGridAdapter extends BaseAdapter {
		private int[] titles;
		private int[]logos;
		private Context context;
		
		public MileageGridAdapter(Context context, int[] focusList,int[]tabsLogo) {
			this.context = context;
			titles = focusList;
			logos=tabsLogo;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return titles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder viewHolder;
			if (convertView == null) {
				// With a null root, layout attributes on the item's root view are not applied
				// against the grid. The holder is stored in the view's tag so recycled views skip
				// findViewById.
				convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item,null);
				viewHolder = new GridItemHolder();
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_item);
				viewHolder.logoView=(ImageView)convertView.findViewById(R.id.detail_logo);
				viewHolder.dividerView = convertView.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GridItemHolder) convertView.getTag();
			}
			viewHolder.titleView.setText(titles[position]);
			viewHolder.logoView.setBackgroundResource(logos[position]);
			updateDivider(position, viewHolder.dividerView);
			return convertView;
		}

		/**
		 * Hides the divider for cells in the last row of the three-column grid. With 8 titles,
		 * modDivisor is 2, so the second test hides positions where position + 3 > 8, which are 6
		 * and 7, the two cells of the final row.
		 */
		private void updateDivider(int position, View view) {
		    int modDivisor = titles.length % 3;
		    // When the count divides evenly by 3, the last row is full, so the last three
		    // positions are hidden. With 9 titles, for example, positions 6 to 8 are hidden.
		    if (modDivisor == 0 && titles.length - 3 <= position) {
		        view.setVisibility(View.GONE);
		    } else if (position + modDivisor + 1 > titles.length) {
		        view.setVisibility(View.GONE);
		    }
		}

		private final class GridItemHolder {
			private TextView titleView;
			private ImageView logoView;
			private View dividerView;
		}
	}
}
