/*
 * Shows mileage-sharing records from ProtocoSharedMileage with an airline logo and name, the
 * spaced card number, the shared mileage, an amount in 元 and a formatted creation time. getView
 * inflates shared_record_list_item and caches a holder on first use, reads it back from the tag on
 * reuse, and then binds the record inside a try block. loadAirInfo turns the airline id string
 * into a logo drawable and a name string resource. A binding error is printed, and the row is
 * returned as far as it was filled.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocoSharedMileage;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SharedMileageAdapter extends BaseAdapter {
    LayoutInflater                    inflater;
    private     Context               context;
    private     List<ProtocoSharedMileage>   sharedList = new ArrayList<ProtocoSharedMileage>();

    /**
     * Keeps the caller's list by reference; the initial empty list is discarded.
     */
    public SharedMileageAdapter(Context context, List<ProtocoSharedMileage> sharedList){
        this.context = context;
        this.sharedList = sharedList;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return sharedList.size();
    }

    @Override
    public Object getItem(int position) {
        return sharedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SharedViewHolder viewHolder;
        // New rows are inflated and their six views cached; recycled rows supply the holder from
        // their tag.
        if(null == convertView) {
            viewHolder = new SharedViewHolder();
            convertView = inflater.inflate(R.layout.shared_record_list_item, null);
            viewHolder.airLogo = (ImageView) convertView.findViewById(R.id.air_logo);
            viewHolder.airName = (TextView) convertView.findViewById(R.id.air_name);
            viewHolder.cardNo = (TextView) convertView.findViewById(R.id.card_no);
            viewHolder.mileage = (TextView) convertView.findViewById(R.id.mileage);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SharedViewHolder) convertView.getTag();
        }
              try {
                  final ProtocoSharedMileage shared = sharedList.get(position);

                  // An unknown airline id leaves the name empty and the logo as it was.
                  loadAirInfo(shared.getAirId(), viewHolder.airLogo, viewHolder.airName);

                  // The card number spaced by StringUtils.formatWithSpaces is wrapped in
                  // parentheses.
                  viewHolder.cardNo.setText("("+StringUtils.formatWithSpaces(shared.getCardNo())+")");
                  // Mileage is followed by 里程, e.g. 5000 becomes 5000里程.
                  viewHolder.mileage.setText(shared.getShareMile() + "里程");

                    // m stays empty if formatting throws NumberFormatException, and then the text
                    // is just 元.
                    String m = "";
                    try {
                        // Example: a share money of 12345 gives 123.45, which the 0.00 pattern
                        // keeps at two decimals, shown as 123.45元. A null amount throws
                        // NullPointerException, which this inner catch does not take, so the outer
                        // catch ends binding and the price and date are left unset.
                        final float size = shared.getShareMoney().longValue() / 100.0f;
                        final java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
                        m = df.format(size);
                    } catch (final NumberFormatException e) {
                    }

                    viewHolder.price.setText(m + "元");
                  viewHolder.date.setText(DateUtils.formatTimestamp(shared.getCdt()));
              } catch (final Exception e) {
                  e.printStackTrace();
              }
          return convertView;
      }

      /**
       * Matches with airId.equals, so a null id throws here and reaches the caller's catch.
       */
      private void loadAirInfo(String airId, ImageView logo, TextView airName) {
          int airLogo = 0;
          String name = "";
          Resources r = context.getResources();
          if (airId.equals("3")) {
              airLogo = R.mipmap.logo22;
              name = r.getString(R.string.ca_aviation);
          } else if (airId.equals("1")) {
              airLogo = R.mipmap.logo24;
              name = r.getString(R.string.cz_aviation);
          } else if (airId.equals("2")) {
              airLogo = R.mipmap.logo23;
              name = r.getString(R.string.mu_aviation);
          } else if (airId.equals("4")) {
              airLogo = R.mipmap.logo72;
              name = r.getString(R.string.hu_aviation);
          } else if (airId.equals("5")) {
              airLogo = R.mipmap.logo82;
              name = r.getString(R.string.mf_aviation);
          }
          // airLogo stays 0 when no id matched, so the logo is not replaced; on a reused row it
          // keeps the previous record's image.
          if (airLogo > 0)
              logo.setBackgroundResource(airLogo);
          airName.setText(name);
      }

      /**
       * Holder for the six views of one record row.
       */
      private final class SharedViewHolder {
          ImageView airLogo;
          TextView airName;
          TextView cardNo;
          TextView mileage;
          TextView price;
          TextView date;
      }
}
