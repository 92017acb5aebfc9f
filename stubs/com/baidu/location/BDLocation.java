// Stand-in for the Baidu location SDK's BDLocation (not served): a fix handed on from Android's
// LocationManager. The type is the SDK's code for the source: 61 GPS, 161 network.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String city;
    private final int locType;

    BDLocation(double latitude, double longitude, String city, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // Null when no address was asked for or Android's Geocoder found none.
    public String getCity() {
        return city;
    }

    public int getLocType() {
        return locType;
    }
}
