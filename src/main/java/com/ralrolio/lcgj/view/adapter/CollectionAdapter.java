/*
 * Adapts a list of ActivityItem entries into collection_list_item rows showing a title, extension
 * text, click count, airline name, airline logo and activity image. The caller's list is held by
 * reference and read directly by getCount, getItem and getView. Each inflated row caches its views
 * in a ViewHolder kept as the row's tag, so recycled rows skip the lookups. A listener taking a
 * row position can be registered through setOnClickListener and is held in a field.
 */
package com.ralrolio.lcgj.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolActivityItem.ActivityItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表
 * 
 */
@SuppressLint("InflateParams")
public class CollectionAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Replaced by the constructor argument, so edits the caller makes to its list appear after
     * notifyDataSetChanged.
     */
    private List<ActivityItem> list = new ArrayList<ActivityItem>();
    private OnClickListener onClickListener;

    public CollectionAdapter(Context mContext, List<ActivityItem> list) {
        super();
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so an item's id changes if earlier items are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // A null parent means the row root's layout params are ignored, which the SuppressLint
            // annotation accepts.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.collection_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mActivityLogo = (ImageView) convertView.findViewById(R.id.activity_logo);
            // This view is cached but getView sets nothing on it, so it shows whatever the layout
            // defines.
            viewHolder.mActivityCollection = (ImageView) convertView.findViewById(R.id.activity_collection);
            viewHolder.mActivityAirlogo = (ImageView) convertView.findViewById(R.id.activity_airlogo);
            viewHolder.mActivityTitle = (TextView) convertView.findViewById(R.id.activity_title);
            viewHolder.mActivityExtension = (TextView) convertView.findViewById(R.id.activity_extension);
            viewHolder.mActivityClickNum = (TextView) convertView.findViewById(R.id.activity_clickNum);
            viewHolder.mActivityAirname = (TextView) convertView.findViewById(R.id.activity_airname);

            convertView.setTag(viewHolder);
        } else {
            // Reuse relies on every inflated row having had its holder set as the tag in the
            // branch above.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // If getItem or a setter throws, the error is printed and a recycled row may still show
        // parts of an earlier item.
        try {
            ActivityItem air = list.get(position);
            viewHolder.mActivityTitle.setText(air.getTitle());
            viewHolder.mActivityExtension.setText(air.getExtension());
            viewHolder.mActivityClickNum.setText(air.getClickNum());
            viewHolder.mActivityAirname.setText(air.getAirName());

            // Two independent requests: the airline logo falls back to default_logo and the
            // activity image to default_logo1 while loading; each target replaces any earlier
            // request left on a recycled view.
            Glide.with(mContext).load(air.getAirLogo()).centerCrop().placeholder(R.drawable.default_logo)
                    .crossFade().into(viewHolder.mActivityAirlogo);
            Glide.with(mContext).load(air.getImgUrl()).centerCrop().placeholder(R.drawable.default_logo1).crossFade()
                    .into(viewHolder.mActivityLogo);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mActivityLogo, mActivityCollection, mActivityAirlogo;
        private TextView mActivityTitle, mActivityExtension, mActivityClickNum, mActivityAirname;
    }

    /**
     * Stores a single listener; a later call replaces it and null clears it.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The position passed here matches the index used by getItem.
     */
    public interface OnClickListener {
        public void onClick(int position);
    }

}
