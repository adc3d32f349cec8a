/*
 * The same list as CityAdapter; only the row text differs, showing the name followed by the code
 * in brackets, e.g. "<name> (PEK)".
 */
package com.ralrolio.lcgj.ui.rights.adapter;

import android.content.Context;

import com.ralrolio.lcgj.ui.rights.City;

import java.util.List;

/**
 * The airports that match the search of CitySelectActicity: name and IATA code.
 */
public class AirportAdapter extends CityAdapter {

	public AirportAdapter(Context context, List<City> airports) {
		super(context, airports);
	}

	@Override
	protected String text(City city) {
		return city.getName() + " (" + city.getCode() + ")";
	}
}
