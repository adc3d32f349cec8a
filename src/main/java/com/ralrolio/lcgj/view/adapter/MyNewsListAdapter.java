/*
 * Binds a list of news entries into list rows, each with a nickname, content text, creation time,
 * head icon, a state indicator and a selection checkbox. The static isselecttitle flag is shared
 * by every instance and decides whether the checkboxes show. Clicking a checkbox flips that
 * entry's selected flag and then calls the listener registered through setOnAddClickListener. That
 * listener can ask isGroupNewsAllTrue whether every entry is now selected.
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
import com.ralrolio.lcgj.bean.ProtocolNews.NewsList;
import com.ralrolio.lcgj.view.components.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MyNewsListAdapter extends BaseAdapter
{
	private Context mContext;
	private List<NewsList> newsList = new ArrayList<NewsList>();
	private OncheckClickListener menuremove;
	/**
	 * Static, so a change affects every instance of this adapter. A row picks up the change only
	 * when getView runs for it again.
	 */
	public static boolean isselecttitle=false;

	public static boolean isIsselecttitle() {
		return isselecttitle;
	}
	public static void setIsselecttitle(boolean isselecttitle) {
		MyNewsListAdapter.isselecttitle = isselecttitle;
	}

	public List<NewsList> getNewsList() {
		return newsList;
	}
	public void setNewsList(List<NewsList> newsList) {
		this.newsList = newsList;
	}

	//构造
	public MyNewsListAdapter(Context context,List<NewsList> mynewslist) 
	{
		mContext = context;
		// Keeps the caller's list itself, replacing the empty list from the field initializer, so
		// later changes to that list show up in getCount and getView.
		newsList=mynewslist;
	}
	
	@Override
	public int getCount() 
	{
		return newsList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	/**
	 * Returns true for an empty list. Otherwise it stops at the first unselected entry: with
	 * entries selected, unselected, selected, it returns false at index 1.
	 */
	public boolean isGroupNewsAllTrue(){

		for(int i = 0; i < getCount(); i++){
			if(newsList.get(i).isSelected()==false){
				return false;
			}
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder=null;

		// Only a new row is inflated and has its views looked up; the holder is then stored in the
		// tag so recycled rows reuse it.
		if(convertView==null)
		{
			convertView=LayoutInflater.from(mContext).inflate(R.layout.mynews_list_item, null);
			holder=new ViewHolder();
			holder.check=(CheckBox) convertView.findViewById(R.id.check_select);
			holder.item_left=(RelativeLayout) convertView.findViewById(R.id.item_left);
			holder.mUserHeadicon=(CircleImageView) convertView.findViewById(R.id.msgheadIcon);
			holder.mNickName=(TextView) convertView.findViewById(R.id.nickName);
			holder.mcontent=(TextView) convertView.findViewById(R.id.content);
			holder.mdata=(TextView) convertView.findViewById(R.id.data);
			holder.msg_state=(ImageView) convertView.findViewById(R.id.msg_state);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		try
		{
			// Width and height are reset on every bind, whether the row is new or recycled.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			holder.item_left.setLayoutParams(lp1);	
			
			final NewsList mnewList=newsList.get(position);
			
			if (isselecttitle) {
				holder.check.setVisibility(View.VISIBLE);
			}
			else{			
				holder.check.setVisibility(View.GONE);
			}

			// The checked state comes from the entry rather than the recycled view, so a reused
			// row does not carry over the previous entry's tick.
			holder.check.setChecked(mnewList.isSelected());
			final ViewHolder holder1=holder;
			// A new listener is set on each bind, replacing the one from the row's previous entry,
			// and it captures this entry and this holder.
			holder.check.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {				
					if(mnewList.isSelected()){
						try
						{
							holder1.check.setChecked(false);
							mnewList.setSelected(false);
						}catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else{
						try
						{
							holder1.check.setChecked(true);
							mnewList.setSelected(true);
						}catch (Exception e)
						{
						}				
					}
					// Called after the entry's flag has changed, so the listener sees the new
					// selection.
					menuremove.oncheck();
				}
			});

			// Only "0" shows the indicator and only "1" hides it; any other status leaves its
			// visibility as this view last had it. A null status throws and is handled by the
			// catch below.
			if(mnewList.getStatus().equals("0")){
				holder.msg_state.setVisibility(View.VISIBLE);
			}
			else if(mnewList.getStatus().equals("1")){
				holder.msg_state.setVisibility(View.GONE);
			}
			holder.mcontent.setText(mnewList.getContent());
			holder.mdata.setText(mnewList.getCreated());
			holder.mNickName.setText(mnewList.getNickName());
			// Glide shows the placeholder until the head icon loads and skips its fade-in
			// animation.
			Glide
					.with(mContext)
					.load(mnewList.getHeadIcon())
					.dontAnimate()
					.placeholder(R.drawable.logo14)
					.into(holder.mUserHeadicon);
		} catch (Exception e)
		{
			// Any failure while binding is printed, and the row is still returned with whatever
			// fields were set before the failure.
			e.printStackTrace();
		}



		return convertView;
	}

	public void setOnAddClickListener(OncheckClickListener onremove){
		this.menuremove = onremove;
	}	
	public interface OncheckClickListener
	{
		void oncheck();
	}

	private final class ViewHolder 
	{
		private CheckBox check;//复选框
		private RelativeLayout item_left;
		private CircleImageView mUserHeadicon;
		private TextView  mNickName;
		private TextView mcontent,mdata;
		private ImageView msg_state; //状态
	}
}
