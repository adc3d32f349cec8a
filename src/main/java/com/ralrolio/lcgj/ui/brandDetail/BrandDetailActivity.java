/*
 * Merchant screen: reads the brand group, logo address and two statistics tags from the intent,
 * shows the logo, and routes three buttons through one listener to going back, the store list and
 * the merchant web page. Page statistics start in onResume and end in onPause with the same tags,
 * and ActivityTracker is told of resume and stop.
 */
package com.ralrolio.lcgj.ui.brandDetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.nonAir.shop.ImageLoader;
import com.ralrolio.lcgj.util.StatisticsHelper;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;

/**
 * A merchant (brand group "shopGroupId", logo "url"): its stores near me (AppliesStoreActivity) and its page
 * (BrandWeb). Opened from the merchant home, the store lists and the search results.
 */
public class BrandDetailActivity extends BaseActivity {
	/** The merchant pages of the site, by brand group. */
	private static final String BRAND_PAGE = "http://client.example/shop/brand.html?shopGroupId=";
	private String shopGroupId;
	private String logoUrl;
	private String flag;
	private String module;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uib_brand_detail);
		shopGroupId = getIntent().getStringExtra("shopGroupId");
		logoUrl = getIntent().getStringExtra("url");
		flag = getIntent().getStringExtra("flag");
		module = getIntent().getStringExtra("module");
		// Without a url extra no load starts and the layout's own logo image stays.
		if (logoUrl != null) {
			ImageLoader.getInstance(3, ImageLoader.QueueType.LIFO).loadImage(logoUrl,
					(ImageView) findViewById(R.id.uib_brand_logo));
		}
		findViewById(R.id.uib_brand_back).setOnClickListener(clickListener);
		findViewById(R.id.uib_brand_stores).setOnClickListener(clickListener);
		findViewById(R.id.uib_brand_web).setOnClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// flag and module are null when the caller passed none; they are handed on unchanged.
		StatisticsHelper.onPageStart(this, flag, module);
		ActivityTracker.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsHelper.onPageEnd(this, flag, module);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	/**
	 * One listener for all three buttons, told apart by view id.
	 */
	private final ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			if (v.getId() == R.id.uib_brand_back) {
				exit();
			} else if (v.getId() == R.id.uib_brand_stores) {
				// The store list needs only the brand group.
				startActivity(new Intent(BrandDetailActivity.this, AppliesStoreActivity.class)
						.putExtra("shopGroupId", shopGroupId));
			} else if (v.getId() == R.id.uib_brand_web) {
				// The web page gets the brand page address with the group id appended, and the
				// logo address as ImageUrl.
				startActivity(new Intent(BrandDetailActivity.this, BrandWeb.class)
						.putExtra("url", BRAND_PAGE + shopGroupId).putExtra("ImageUrl", logoUrl));
			}
		}
	};
}
