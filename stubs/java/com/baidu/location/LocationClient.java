// Stand-in for the Baidu location client: reads Android's LocationManager and names the city of the fix, with
// its code, from a small table of cities (the nearest within 100 km); elsewhere the Geocoder names the city.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;
import java.util.Locale;

public class LocationClient {
    /** City code, name, latitude, longitude of the city centre. */
    private static final String[][] CITIES = {
            {"110100", "北京市", "39.904", "116.407"}, {"310100", "上海市", "31.230", "121.474"},
            {"440100", "广州市", "23.129", "113.264"}, {"440300", "深圳市", "22.543", "114.058"},
            {"120100", "天津市", "39.084", "117.201"}, {"500100", "重庆市", "29.563", "106.551"},
            {"510100", "成都市", "30.573", "104.066"}, {"330100", "杭州市", "30.274", "120.155"},
            {"320100", "南京市", "32.060", "118.797"}, {"420100", "武汉市", "30.593", "114.305"},
            {"610100", "西安市", "34.342", "108.940"}, {"430100", "长沙市", "28.228", "112.939"}};
    private static final double CITY_RADIUS_M = 100000;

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
        GeoPoint at = new GeoPoint((int) (best.getLatitude() * 1e6), (int) (best.getLongitude() * 1e6));
        String[] nearest = null;
        double nearestM = CITY_RADIUS_M;
        for (String[] c : CITIES) {
            double m = DistanceUtil.getDistance(at, new GeoPoint((int) (Double.parseDouble(c[2]) * 1e6),
                    (int) (Double.parseDouble(c[3]) * 1e6)));
            if (m <= nearestM) {
                nearest = c;
                nearestM = m;
            }
        }
        if (nearest != null) {
            return new BDLocation(best.getLatitude(), best.getLongitude(), nearest[1], nearest[0]);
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
        return new BDLocation(best.getLatitude(), best.getLongitude(), city, null);
    }
}
