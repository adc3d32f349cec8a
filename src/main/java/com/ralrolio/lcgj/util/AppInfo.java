/*
 * Reads the share picture from the app's own manifest meta-data, with a fixed logo for when none
 * is set.
 */
package com.ralrolio.lcgj.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The picture that the older (ui) screens share with a page.
 */
public class AppInfo {
	/** The app's logo on the site, shared when nothing else is set. */
	public static final String DEFAULT_IMAGE_URL = "http://client.example/images/share_logo.png";

	/** The share picture set in the manifest's meta-data SHARE_IMAGE_URL, or null. */
	public static String getShareImageUrl(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("SHARE_IMAGE_URL");
		} catch (Exception e) {
			// Any failure, such as the package not being found, gives null, the same answer as an
			// absent key.
			return null;
		}
	}
}
