// Stand-in for the Baidu location result: a device fix with the city and city code that LocationClient names for it.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String cityCode;

    BDLocation(double latitude, double longitude, String city, String cityCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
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

    /** The city code, or null when the fix is in none of the known cities. */
    public String getCityCode() {
        return cityCode;
    }
}
