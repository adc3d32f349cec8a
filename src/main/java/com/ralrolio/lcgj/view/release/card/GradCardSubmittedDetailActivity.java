/*
 * Shows one of the user's released cards. onCreate sets up the shared details layout with the
 * price row hidden and calls onRetryClick. onRetryClick fetches the card through SignedRequest by
 * its "id" extra and writes it into a single text view; the status layout's retry runs the same
 * method again. The two subclasses reuse all of this unchanged. Requests are tagged with the
 * activity and cancelled in onDestroy.
 */
package com.ralrolio.lcgj.view.release.card;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.airline.AirlineTables;
import com.ralrolio.lcgj.bean.ProtocoSellCard;
import com.ralrolio.lcgj.net.json.JsonParser;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.MoneyUtil;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.release.SignedRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * One of my released cards (extras "id", "state"): airline, card, miles, price, release date and status.
 */
public class GradCardSubmittedDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_ticket_details);
        initStatusLayout();
        ImageView back = (ImageView) findViewById(R.id.btn_left_img);
        back.setBackgroundResource(R.mipmap.back_grey);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new ClickThrottleListener() {
            @Override
            public void onThrottledClick(View v) {
                exit();
            }
        });
        ((TextView) findViewById(R.id.title_center_text)).setText(R.string.card_details);
        // The card view has no price breakdown, so the row that opens the breakdown in the ticket
        // view is hidden.
        findViewById(R.id.price_detail).setVisibility(View.GONE);
        onRetryClick();
    }

    @Override
    public void onRetryClick() {
        statusLayout.showLoading();
        Map<String, String> query = new HashMap<String, String>();
        // Only the id is sent; the "state" extra is not read here.
        query.put("id", getIntent().getStringExtra("id"));
        // Card details use the water form: the auth code goes as a param, and the url takes two
        // random path segments instead.
        SignedRequest.post(this, this, "20028", new SignedRequest.Url() {
            @Override
            public String of(String auth) {
                return "https://assignee.api.example/" + StringUtils.randomString(9) + "/loot/card/detail/" + StringUtils.randomString(8);
            }
        }, true, query, new SignedRequest.Callback() {
            @Override
            public void onData(String json) {
                // The shown price is computed by MoneyUtil from the card price, the miles and the
                // unit miles, not read from the reply as a total. A runtime exception here, such
                // as one from a missing field, is caught in SignedRequest and shows the general
                // error.
                ProtocoSellCard.SellCard card = JsonParser.parse(json, ProtocoSellCard.SellCard.class);
                ((TextView) findViewById(R.id.detail_text)).setText(getString(AirlineTables.getAirlineNameRes(card.getAirId()))
                        + "  " + card.getAliasName()
                        + "\n" + card.getMileage() + "  ￥" + MoneyUtil.formatTotal(MoneyUtil.calculateMileageFee(card.getCardPrice(),
                        card.getMileage(), card.getUnitMileage()))
                        + "\n" + card.getCdt()
                        + "\n" + getString(AirlineTables.getTicketStatusRes(card.getStatus())));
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending request so its callback cannot write into this finished screen.
        LCGJApplication.getInstance().getHttpClient().cancelByTag(this);
    }
}
