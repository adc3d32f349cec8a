/*
 * Lists ActivityItem entries with activity_expired_list_item, each row showing a Glide-loaded
 * cover, title, extension text and a strip of airline logos. Rows are recycled through a holder
 * kept in the view's tag. Each bind rebuilds the logo strip and shows the airline name only for a
 * single-airline item. Exceptions during binding or logo loading are printed, not rethrown.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolActivityItem.ActivityItem;
import com.ralrolio.lcgj.bean.ProtocolActivityItem.ActivityItem.AirCompanyList;
import com.ralrolio.lcgj.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpiredActivityListAdapter extends BaseAdapter {

	private Context context;
	private List<ActivityItem> activities = new ArrayList<>();

	public ExpiredActivityListAdapter(Context context, List<ActivityItem> activities) {
		super();
		this.context = context;
		// The caller's list is stored as is. Changes to it reach the rows after
		// notifyDataSetChanged.
		this.activities = activities;
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public Object getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExpiredViewHolder viewHolder;
		// Only a fresh row is inflated and searched for its children. A reused row gets its holder
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_expired_list_item, null);
			viewHolder = new ExpiredViewHolder();
			viewHolder.logoView = (ImageView) convertView.findViewById(R.id.activity_logo);
			viewHolder.airLogoLayout = (LinearLayout) convertView.findViewById(R.id.airlogo_layout);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.activity_title);
			viewHolder.extensionView = (TextView) convertView.findViewById(R.id.activity_extension);
			viewHolder.airNameView = (TextView) convertView.findViewById(R.id.activity_airname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ExpiredViewHolder) convertView.getTag();
		}

		try {
			// Binding follows a fixed order: logos, airline name, title, extension, cover. A throw
			// at any step, such as a null airline list at the size check, leaves the later views
			// as the recycled row had them.
			ActivityItem ai = activities.get(position);
			List<AirCompanyList> acls = ai.getAirCompanyList();
			loadAirLogos(viewHolder.airLogoLayout, acls);
			// The name is visible only for exactly one airline. For example, two airlines yield
			// two logos and no name text.
			if (acls.size() == 1) {
				viewHolder.airNameView.setText(acls.get(0).getAirName());
				viewHolder.airNameView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.airNameView.setVisibility(View.GONE);
			}
			viewHolder.titleView.setText(ai.getTitle());
			viewHolder.extensionView.setText(ai.getExtension());
			// Glide shows default_logo1 until the cover arrives and replaces any pending load for
			// this recycled ImageView.
			Glide.with(context).load(ai.getImgUrl()).centerCrop().placeholder(R.mipmap.default_logo1).crossFade().into(viewHolder.logoView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Rebuilds the logo strip from scratch on every bind: it removes the old children, then adds a
	 * 20dp square ImageView per airline, loaded by Glide with default_logo as placeholder.
	 */
	@SuppressWarnings("deprecation")
	private void loadAirLogos(LinearLayout layout, List<AirCompanyList> acls) {
		try {
			// Removal is required because the layout may still hold logos from the item this row
			// showed previously.
			layout.removeAllViews();
			ImageView img;
			// dp2px converts 20dp to pixels for the current screen. The single LayoutParams is
			// reused for every logo.
			LayoutParams ll = new LayoutParams(DensityUtils.dp2px(context, 20.0F), DensityUtils.dp2px(context, 20.0F));
			for (int i = 0; i < acls.size(); i++) {
				img = new ImageView(context);
				Glide.with(context).load(acls.get(i).getAirLogo()).centerCrop().placeholder(R.mipmap.default_logo).crossFade().into(img);
				layout.addView(img, ll);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class ExpiredViewHolder {
		private ImageView logoView;
		private LinearLayout airLogoLayout;
		private TextView titleView;
		private TextView extensionView;
		private TextView airNameView;
	}
}
