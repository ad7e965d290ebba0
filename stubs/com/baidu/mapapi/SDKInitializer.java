package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu map SDK, a map and location service: there is nothing to set up here. */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
