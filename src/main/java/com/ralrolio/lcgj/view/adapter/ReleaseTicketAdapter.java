/*
 * Binds ticket release records to list rows: status, departure date with cabin, cities, airline
 * name with mileage, take-off and landing times, airline banner and a total price. Rows are
 * recycled through a ViewHolder kept in the row's tag, and each getView call binds the record at
 * the given position. The total combines a mileage fee from MoneyUtil with the record's name
 * price, construction fee and surcharge.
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
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocolReleaseTicke;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.MoneyUtil;

import java.util.ArrayList;
import java.util.List;

/*
 *机票上架adapter
 */
public class ReleaseTicketAdapter extends BaseAdapter {
	private Context context;
	private List<ProtocolReleaseTicke.ReleaseTickeList> records = new ArrayList<ProtocolReleaseTicke.ReleaseTickeList>();
	private LayoutInflater inflater;
	private Resources resources;

	/**
	 * Keeps the caller's list reference, so changes to it appear after a refresh.
	 */
	public ReleaseTicketAdapter(Context context, List<ProtocolReleaseTicke.ReleaseTickeList> records) {
		this.context = context;
		this.records = records;
		inflater    = LayoutInflater.from(context);
		resources   = context.getResources();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up only when a row is first inflated; later calls take the holder from
		// the tag.
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.releae_ticket_audit_item, null);	
			viewHolder.flightDateText=(TextView) convertView.findViewById(R.id.flight_date);
			viewHolder.originText=(TextView) convertView.findViewById(R.id.origination);
			viewHolder.destinationText=(TextView) convertView.findViewById(R.id.destination);
			viewHolder.priceText = (TextView) convertView.findViewById(R.id.price);
			viewHolder.statusText=(TextView) convertView.findViewById(R.id.status);
			viewHolder.airNameOrMileageText = (TextView) convertView.findViewById(R.id.airname_or_mileage);
			viewHolder.departureDateText = (TextView) convertView.findViewById(R.id.departure_date);
			viewHolder.paymentText = (TextView) convertView.findViewById(R.id.payment);
			viewHolder.airLogo = (ImageView) convertView.findViewById(R.id.air_logo);				
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Any exception while binding is swallowed, and the row is returned with fields from an
		// earlier record left in place.
		try {
			ProtocolReleaseTicke.ReleaseTickeList rl = records.get(position);

			viewHolder.statusText.setText(resources.getString(AirlineTables.getOrderStatusRes(rl.getStatus())));
			// The start time is shown as a date, followed by four spaces and the cabin in
			// parentheses.
			viewHolder.flightDateText.setText(DateUtils.toChineseDateTime(rl.getFlightStartTime())+"    ("+rl.getShippingSpace()+")");		
			viewHolder.originText.setText(rl.getFromCity());		
			viewHolder.destinationText.setText(rl.getToCity());		
			// Shows the airline name from AirlineTables, a full-width colon, then the mileage.
			viewHolder.airNameOrMileageText.setText(resources.getString(AirlineTables.getAirlineNameRes(rl.getAirId()) )+"："+rl.getMileage());		
			// The start and end times are both reduced to time of day and filled into the
			// take_off_time text.
			viewHolder.departureDateText.setText(String.format(resources.getString(R.string.take_off_time), DateUtils.toTimeOfDay(rl.getFlightStartTime()), DateUtils.toTimeOfDay(rl.getFlightEndTime())) );		
			viewHolder.airLogo.setBackgroundResource(AirlineTables.getAirlineBannerRes(rl.getAirId()));
			//价格
			Long    price = (long) 0;
			// A missing or zero price falls back to the mileage price. For example, a null price
			// and a mileage price of 15 give 15.
			if(rl.getPrice()!=null&&rl.getPrice()>0){
				 price = rl.getPrice();
			}else{
				price = rl.getMileagePrice();
			}
			// The mileage fee uses a fixed unit of 100, and formatTotal then combines it with the
			// name price, construction fee and surcharge.
			String total = MoneyUtil.formatTotal(MoneyUtil.calculateMileageFee(price, rl.getMileage(), 100), rl.getNamePrice(), rl.getAirConstruction(), rl.getAirSurcharge());
			viewHolder.priceText.setText("￥"+total);		

		} catch (Exception e) {
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView originText;
		private TextView destinationText;
		private TextView priceText;
		private TextView departureDateText;
		private TextView paymentText;
		private TextView flightDateText;
		private TextView statusText;
		private TextView airNameOrMileageText;
		private ImageView airLogo;
	}

}
