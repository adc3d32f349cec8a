/*
 * Shows the user's messages in a ListView and lets them be picked for removal. A static selectMode
 * flag, shared by every instance, decides in getView whether each row's checkbox is visible. Each
 * checkbox click flips the item's selected flag and calls the OnRemoveListener, so
 * setRemoveListener must have been called before the first click. Rows show nickname, content,
 * date, a state icon driven by the status field and an avatar loaded by Glide.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolNews;
import com.ralrolio.lcgj.bean.ProtocolNews.NewsList;
import com.ralrolio.lcgj.view.components.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyNewsAdapter extends BaseAdapter {

	private List<ProtocolNews.NewsList> newsList = new ArrayList<ProtocolNews.NewsList>();
	private Context context;
	private OnRemoveListener removeListener;
	/**
	 * The flag is static, so setting it affects all instances; rows change only when getView runs
	 * again, so the list must be redrawn after a change.
	 */
	public static boolean selectMode = false;

	/*
	 * 设置是否是选择模式
	 */
	public static void setSelectMode(boolean isselecttitle) {
		selectMode = isselecttitle;
	}

	public MyNewsAdapter(Context myContext, List<NewsList> mynewslist) {
		context = myContext;
		this.newsList = mynewslist;
	}

	/**
	 * Returns the same list object the adapter reads, so the caller can inspect or change the
	 * selected flags in place.
	 */
	public List<ProtocolNews.NewsList> getNewsList() {
		return newsList;
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyNewsViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mynews_list_item, null);
			viewHolder = new MyNewsViewHolder();

			viewHolder.selectCheckBox = (CheckBox) convertView
					.findViewById(R.id.check_select);
			viewHolder.itemLeft = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			viewHolder.headIcon = (CircleImageView) convertView
					.findViewById(R.id.msgheadIcon);
			viewHolder.nickName = (TextView) convertView
					.findViewById(R.id.nickName);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.content);
			viewHolder.date = (TextView) convertView.findViewById(R.id.data);
			viewHolder.stateIcon = (ImageView) convertView
					.findViewById(R.id.msg_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyNewsViewHolder) convertView.getTag();
		}

		try {
			// The left item block gets full width and content height on every bind, which resets
			// whatever layout params a recycled row carried.
			android.widget.LinearLayout.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			viewHolder.itemLeft.setLayoutParams(lp1);

			final NewsList mnewList = newsList.get(position);
			if (selectMode) {
				viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
			} else {
				viewHolder.selectCheckBox.setVisibility(View.GONE);
			}
			// The checked state comes from the model on each bind, because the checkbox of a
			// recycled row may still show another item's state.
			viewHolder.selectCheckBox.setChecked(mnewList.isSelected());

			final MyNewsViewHolder holder = viewHolder;
			// A new listener is set on every bind, so that it captures this row's item and holder
			// rather than those of an earlier position.
			viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mnewList.isSelected()) {
						try {
							holder.selectCheckBox.setChecked(false);
							mnewList.setSelected(false);
						} catch (Exception e) {

							e.printStackTrace();
						}

					} else {
						try {
							holder.selectCheckBox.setChecked(true);
							mnewList.setSelected(true);
						} catch (Exception e) {

						}
					}
					removeListener.onRemove();
				}
			});
			// Status "0" shows the state icon and "1" hides it; any other value leaves the
			// visibility the recycled row already had.
			if (mnewList.getStatus().equals("0")) {
				viewHolder.stateIcon.setVisibility(View.VISIBLE);
			} else if (mnewList.getStatus().equals("1")) {
				viewHolder.stateIcon.setVisibility(View.GONE);
			}
			viewHolder.content.setText(mnewList.getContent());

			viewHolder.date.setText(mnewList.getCreated());
			viewHolder.nickName.setText(mnewList.getNickName());
			// Glide shows the logo14 placeholder until the avatar loads, and it skips its
			// transition animation.
			Glide.with(context).load(mnewList.getHeadIcon()).dontAnimate()
					.placeholder(R.mipmap.logo14).into(viewHolder.headIcon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private final class MyNewsViewHolder {
		private TextView nickName;
		private TextView content;
		private TextView date;
		private ImageView stateIcon;
		private RelativeLayout itemLeft;
		private CheckBox selectCheckBox;
		private CircleImageView headIcon;
	}

	public void setRemoveListener(OnRemoveListener onremove) {
		removeListener = onremove;
	}

	/**
	 * Called after every selection toggle, whether the item was selected or deselected.
	 */
	public interface OnRemoveListener {
		public void onRemove();
	}

}
