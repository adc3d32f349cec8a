/*
 * Sizes banner containers to the full screen width at a fixed aspect ratio, and decodes image
 * bytes into a Bitmap.
 */
package com.ralrolio.lcgj.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ImageUtil {

	public static void setHomeViewPager(Context context,RelativeLayout rl_viewPagerContainter){
		// The Context must be an Activity; anything else throws ClassCastException.
		Activity activity = (Activity) context;
		WindowManager wm = activity.getWindowManager();
		
		Display display = wm.getDefaultDisplay();
		LinearLayout.LayoutParams l_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		l_params.width=display.getWidth();
		// Height keeps a 750:301 width-to-height ratio; a 1080-pixel-wide screen gives 1080 * 301
		// / 750 = 433 after integer division.
		l_params.height=(301*display.getWidth())/750;
		rl_viewPagerContainter.setLayoutParams(l_params);

	}

	public static void setActivityViewPager(Context context,RelativeLayout rl_viewPagerContainter){
		Activity activity = (Activity) context;
		WindowManager wm = activity.getWindowManager();
		
		Display display = wm.getDefaultDisplay();
		LinearLayout.LayoutParams l_params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		l_params.width=display.getWidth();
		// Same as setHomeViewPager but with a 750:240 ratio, so a 1080-pixel-wide screen gives
		// 345.
		l_params.height=(240*display.getWidth())/750;
		rl_viewPagerContainter.setLayoutParams(l_params);
	}

	//byte数组变bitmap
	public static Bitmap Bytes2Bimap(byte[] b) throws Exception{
		// An empty array returns null without decoding; BitmapFactory also returns null for bytes
		// it cannot decode.
		if (b.length != 0) {
			return  BitmapFactory.decodeByteArray(b, 0, b.length);
		}else{
			return null;
		}
	}
}
