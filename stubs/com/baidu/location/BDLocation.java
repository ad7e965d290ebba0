package com.baidu.location;

import android.location.Location;

/** Stand-in for the Baidu location SDK: a fix, as the host's location service gave it, with its place. */
public class BDLocation {

    private final Location fix;

    private final String city;

    private final String address;

    BDLocation(Location fix, String city, String address) {
        this.fix = fix;
        this.city = city;
        this.address = address;
    }

    public float getRadius() {
        return fix.getAccuracy();
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    public String getCity() {
        return city;
    }

    /** The address, when the option asked for one and the host's geocoder knows it; else null. */
    public String getAddrStr() {
        return address;
    }
}
