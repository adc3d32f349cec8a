package com.ralrolio.lcgj.listener;

/**
 * Hears the province and city picked in an AddressPickerPopup.
 */
public interface AddressSelectListener {
	/** provinceInfo is the province's code (RegionLookup.getStateMap), cityInfo the city's name. */
	void onAddressSelected(String provinceName, String provinceInfo, String cityInfo);
}
