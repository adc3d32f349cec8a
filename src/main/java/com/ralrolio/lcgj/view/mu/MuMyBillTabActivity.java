/*
 * Shows a three-column grid of nine bill categories and opens MuMyBillActivity for the tapped
 * cell. Each cell takes its title and logo from two parallel static arrays at the same index.
 * onCreate reads airNo, airId and cardNo, builds the title bar, then finds and configures the
 * grid. The item click listener forwards those three values together with the tapped title and a
 * 1-based showType. The inner adapter keeps titles and logos aligned by position and hides the
 * divider under the last row.
 */
package com.ralrolio.lcgj.view.mu;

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

public class MuMyBillTabActivity extends BaseActivity
{
	private MyGridView gridView;

	private String airNo;
	private String airId;
	private String cardNo;
	
	/**
	 * Index i gives the title of cell i and, through getItem, its item value; the same index also
	 * picks the logo and becomes showType i+1, so the order here fixes what each cell opens.
	 */
	public static final int[] titleResIds = {R.string.mu_add_the_beneficiary, R.string.mu_accumulate, R.string.mu_account_merge,
		R.string.mu_artificial_regeneration, R.string.mu_conversion, R.string.mu_present_exp,
		R.string.mu_buy_credits, R.string.mu_activities_cancelled, R.string.mu_integral_failure};
	
	/**
	 * Must have at least as many entries as titleResIds, because getView indexes it with positions
	 * bounded by the title count.
	 */
	public static final int[] logoResIds = {R.mipmap.logo75, R.mipmap.logo69, R.mipmap.logo70,
		R.mipmap.logo76, R.mipmap.logo65, R.mipmap.logo77, R.mipmap.logo66, 
		R.mipmap.logo78, R.mipmap.logo64};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Saved values are read before super.onCreate, but intent extras below overwrite all three
		// whenever the intent carries a bundle, so saved state only matters when extras are
		// absent.
		if(savedInstanceState != null){
			airNo = savedInstanceState.getString("airNo");
			airId = savedInstanceState.getString("airId");
			cardNo = savedInstanceState.getString("cardNo");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mileage_detail_gridview);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			airNo = bundle.getString("airNo");
			airId = bundle.getString("airId");
			cardNo = bundle.getString("cardNo");
		}
		// These run after setContentView because they look up views in that layout; findGridView
		// must run before setupGridView, which dereferences gridView.
		initTitleBar();
		findGridView();
		setupGridView();
	}

	private void initTitleBar()
	{
		ImageView mBtnLeft = (ImageView)findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		View mLine = findViewById(R.id.title_line);
		// INVISIBLE hides the title underline but keeps its space in the layout.
		mLine.setVisibility(View.INVISIBLE);
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mTitleCenter.setText(getResources().getString(
				R.string.my_bill));
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(backClickListener);
	}
	
	/**
	 * Created by a field initializer, so it exists before onCreate attaches it in initTitleBar; it
	 * reacts only to the back image's id.
	 */
	ClickThrottleListener backClickListener = new ClickThrottleListener() {

		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				exit();
				break;

			default:
				break;
			}
		}
	};
	
	private void findGridView()
	{
		gridView = (MyGridView) findViewById(R.id.gridview);
	}

	private void setupGridView()
	{
		gridView.setAdapter(new MyBillTabAdapter(this, titleResIds, logoResIds));
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		gridView.setFocusable(false);
		// A fully transparent selector, so a tapped cell shows no highlight.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(itemClickListener);
	}
	
	/**
	 * arg2 is the tapped position. For example, tapping the third cell (arg2 = 2) sends
	 * titleResIds[2] as MileageDetailTitle and the string "3" as showType.
	 */
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Bundle bundle = new Bundle();
			bundle.putString("airNo", airNo);
			bundle.putString("airId", airId);
			bundle.putString("cardNo", cardNo);
			bundle.putInt("MileageDetailTitle", titleResIds[arg2]);
			bundle.putString("showType", (arg2 + 1)+"");
			BaseActivity.showActivity(MuMyBillTabActivity.this, MuMyBillActivity.class, bundle);
		}
	};
	
	class MyBillTabAdapter extends BaseAdapter
	{

		private Context context;
		private int[] titleIds;
		private int[] logoIds;
		public MyBillTabAdapter(Context context,
				int[] focusList, int[] tabsLogo) {
			this.context = context;
			this.titleIds = focusList;
			this.logoIds = tabsLogo;
		}
		
		@Override
		public int getCount()
		{
			return titleIds.length;
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the boxed string resource id, not the resolved text.
			return titleIds[position];
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates the row layout only for new views and caches its children in a ViewHolder
			// tag, so recycled views skip findViewById.
			if (convertView == null) {
				// With a null parent, the root layout parameters of gridview_item are not applied.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gridview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) convertView
						.findViewById(R.id.tv_item);
				viewHolder.logoView = (ImageView) convertView
						.findViewById(R.id.detail_logo);
				viewHolder.divider = (View) convertView
						.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.titleView.setText(titleIds[position]);
			viewHolder.logoView.setBackgroundResource(logoIds[position]);
			updateDivider(position, viewHolder.divider);
			
			return convertView;
		}
		
		private final class ViewHolder {
			private TextView titleView;
			private ImageView logoView;
			private View divider;
		}
		
		// Hides the divider of the items in the last row of the three-column grid.
		private void updateDivider(int position, View view) {
			// fulNum is the number of cells in an incomplete last row. With 9 titles it is 0, so
			// positions 6 to 8 lose their divider. With 10 it would be 1, and position + 2 > 10
			// would match position 9 only.
			int fulNum = titleIds.length % 3;
			if (0 == fulNum && titleIds.length - 3 <= position) {
				view.setVisibility(View.GONE);
			} else if (position + fulNum + 1 > titleIds.length) {
				view.setVisibility(View.GONE);
			}
		}
	}
}
