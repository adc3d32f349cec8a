/*
 * Shows one of the user's released tickets. onCreate routes the back and price rows to one
 * throttled listener and calls onRetryClick, which fetches the ticket by its "id" extra and stores
 * it. show then writes the route, flight, passenger and status into one text view and the computed
 * total into the price row. A tap on the price row passes the stored price parts to
 * PriceDetailActivity, which works only after a load has succeeded. Requests are tagged with the
 * activity and cancelled in onDestroy.
 */
package com.ralrolio.lcgj.view.release.ticket;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocoReleaseTicketDdetails;
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.MoneyUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.release.SignedRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * One of my released tickets (extras "id", "state"): flight, passenger, state and price; the price opens its
 * breakdown.
 */
public class ReleaseTicketDetailsActivity extends BaseActivity {
    /**
     * Null until the first reply arrives; the click listener checks this before opening the
     * breakdown.
     */
    private ProtocoReleaseTicketDdetails ticket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_ticket_details);
        initStatusLayout();
        ImageView back = (ImageView) findViewById(R.id.btn_left_img);
        back.setBackgroundResource(R.mipmap.back_grey);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.title_center_text)).setText(R.string.ticket_details);
        findViewById(R.id.price_detail).setOnClickListener(clickListener);
        onRetryClick();
    }

    @Override
    public void onRetryClick() {
        statusLayout.showLoading();
        Map<String, String> query = new HashMap<String, String>();
        query.put("id", getIntent().getStringExtra("id"));
        // Ticket details use the plain form: there is no water param, and the auth code completes
        // the url itself.
        SignedRequest.post(this, this, "20009", new SignedRequest.Url() {
            @Override
            public String of(String auth) {
                return "http://ticket-api.example/orderlist/20009-detail-" + auth;
            }
        }, false, query, new SignedRequest.Callback() {
            @Override
            public void onData(String json) {
                ticket = JsonParser.parse(json, ProtocoReleaseTicketDdetails.class);
                show();
                statusLayout.showContent();
            }

            @Override
            public void onError(boolean network) {
                if (network) {
                    statusLayout.showNetworkError();
                } else {
                    statusLayout.showError();
                }
            }
        });
    }

    private void show() {
        // The mileage fee comes from the mileage price and the miles, with a fixed 100 as the
        // third argument. It is then passed to formatTotal together with the name price and the
        // getAirConstruction and getAirSurcharge values.
        String total = MoneyUtil.formatTotal(MoneyUtil.calculateMileageFee(ticket.getMileagePrice(), ticket.getMileage(), 100),
                ticket.getNamePrice(), ticket.getAirConstruction(), ticket.getAirSurcharge());
        ((TextView) findViewById(R.id.detail_text)).setText(ticket.getFromCity() + " - " + ticket.getToCity()
                + "\n" + getString(AirlineTables.getAirlineNameRes(ticket.getAirId())) + "  " + ticket.getShippingSpace()
                + "\n" + DateUtils.toChineseDateTime(ticket.getFlightStartTime()) + "  " + DateUtils.toTimeOfDay(ticket.getFlightStartTime())
                + " - " + DateUtils.toTimeOfDay(ticket.getFlightEndTime())
                + "\n" + ticket.getPassengerLastName() + ticket.getPassengerFirstName() + "  " + ticket.getPassengerCredentials()
                + "\n" + getString(AirlineTables.getOrderStatusRes(ticket.getStatus())));
        ((TextView) findViewById(R.id.price_detail)).setText(getString(R.string.price_detail) + "  ￥" + total);
    }

    /**
     * A field initialiser runs before onCreate, so the listener already exists when onCreate
     * attaches it to both rows.
     */
    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            if (v.getId() == R.id.btn_left_img) {
                exit();
            } else if (v.getId() == R.id.price_detail && ticket != null) {
                // The breakdown receives the raw parts as longs rather than the formatted total.
                Bundle bundle = new Bundle();
                bundle.putLong("namePrice", ticket.getNamePrice());
                bundle.putLong("mileagePrice", ticket.getMileagePrice());
                bundle.putLong("mileage", ticket.getMileage());
                bundle.putLong("airConstruction", ticket.getAirConstruction());
                bundle.putLong("airSurcharge", ticket.getAirSurcharge());
                showActivity(ReleaseTicketDetailsActivity.this, PriceDetailActivity.class, bundle);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending request so its callback cannot touch this finished screen.
        LCGJApplication.getInstance().getHttpClient().cancelByTag(this);
    }
}
