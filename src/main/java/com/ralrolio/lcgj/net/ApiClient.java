/*
 * Builds a GET for the nearby geosearch endpoint. The caller's params are copied, the key is
 * added, UrlBuilder.buildUrl encodes them, ApiService.downloadBytes fetches the bytes and
 * JsonParser reads the UTF-8 text into AdaptStorl.
 */
package com.ralrolio.lcgj.net;

import android.content.Context;

import com.ralrolio.lcgj.net.bean.AdaptStorl;
import com.ralrolio.lcgj.net.json.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Baidu LBS cloud search of the merchant pages: the stores of the table baiduTableId near a point.
 */
public class ApiClient {
	private static final String NEARBY_URL = "http://api.map.baidu.com/geosearch/v3/nearby";
	private static final String AK = "YOUR_BAIDU_MAP_KEY";
	/** The LBS table of the stores, from the server's contact info (NonAirHomePage). */
	public static String baiduTableId;

	/**
	 * params: geotable_id, location "lng,lat", filter, sortby, region, page_size, page_index. Answers status "0"
	 * with total and contents (title, address, tel, location [lng, lat]).
	 */
	public static AdaptStorl fetchStores(Context context, Map<String, Object> params) throws Exception {
		// The copy leaves the caller's map untouched and keeps its order, and an ak the caller put
		// in is overwritten.
		Map<String, Object> query = new LinkedHashMap<String, Object>(params);
		query.put("ak", AK);
		byte[] body = new ApiService().downloadBytes(context, UrlBuilder.buildUrl(NEARBY_URL, query));
		return JsonParser.parse(new String(body, "UTF-8"), AdaptStorl.class);
	}
}
