/*
 * A one-line list adapter over CityInfo names that also builds letterIndexMap from the pinyin
 * initials, so a side index can jump to a letter's row. Each updateList rebuilds the map from
 * scratch and redraws.
 */
package com.ralrolio.lcgj.ui.nonAir;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The city list of LocationCityActivity (located city, fixed cities, all cities by pinyin), with the row where
 * each initial's run starts; the last run of a letter wins, which is its section in the full list.
 */
public class CityAdapter extends BaseAdapter {
	private final Context context;
	private List<CityInfo> cities;
	/**
	 * Public so callers can read it; it is rebuilt only in updateList.
	 */
	public final Map<String, Integer> letterIndexMap = new HashMap<String, Integer>();

	public CityAdapter(Context context, List<CityInfo> cities) {
		this.context = context;
		updateList(cities);
	}

	public void updateList(List<CityInfo> cities) {
		this.cities = cities;
		letterIndexMap.clear();
		String previous = null;
		for (int i = 0; i < cities.size(); i++) {
			String pinyin = cities.get(i).getPinyin();
			// Null or empty pinyin falls into "#"; otherwise the key is the first character,
			// upper-cased.
			String letter = pinyin == null || pinyin.length() == 0 ? "#" : pinyin.substring(0, 1).toUpperCase();
			// Only the first row of each run of equal letters is recorded. For initials B, B, S, B
			// the map becomes B→3 and S→2, because the later B run at row 3 overwrites the earlier
			// one at row 0.
			if (!letter.equals(previous)) {
				letterIndexMap.put(letter, i);
			}
			previous = letter;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(cities.get(position).getName());
		return convertView;
	}
}
