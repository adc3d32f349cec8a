/*
 * Behaves exactly like CityAdapter over the matching cities, letter index included.
 */
package com.ralrolio.lcgj.ui.nonAir;

import android.content.Context;

import java.util.List;

/**
 * The cities that match the search of LocationCityActivity.
 */
public class CityFilterAdapter extends CityAdapter {

	public CityFilterAdapter(Context context, List<CityInfo> cities) {
		super(context, cities);
	}
}
