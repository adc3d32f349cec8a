// Stand-in for the Baidu location result: a device fix; city name from the Geocoder, no Baidu city code.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The city name, or "" when it is not known. */
    public String getCity() {
        return city;
    }

    /** Baidu's city codes are not available here, so this is always null. */
    public String getCityCode() {
        return null;
    }
}
