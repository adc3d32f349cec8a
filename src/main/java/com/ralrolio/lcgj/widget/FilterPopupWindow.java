/*
 * Fills a popup window with up to three filter sections taken from a ProtocolFilter: airlines,
 * categories and sort orders. Each section gets its title text and one checkable button per list
 * entry, placed in its own FlowLayout. The constructor first inflates the layout and looks up the
 * six views, then populates them, so the lookup has to stay ahead of the data step.
 */
package com.ralrolio.lcgj.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolAirCompany;
import com.ralrolio.lcgj.bean.ProtocolCategoryList;
import com.ralrolio.lcgj.bean.ProtocolFilter;
import com.ralrolio.lcgj.view.components.CheckableButton;
import com.ralrolio.lcgj.view.components.FlowLayout;

public class FilterPopupWindow extends PopupWindow{

	/**
	 * Title and container pairs, one pair per section; only initData writes into them.
	 */
	private TextView mFilterTitle1;
	private FlowLayout mFlowLayout1;
	private TextView mFilterTitle2;
	private FlowLayout mFlowLayout2;
	private TextView mFilterTitle3;
	private FlowLayout mFlowLayout3;
	
	private ProtocolFilter filter;
	
	private Context context;


	public FilterPopupWindow(Context context, ProtocolFilter filter) {
		super(context);
		
		this.context = context;
		this.filter = filter;
		
		findViewById();
		
		initData();
	
	}
	
	private void findViewById() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated without a parent, so the root element's layout attributes are not applied here.
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.filter_popup, null);
		setContentView(layout);
		
		mFilterTitle1 = (TextView) layout.findViewById(R.id.filter_title1);
		mFilterTitle2 = (TextView) layout.findViewById(R.id.filter_title2);
		mFilterTitle3 = (TextView) layout.findViewById(R.id.filter_title3);
		
		mFlowLayout1 = (FlowLayout) layout.findViewById(R.id.flow_layout1);
		mFlowLayout2 = (FlowLayout) layout.findViewById(R.id.flow_layout2);
		mFlowLayout3 = (FlowLayout) layout.findViewById(R.id.flow_layout3);
	}
	
	private void initData() {
		// This one LayoutParams object is handed to every button in all three sections, so a later
		// change to it would affect them all; the 4-pixel margins are raw pixels, not dp.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setMargins(4, 4, 4, 4);
		
		// A null filter, or a null section within it, leaves those titles and containers as the
		// layout defines them.
		if (filter != null) {
			ProtocolFilter.AirCompany air = filter.getAirCompany();
			ProtocolFilter.Category category = filter.getCategory();
			ProtocolFilter.Order order = filter.getOrder();
			int i = 0;
			
			if (air != null) {
				mFilterTitle1.setText(air.getTitleName());
				
				// One button per entry, in list order; the entry only supplies the button text.
				for (i = 0; i < air.getAirCompanyList().size(); i++) {
					ProtocolAirCompany acl = air.getAirCompanyList().get(i);
					Button btn = new CheckableButton(context);
					// Height is 32dp converted to pixels, while setTextSize(16) is taken as 16sp.
					btn.setHeight(dp2px(32));
					btn.setTextSize(16);
					btn.setTextColor(context.getResources().getColor(R.color.text_dark_grey));
					btn.setBackgroundResource(R.drawable.checkable_background);
					btn.setText(acl.getAirName());
					mFlowLayout1.addView(btn, ll);
				}
			}
			
			if (category != null) {
				mFilterTitle2.setText(category.getTitleName());
				
				for (i = 0; i < category.getCategoryList().size(); i++) {
					ProtocolCategoryList cl = category.getCategoryList().get(i);
					Button btn = new CheckableButton(context);
					btn.setHeight(dp2px(32));
					btn.setTextSize(16);
					btn.setTextColor(context.getResources().getColor(R.color.text_dark_grey));
					btn.setBackgroundResource(R.drawable.checkable_background);
					btn.setText(cl.getName());
					mFlowLayout2.addView(btn, ll);
				}
			}
			
			if (order != null) {
				mFilterTitle3.setText(order.getTitleName());
				
				for (i = 0; i < order.getOrderList().size(); i++) {
					ProtocolCategoryList ol = order.getOrderList().get(i);
					Button btn = new CheckableButton(context);
					btn.setHeight(dp2px(32));
					btn.setTextSize(16);
					btn.setTextColor(context.getResources().getColor(R.color.text_dark_grey));
					btn.setBackgroundResource(R.drawable.checkable_background);
					btn.setText(ol.getName());
					mFlowLayout3.addView(btn, ll);
				}
			}
		}
		
	}
	
	/**
	 * Multiplies by the screen density and truncates toward zero: 32dp at density 1.5 gives 48px,
	 * and 1dp at density 1.5 gives 1px.
	 */
	public int dp2px(int dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density);
	}

	
}
