package com.baidu.location;

/** Stand-in for the Baidu location SDK: receives fixes. */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
