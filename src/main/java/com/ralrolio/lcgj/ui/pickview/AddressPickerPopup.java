/*
 * A popup with two NumberPicker wheels fed from RegionLookup: province names on the first, and the
 * chosen province's cities on the second. init must be called once before showing. It fills codes
 * and names in the map's order, so one index on the first wheel points to the same province in
 * both lists. Turning the first wheel reloads the cities and puts the second wheel back at its
 * top. Done reads both wheels and reports the province name, its code and the city.
 */
package com.ralrolio.lcgj.ui.pickview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.listener.AddressSelectListener;
import com.ralrolio.lcgj.ui.pickview.data.RegionLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picks a Chinese province and one of its cities (two wheels); "Done" reports them to the AddressSelectListener.
 */
public class AddressPickerPopup extends PopupWindow {
	private final Context context;
	private AddressSelectListener listener;
	/**
	 * codes and names are parallel lists filled together in init; index i in each refers to the
	 * same province.
	 */
	private final List<String> codes = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();
	/**
	 * showCities replaces this on every province change, and the Done handler reads the city at
	 * the second wheel's value from it.
	 */
	private List<String> cities = new ArrayList<String>();

	public AddressPickerPopup(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.ui_picker_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.context = context;
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	public void setAddressSelectListener(AddressSelectListener listener) {
		this.listener = listener;
	}

	/** Fills the wheels. */
	public void init() {
		// init adds to the lists without clearing them, so a second call would list every province
		// twice.
		for (Map.Entry<String, String> e : RegionLookup.getStateMap(context).entrySet()) {
			codes.add(e.getKey());
			names.add(e.getValue());
		}
		View view = getContentView();
		final NumberPicker provinces = (NumberPicker) view.findViewById(R.id.ui_picker_first);
		final NumberPicker cityWheel = (NumberPicker) view.findViewById(R.id.ui_picker_second);
		provinces.setDisplayedValues(names.toArray(new String[0]));
		provinces.setMinValue(0);
		provinces.setMaxValue(names.size() - 1);
		provinces.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				showCities(cityWheel, newVal);
			}
		});
		// The second wheel is filled for the first province up front, because the change listener
		// only fires once the user turns the first wheel.
		showCities(cityWheel, 0);
		view.findViewById(R.id.ui_picker_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = provinces.getValue();
				if (listener != null) {
					// The first wheel's value indexes both parallel lists; e.g. value 3 reports
					// names.get(3) together with codes.get(3).
					listener.onAddressSelected(names.get(p), codes.get(p), cities.get(cityWheel.getValue()));
				}
				dismiss();
			}
		});
	}

	private void showCities(NumberPicker wheel, int province) {
		cities = RegionLookup.getCities(context, codes.get(province));
		// The displayed values must never be shorter than the range while it changes.
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		wheel.setMaxValue(cities.size() - 1);
		wheel.setDisplayedValues(cities.toArray(new String[0]));
		// Each newly loaded province starts at its first city.
		wheel.setValue(0);
	}
}
