/*
 * Loads the asset ui_regions.json once into a statically held JSONObject, then builds each list on
 * demand from its named tables of row arrays. Rows are positional: column 0 is a code, 1 a name
 * and 2 the pinyin syllables separated by spaces. "cities" rows also carry latitude, longitude and
 * a top flag in columns 3 to 5, and "provinces" rows hold a city array in column 2. The public
 * getters build new lists or maps, but data and rows hand out the cached JSON itself, so package
 * code must only read what they return.
 */
package com.ralrolio.lcgj.ui.pickview.data;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ralrolio.lcgj.ui.nonAir.CityInfo;
import com.ralrolio.lcgj.ui.pickview.bean.Nation;
import com.ralrolio.lcgj.ui.rights.City;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The region data of the older (ui) screens, read once from the asset ui_regions.json: countries, provinces with
 * their cities, the merchant pages' cities and the mileage calculator's cities and airports. Lists are new copies.
 */
public class CityCodeMap {
	/**
	 * Parsed on first use and kept for the life of the process; nothing resets it.
	 */
	private static JSONObject data;

	/**
	 * Synchronized so that two first callers on different threads do not both read and parse the
	 * asset.
	 */
	static synchronized JSONObject data(Context context) {
		if (data == null) {
			try {
				InputStream in = context.getAssets().open("ui_regions.json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// The bytes are collected whole and decoded once as UTF-8, because decoding chunk
				// by chunk could split a multi-byte character.
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
				in.close();
				data = JSON.parseObject(out.toString("UTF-8"));
			} catch (Exception e) {
				// Any read or parse failure becomes an unchecked exception, so the first caller
				// crashes on a broken asset. data stays null, so the next call tries again.
				throw new IllegalStateException("ui_regions.json", e);
			}
		}
		return data;
	}

	static JSONArray rows(Context context, String name) {
		return data(context).getJSONArray(name);
	}

	/** Code to name of the first two columns of a table. */
	static Map<String, String> codeMap(Context context, String name) {
		// LinkedHashMap keeps the table's row order, which the pickers show as is. A repeated code
		// keeps its first position but takes the last name.
		Map<String, String> map = new LinkedHashMap<String, String>();
		JSONArray rows = rows(context, name);
		for (int i = 0; i < rows.size(); i++) {
			JSONArray row = rows.getJSONArray(i);
			map.put(row.getString(0), row.getString(1));
		}
		return map;
	}

	/** "BEI JING" to {"BEIJING", "BJ"}. */
	private static String[] pinyin(String syllables) {
		// Builds the initials from the first character of each syllable, e.g. "BEI JING" gives B
		// and J. Double spaces produce empty pieces, which the length check skips.
		StringBuilder initials = new StringBuilder();
		for (String s : syllables.split(" ")) {
			if (s.length() > 0) {
				initials.append(s.charAt(0));
			}
		}
		return new String[] {syllables.replace(" ", ""), initials.toString()};
	}

	private static List<CityInfo> cities(Context context, boolean onlyTop) {
		List<CityInfo> list = new ArrayList<CityInfo>();
		JSONArray rows = rows(context, "cities");
		for (int i = 0; i < rows.size(); i++) {
			JSONArray row = rows.getJSONArray(i);
			// Only rows whose column 5 is exactly 1 pass when onlyTop is set; any other value
			// excludes the city.
			if (onlyTop && row.getIntValue(5) != 1) {
				continue;
			}
			String[] py = pinyin(row.getString(2));
			CityInfo city = new CityInfo();
			city.setCode(row.getString(0));
			city.setName(row.getString(1));
			city.setPinyin(py[0]);
			city.setShortPinyin(py[1]);
			city.setLatitude(row.getString(3));
			city.setLongitude(row.getString(4));
			list.add(city);
		}
		return list;
	}

	/** Every city of the merchant pages, by pinyin. */
	public static List<CityInfo> getAllCities(Context context) {
		List<CityInfo> list = cities(context, false);
		Collections.sort(list, new Comparator<CityInfo>() {
			@Override
			public int compare(CityInfo a, CityInfo b) {
				// Sorts by the joined pinyin, comparing char codes, so "BAOTOU" comes before
				// "BEIJING".
				return a.getPinyin().compareTo(b.getPinyin());
			}
		});
		return list;
	}

	/** The cities shown above the full list. */
	public static List<CityInfo> getFixedCities(Context context) {
		return cities(context, true);
	}

	/** City code to city name. */
	public static Map<String, String> getCityNameMap(Context context) {
		return codeMap(context, "cities");
	}

	public static List<Nation> getNationList(Context context) {
		List<Nation> list = new ArrayList<Nation>();
		for (Map.Entry<String, String> e : codeMap(context, "nations").entrySet()) {
			// The map's key is the code and its value the name, so they are swapped into Nation's
			// name and info.
			list.add(new Nation(e.getValue(), e.getKey()));
		}
		return list;
	}

	private static List<City> airTable(Context context, String name) {
		List<City> list = new ArrayList<City>();
		JSONArray rows = rows(context, name);
		for (int i = 0; i < rows.size(); i++) {
			JSONArray row = rows.getJSONArray(i);
			String[] py = pinyin(row.getString(2));
			// The air tables use only the first three columns: code, name and pinyin.
			list.add(new City(row.getString(0), row.getString(1), py[0], py[1]));
		}
		return list;
	}

	public static List<City> getDomesticCities(Context context) {
		return airTable(context, "airDomesticCities");
	}

	public static List<City> getDomesticAirports(Context context) {
		return airTable(context, "airDomesticAirports");
	}

	public static List<City> getOverseasCities(Context context) {
		return airTable(context, "airOverseasCities");
	}

	public static List<City> getOverseasAirports(Context context) {
		return airTable(context, "airOverseasAirports");
	}
}
