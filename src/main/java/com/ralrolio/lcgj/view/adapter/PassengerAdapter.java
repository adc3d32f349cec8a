/*
 * Turns a list of passenger records into rows for an Android list view, one row per record. The
 * first time a row is built, getView inflates passengers_information_item and caches its five text
 * views in a PassengerViewHolder stored as the view tag; later calls reuse a recycled row by
 * reading that tag back. Binding fills the Chinese and English name fields and a credentials line
 * that adds the certificate type name from AirlineTables. The adapter keeps the caller's list
 * reference, so the count and items are whatever that list holds when the view asks.
 */
package com.ralrolio.lcgj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocoPassengerInformation;

import java.util.List;

public class PassengerAdapter extends BaseAdapter {
        private Context context;
        private List<ProtocoPassengerInformation> passengers;
        public PassengerAdapter(Context context, List<ProtocoPassengerInformation> passengers) {
                this.context = context;
                this.passengers = passengers;
        }

        @Override
        public int getCount() {
                return passengers.size();
        }

        @Override
        public Object getItem(int position) {
                return passengers.get(position);
        }

        @Override
        public long getItemId(int position) {
                // The id is just the position, so an id names a slot in the list and stays with
                // that slot if the list is reordered.
                return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                PassengerViewHolder holder;
                // The findViewById lookups run only for newly inflated rows; a recycled row
                // depends on the holder stored by setTag below, so the tag must be set before the
                // row is first returned.
                if (convertView == null) {
                        holder = new PassengerViewHolder();
                        convertView = LayoutInflater.from(context).inflate(R.layout.passengers_information_item, null);
                        holder.lastNameCnText = (TextView) convertView.findViewById(R.id.last_name_cn);
                        holder.firstNameCnText = (TextView) convertView.findViewById(R.id.first_name_cn);
                        holder.lastNameEnText = (TextView) convertView.findViewById(R.id.last_name_en);
                        holder.firstNameEnText = (TextView) convertView.findViewById(R.id.first_name_en);
                        holder.credentialsText = (TextView) convertView.findViewById(R.id.credentials);
                        convertView.setTag(holder);
                } else {
                        holder = (PassengerViewHolder) convertView.getTag();
                }

                // 绑定数据
                try {
                        // If reading the record or setting any text throws, the remaining fields
                        // are skipped and the row is still returned.
                        ProtocoPassengerInformation p = passengers.get(position);
                        // A null entry leaves every field as it was, so a recycled row keeps the
                        // text of the passenger it last showed.
                        if(p != null){
                                holder.lastNameCnText.setText(p.getPassengerLastName());
                                holder.firstNameCnText.setText(p.getPassengerFirstName());
                                holder.lastNameEnText.setText(p.getPassengerLastNameEn());
                                holder.firstNameEnText.setText(p.getPassengerFirstNameEn());
                                // The credential number comes first, then three spaces and the
                                // certificate type name in parentheses, for example "G1234567
                                // (name)".
                                holder.credentialsText.setText(p.getPassengerCredentials()+"   ("+AirlineTables.getCertTypeName(p.getPassengerCertificateType())+")");
                        }
                } catch (Exception e){
                }
                return convertView;
        }

        /**
         * Plain holder whose fields the outer adapter reads and writes directly, so that reused
         * rows skip the view lookups.
         */
        class PassengerViewHolder {
                private TextView lastNameCnText;
                private TextView firstNameCnText;
                private TextView lastNameEnText;
                private TextView firstNameEnText;
                private TextView credentialsText;
                }
}
