// Stand-in for com.baidu.location.BDLocation (Baidu Location SDK): one location fix.
package com.baidu.location;

public class BDLocation {
    /** Fix from the network location service. */
    public static final int TypeNetWorkLocation = 161;
    /** The server could not locate the device, as when location permission is missing. */
    public static final int TypeServerError = 167;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final Address address;

    BDLocation(double latitude, double longitude, int locType, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public Address getAddress() {
        return address;
    }

    public String getCity() {
        return address.city;
    }

    public String getProvince() {
        return address.province;
    }
}
