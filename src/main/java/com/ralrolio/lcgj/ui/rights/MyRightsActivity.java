/*
 * Shows the member-benefits menu and routes every row tap through one throttled listener. Taps
 * open the mileage calculator, HYZxandAssigneeActivity, or BrowserActivity with a URL. The account
 * and traffic rows appear only when their remote switches in AppConfig.switches equal "1". The
 * store row passes a signed link whose Key is md5Hex of the member number, "home" and secretKey
 * joined in that order.
 */
package com.ralrolio.lcgj.ui.rights;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.util.StatisticsHelper;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.activityZone.BrowserActivity;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MyRightsActivity extends BaseActivity{
	private RelativeLayout mileageSearchRow;
	private RelativeLayout memManualRow;
	private RelativeLayout storeRow;
	private RelativeLayout accountRow;
	private RelativeLayout trafficRow;
	private ImageButton backButton;
	/**
	 * Appended as the last part of the string that md5Hex signs for the store link.
	 */
	private String secretKey = "YOUR_STORE_SECRET_KEY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_rights);
		initViews();
		ShareSDK.initSDK(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_left);
		mileageSearchRow = (RelativeLayout) findViewById(R.id.rl_city_to_city_search);
		memManualRow = (RelativeLayout) findViewById(R.id.rl_mem_manual);
		storeRow = (RelativeLayout) findViewById(R.id.rl_store);
		accountRow = (RelativeLayout) findViewById(R.id.account);
		trafficRow = (RelativeLayout) findViewById(R.id.traffic);
		backButton.setOnClickListener(clickListener);
		mileageSearchRow.setOnClickListener(clickListener);
		memManualRow.setOnClickListener(clickListener);
		storeRow.setOnClickListener(clickListener);
		accountRow.setOnClickListener(clickListener);
		trafficRow.setOnClickListener(clickListener);

		// A missing key or any value other than "1" hides the row, and GONE also removes its
		// space.
		String val = AppConfig.switches.get("citic_android");
		if (val != null&&val.equals("1")) { // 显示
			accountRow.setVisibility(View.VISIBLE);
		} else
			accountRow.setVisibility(View.GONE);// 隐藏(不占用布局高度)

		String df = AppConfig.switches.get("traffic_android");
		if (df != null&&df.equals("1")) { // 显示
			trafficRow.setVisibility(View.VISIBLE);
		} else
			trafficRow.setVisibility(View.GONE);// 隐藏(不占用布局高度)
	}

	/**
	 * 点击事件监听
	 */
	ClickThrottleListener clickListener = new ClickThrottleListener() {

		// Each tap builds a fresh Intent; only the cases that start an activity set its target
		// class.
		@Override
		public void onThrottledClick(View view) {
			Intent intent = new Intent();
			switch(view.getId()) {
			case R.id.ib_left:
				exit();
				break;
			case R.id.rl_city_to_city_search:
				intent.setClass(MyRightsActivity.this,MileageCalculatorActicity.class);
				startActivity(intent);
				break;
			case R.id.rl_mem_manual:
				intent.setClass(MyRightsActivity.this,HYZxandAssigneeActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_store:
				try {
					UserinfoBean.UserinfoResult userInfo= ((ZYHApplication) MyRightsActivity.this.getApplication()).getUserInfo();
					if (userInfo != null) {
						String memberNumber = userInfo.getMemberNumber();//绑定的成员编号
						// The signed text is memberNumber + "home" + secretKey. Example: member
						// 123 signs "123home" followed by the key. Without user info the tap does
						// nothing.
						String data = memberNumber + "home" + secretKey;
						String key = md5Hex(data);
						String url = "http://eshop.partner-store.example/m/m.ashx?Type=home&MemberId="+memberNumber+"&Key="+key;
						intent.setClass(MyRightsActivity.this, BrowserActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case R.id.account:
				StatisticsHelper.onEvent(MyRightsActivity.this, "QY-zxj", StatisticsHelper.EVENT_TYPE);
				UserinfoBean.UserinfoResult userInfo2= ((ZYHApplication) MyRightsActivity.this.getApplication()).getUserInfo();
				// Without user info the page still opens, with an empty memberNumber parameter.
				if (userInfo2 != null) {
					String memberNumber = userInfo2.getMemberNumber();//绑定的成员编号
					intent.putExtra("url", "http://client.service-host.example/citic/vailMenberNumber.cas?memberNumber="+memberNumber);
				}else{
					intent.putExtra("url", "http://client.service-host.example/citic/vailMenberNumber.cas?memberNumber=");
				}
				intent.putExtra("title", "");
				intent.putExtra("shareIcon", false);//控制右上角分享按钮
				intent.setClass(MyRightsActivity.this, BrowserActivity.class);
				startActivity(intent);
				break;
			case R.id.traffic:
				intent.putExtra("url", "http://client.service-host.example/mileageMemberBound/insertTrafficUI.cas");
				intent.putExtra("title", "");
				intent.putExtra("shareIcon", false);//控制右上角分享按钮
				intent.setClass(MyRightsActivity.this, BrowserActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Returns the MD5 digest as 32 lowercase hex characters, two per byte, or "" if MD5 is
	 * unavailable. getBytes uses the platform default charset, so non-ASCII input hashes by that
	 * encoding.
	 */
	public static String md5Hex(String args) {
		try {
			MessageDigest bmd5 = MessageDigest.getInstance("MD5");
			bmd5.update(args.getBytes());

			int i;

			StringBuffer buf = new StringBuffer();
			byte[] b = bmd5.digest();// 16位的byte数组

			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Java bytes are signed, so adding 256 maps -1 to 255, which prints as "ff".
				if (i < 0)
					i += 256;
				// Pads single-digit values: 10 becomes "0a", so every byte always yields two
				// characters.
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			return buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
