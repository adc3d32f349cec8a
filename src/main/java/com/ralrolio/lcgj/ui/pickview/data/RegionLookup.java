/*
 * Answers profile lookups from CityCodeMap's cached tables. The code-to-name maps come straight
 * from its codeMap, and a province's cities are read from column 2 of the matching "provinces"
 * row.
 */
package com.ralrolio.lcgj.ui.pickview.data;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Names of the codes in a member's profile: countries (nationality, country) and provinces (state).
 */
public class RegionLookup {

	/** Country code, e.g. "CN", to name. */
	public static Map<String, String> getCountryMap(Context context) {
		return CityCodeMap.codeMap(context, "nations");
	}

	/** Province code (GB/T 2260, e.g. "110000") to name. */
	public static Map<String, String> getStateMap(Context context) {
		return CityCodeMap.codeMap(context, "provinces");
	}

	/** The cities of a province, for the address picker. */
	public static List<String> getCities(Context context, String stateCode) {
		List<String> list = new ArrayList<String>();
		JSONArray rows = CityCodeMap.rows(context, "provinces");
		for (int i = 0; i < rows.size(); i++) {
			JSONArray row = rows.getJSONArray(i);
			// Every row is scanned, so an unknown code gives an empty list and a repeated code
			// appends the cities of both rows.
			if (row.getString(0).equals(stateCode)) {
				JSONArray cities = row.getJSONArray(2);
				for (int k = 0; k < cities.size(); k++) {
					list.add(cities.getString(k));
				}
			}
		}
		return list;
	}
}
