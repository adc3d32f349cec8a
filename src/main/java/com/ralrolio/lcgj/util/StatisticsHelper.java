/*
 * Wraps MobclickAgent.onEvent; the module and type arguments are accepted but never sent.
 */
package com.ralrolio.lcgj.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Usage statistics of the older (ui) screens, handed to the analytics SDK: a page view counts as an event named
 * after the page; clicks are events.
 */
public class StatisticsHelper {
	/** Modules: where a page was opened from. */
	public static final String DEFAULT_MODULE = "default";
	public static final String HOME_MODULE = "home";
	public static final String ACTIVITY_MODULE = "activity";
	public static final String MODULE_STORE_LIST = "store_list";
	/** The module of the merchant home page. */
	public static final String moduleName = "nonair";
	/** Pages. */
	public static final String PAGE_STORE = "store";
	/** Event kinds. */
	public static final String CLICK_TYPE = "click";
	public static final String EVENT_TYPE = "event";
	public static final String RESUME_TYPE = "resume";

	/**
	 * Counts a view as an event named after the page. A null page is skipped, and module is not
	 * used.
	 */
	public static void onPageStart(Context context, String page, String module) {
		if (page != null) {
			MobclickAgent.onEvent(context, page);
		}
	}

	/** The page's view was counted at its start. */
	public static void onPageEnd(Context context, String page, String module) {
	}

	/**
	 * Sends eventId alone, because type does not reach the analytics SDK. Events that share an id
	 * but differ in type are therefore counted together.
	 */
	public static void onEvent(Context context, String eventId, String type) {
		MobclickAgent.onEvent(context, eventId);
	}
}
