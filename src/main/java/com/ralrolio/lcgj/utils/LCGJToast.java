/*
 * Shows short toasts through one cached Toast. When the Context is the same as on the previous
 * call, a new message replaces the text of the current toast rather than queueing another.
 */
package com.ralrolio.lcgj.utils;

import android.content.Context;
import android.widget.Toast;

/**
 *Toast统一管理类
 *
 */
public class LCGJToast {
	private static Context context = null;
	private static Toast toast = null;

	private static Toast getToast(Context context, String SDKVersion) {
		try {
			// Contexts are compared by reference; a different Context builds a new Toast, which
			// then becomes the cached one.
			if (LCGJToast.context == context) {
				toast.setText(SDKVersion);
				toast.setDuration(Toast.LENGTH_SHORT);
			} else {
				LCGJToast.context = context; 
				toast = Toast.makeText(context, SDKVersion, Toast.LENGTH_SHORT);
			}
			return toast;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void makeText(Context context, String SDKVersion) {
		// Text for which StringUtils.isEmpty is true shows nothing.
		if(!StringUtils.isEmpty(SDKVersion)){
			getToast(context, SDKVersion).show();
		}
	}

	public static void makeText(Context context, int resourceId) {
		String SDKVersion = "";
		try {
			// Resolves the string resource and delegates to the String overload; a failed lookup
			// is printed and nothing is shown.
			SDKVersion = context.getResources().getString(resourceId);
			makeText(context, SDKVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
