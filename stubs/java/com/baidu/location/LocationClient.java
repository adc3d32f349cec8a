// Stand-in for the Baidu location client: reads Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The newest last known fix of any provider, or null without one (or without permission). */
    public BDLocation getLastKnownLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException e) {
                // no permission for this provider
            }
        }
        if (best == null) {
            return null;
        }
        String city = "";
        try {
            if (Geocoder.isPresent()) {
                List<Address> found = new Geocoder(context, Locale.SIMPLIFIED_CHINESE)
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
                    city = found.get(0).getLocality();
                }
            }
        } catch (Exception e) {
            // no geocoder service: the city stays unknown
        }
        return new BDLocation(best.getLatitude(), best.getLongitude(), city);
    }
}
