package com.ralrolio.lcgj.location;

import com.baidu.location.BDLocation;

/**
 * Hears the fixes of a LocationHelper, on the main thread.
 */
public interface LocationListener {
	/** location is null when no fix is available. */
	void onLocationChanged(BDLocation location);
}
