/*
 * Shows a list of City rows as one-line text and keeps letterIndex, a map from an upper-case
 * initial to the row position the letter bar scrolls to. updateList replaces the list, rebuilds
 * the map in one pass and refreshes the view. Subclasses change only the row text, through text.
 */
package com.ralrolio.lcgj.ui.rights.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrolio.lcgj.ui.rights.City;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cities of CitySelectActicity, with the row where each initial's run starts (the last run of a letter
 * wins, so the letter bar jumps to the ordered part of the list).
 */
public class CityAdapter extends BaseAdapter {
	protected final Context context;
	protected List<City> cities;
	/**
	 * Public and rebuilt in place. A letter with no city has no key, so a lookup for it returns
	 * null.
	 */
	public final Map<String, Integer> letterIndex = new HashMap<String, Integer>();

	public CityAdapter(Context context, List<City> cities) {
		this.context = context;
		updateList(cities);
	}

	public void updateList(List<City> cities) {
		this.cities = cities;
		letterIndex.clear();
		String previous = null;
		// cities must not be null, since its size is read here.
		for (int i = 0; i < cities.size(); i++) {
			String pinyin = cities.get(i).getPinyin();
			// A missing or empty pinyin falls under "#".
			String letter = pinyin == null || pinyin.length() == 0 ? "#" : pinyin.substring(0, 1).toUpperCase();
			// An entry is written only where the letter differs from the previous row, and a later
			// run of the same letter overwrites it. For initials B, B, S, B, S, S the map ends as
			// B→3 and S→4.
			if (!letter.equals(previous)) {
				letterIndex.put(letter, i);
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
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text(cities.get(position)));
		return convertView;
	}

	protected String text(City city) {
		return city.getName();
	}
}
