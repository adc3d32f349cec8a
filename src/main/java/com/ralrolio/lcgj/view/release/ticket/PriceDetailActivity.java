/*
 * Shows a ticket price breakdown from five long amounts: an RMB part, a price per 100 mileage
 * units, the mileage, an airport construction fee and a fuel surcharge. The amounts come from
 * saved state first and are then replaced by intent extras when the intent carries any. showPrices
 * converts cents to yuan with MoneyUtil and prints each amount with two decimals. The ticket fare
 * is the mileage fee computed by MoneyUtil, and the total adds that fee to the other three
 * amounts.
 */
package com.ralrolio.lcgj.view.release.ticket;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.MoneyUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;

/**
 * 价格详情界面.
 */
public class PriceDetailActivity extends BaseActivity {

    private TextView totalText;// 合计
    private TextView totalMileageText;// 里程数
    private TextView hundredsOfMileageText;// 单个机票公里数
    private TextView namePriceText;// 人名币价格
    private TextView machineBuildingPriceText;// 机场建设费
    private TextView fuelPriceText;// 燃油费
    private TextView ticketPriceRulesText;// 里程数份数
    private TextView ticketPriceText;// 机票费
    /**
     * All monetary fields are in cents, since showPrices converts each one with centsToYuan; they
     * stay null if neither saved state nor extras supply them.
     */
    private Long namePrice;// 人民币价格
    private Long mileagePrice;// 每百公里价格
    private Long mileage;// 里程数
    private Long airConstruction;// 机场建设费
    private Long airSurcharge;// 燃油费

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; keys that are absent default to 0.
        if (savedInstanceState != null) {//异常情况下回复参数
            //参数
            namePrice = savedInstanceState.getLong("namePrice", 0);
            mileagePrice = savedInstanceState.getLong("mileagePrice", 0);
            mileage = savedInstanceState.getLong("mileage", 0);
            airConstruction = savedInstanceState.getLong("airConstruction", 0);
            airSurcharge = savedInstanceState.getLong("airSurcharge", 0);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price_detail);
        initStatusLayout();
        Bundle bundle = this.getIntent().getExtras();
        // When the intent has extras, they override any restored values, and each missing key
        // becomes 0.
        if (bundle != null) {
            //参数
            namePrice = bundle.getLong("namePrice", 0);
            mileagePrice = bundle.getLong("mileagePrice", 0);
            mileage = bundle.getLong("mileage", 0);
            airConstruction = bundle.getLong("airConstruction", 0);
            airSurcharge = bundle.getLong("airSurcharge", 0);
        }
        // 初始化标题
        initTitleBar();
        // 初始化view
        initViews();
        // 显示价钱
        showPrices();
    }

    /**
     * 初始化标题栏.
     */
    private void initTitleBar() {
        ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
        TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
        mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
        mTitleCenter.setText(getResources().getString(R.string.price_detail));
        mBtnLeft.setVisibility(View.VISIBLE);
        mTitleCenter.setVisibility(View.VISIBLE);
        mBtnLeft.setOnClickListener(clickListener);
    }

    ClickThrottleListener clickListener = new ClickThrottleListener() {
        @Override
        public void onThrottledClick(View v) {
            switch (v.getId()) {
                case R.id.btn_left_img:
                    exit();
                    break;
            }
        }
    };

    /**
     * 初始化view.
     */
    private void initViews() {
        namePriceText = (TextView) findViewById(R.id.name_price);
        machineBuildingPriceText = (TextView) findViewById(R.id.machine_building_price);
        fuelPriceText = (TextView) findViewById(R.id.fuel_price);
        totalMileageText = (TextView) findViewById(R.id.total_mileage);
        hundredsOfMileageText = (TextView) findViewById(R.id.hundreds_of_mileage);
        ticketPriceRulesText = (TextView) findViewById(R.id.ticket_price_rules);
        ticketPriceText = (TextView) findViewById(R.id.ticket_price);
        totalText = (TextView) findViewById(R.id.total);
    }

    /**
     * 显示价钱.
     */
    private void showPrices() {
        Resources resources = getResources();
        try {
            // Integer division drops the remainder, so a mileage of 1250 gives 12 hundreds. This
            // local count is only displayed, while the fee below uses the full this.mileage.
            Long mileage =this.mileage / (100L);//每百公里公里数
            Double namePriceYuan = Double.valueOf(MoneyUtil.centsToYuan(namePrice));// 人名币价格
            Double mileagePriceYuan = Double.valueOf(MoneyUtil.centsToYuan(mileagePrice));// 里程单价
            Double ticketPrice = Double.valueOf(MoneyUtil.centsToYuan(
                            MoneyUtil.calculateMileageFee(mileagePrice, this.mileage, 100)));// 里程票价（里程数/100）*里程单价（元）
            // 里程数
            totalMileageText.setText(String.format(resources.getString(R.string.mileage_copies),
                    "" + this.mileage, "100"));
            // 单条公里数
            hundredsOfMileageText.setText(String.format(resources.getString(R.string.hundreds_of_mileage)
                    , mileage.toString()));
            // Shows the yuan price per 100 units next to the truncated count of hundreds.
            ticketPriceRulesText.setText(String.format(resources.getString(R.string.ticket_price_rules),
                    String.format("%.2f", mileagePriceYuan), mileage.toString()));
            ticketPriceText.setText(String.format("%.2f", ticketPrice));// 机票费
            namePriceText.setText(String.format("%.2f", namePriceYuan));// 人民币费用
            // The total is built from the cents values (mileage fee, RMB part, construction fee,
            // surcharge) and formatted by MoneyUtil rather than with "%.2f".
            String price = MoneyUtil.formatTotal(
                    MoneyUtil.calculateMileageFee(mileagePrice, this.mileage, 100), namePrice, airConstruction, airSurcharge);
            totalText.setText(price);// 价钱合计
            machineBuildingPriceText.setText(String.format("%.2f", Double.valueOf(MoneyUtil.centsToYuan(airConstruction))));// 机场建设费
            fuelPriceText.setText(String.format("%.2f", Double.valueOf(MoneyUtil.centsToYuan(airSurcharge))));// 燃油费
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
