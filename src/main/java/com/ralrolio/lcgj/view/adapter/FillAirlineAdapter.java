/*
 * Shows airline entries as airlines_list_item rows with the name, ticket tips and a logo that
 * Glide loads. An activity strip with its own image and text appears only when the entry's
 * getTips() is not empty. Rows are reused through a ViewHolder in the view tag, and each bind sets
 * every field and the strip's visibility.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocoFillAirline;
import com.ralrolio.lcgj.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 补录机票时显示的航空公司列表适配器
 */
public class FillAirlineAdapter extends BaseAdapter {

    private Context context;
    /**
     * This empty list is replaced by the caller's list in the constructor, without a copy.
     */
    private List<ProtocoFillAirline.FillList> fillList = new ArrayList<ProtocoFillAirline.FillList>();

    public FillAirlineAdapter(Context context, List<ProtocoFillAirline.FillList> airlinesList) {
        this.context = context;
        fillList = airlinesList;
    }

    @Override
    public int getCount() {
        return fillList.size();
    }

    @Override
    public Object getItem(int position) {
        return fillList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Views are looked up once for each new row and then reused from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.airlines_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.activityLayout = (LinearLayout) convertView.findViewById(R.id.fill_activity_layout);
            viewHolder.airLogo = (ImageView) convertView.findViewById(R.id.air_logo);
            viewHolder.airName = (TextView) convertView.findViewById(R.id.air_name);
            viewHolder.tips = (TextView) convertView.findViewById(R.id.tips);
            viewHolder.tipsImage =(ImageView) convertView.findViewById(R.id.tips_img);
            viewHolder.activityName = (TextView) convertView.findViewById(R.id.activity_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Sets the View content.
        try {
            ProtocoFillAirline.FillList air = fillList.get(position);
            viewHolder.airName.setText(air.getAirName());
            // The tips TextView gets getTicketTips(), while getTips() decides the activity strip
            // below and fills its text.
            viewHolder.tips.setText(air.getTicketTips());
            Glide.with(context).load(air.getAirLogo()).centerCrop().placeholder(R.mipmap.default_logo)
                    .crossFade().into(viewHolder.airLogo);

            // Visibility is set in both branches, because a recycled row may still be showing the
            // previous entry's strip.
            if (!StringUtils.isEmpty(air.getTips())) {
                viewHolder.activityLayout.setVisibility(View.VISIBLE);
                // The activity image uses the same centerCrop and default_logo placeholder as the
                // logo.
                Glide.with(context).load(air.getTipsImg()).centerCrop().placeholder(R.mipmap.default_logo)
                        .crossFade().into(viewHolder.tipsImage);
                viewHolder.activityName.setText(air.getTips());
            } else {
                // GONE takes the strip out of the layout, so rows without an activity are shorter.
                viewHolder.activityLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A failing entry is printed and skipped, so the list keeps drawing the other rows.
            e.printStackTrace();
        }
            return convertView;
    }

    private final class ViewHolder{
        private LinearLayout activityLayout;
        private ImageView airLogo;
        private TextView airName;
        private TextView tips;
        private ImageView tipsImage;
        private TextView activityName;
    }
}
