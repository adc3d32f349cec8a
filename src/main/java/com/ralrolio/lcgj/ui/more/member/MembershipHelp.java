/*
 * Shows a page bundled in the app's assets in a WebView created in code, with no layout file.
 */
package com.ralrolio.lcgj.ui.more.member;

import android.os.Bundle;
import android.webkit.WebView;

import com.ralrolio.lcgj.ui.BaseActivity;

/**
 * How to fill in the member sign-up form (the bundled page html/membership_help.html).
 */
public class MembershipHelp extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl("file:///android_asset/html/membership_help.html");
	}
}
