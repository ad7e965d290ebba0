package com.baidu.location;

/** Stand-in for the Baidu location SDK: a fix (no fix is ever made here). */
public interface BDLocation {

    float getRadius();

    double getLatitude();

    double getLongitude();

    String getCity();
}
