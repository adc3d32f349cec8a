/*
 * Fills one ShareSDK ShareParams as a web-page share and sends it through the platform the caller
 * names. The SDK is initialised on every call before use, and the same url serves as both the
 * title link and the page link.
 */
package com.ralrolio.lcgj.ui.share;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Shares a web page of the older (ui) screens through ShareSDK: the title, a text, a picture (its URL or a local
 * file) and the page's link.
 */
public class ShareHelper {

	/**
	 * platform: a ShareSDK platform name, or null to let the member pick one from the system's share sheet;
	 * imagePath (a local copy) is preferred to imageUrl; listener may be null.
	 */
	public static void share(Context context, String platform, String title, String text, String imageUrl,
			String imagePath, String url, PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(text);
		sp.setUrl(url);
		sp.setTitleUrl(url);
		sp.setImageUrl(imagePath != null ? Uri.fromFile(new File(imagePath)).toString() : imageUrl);
		Platform p = ShareSDK.getPlatform(platform);
		p.setPlatformActionListener(listener);
		p.share(sp);
	}
}
