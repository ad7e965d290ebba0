package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK: a place found by a search (none is found here). */
public class PoiInfo {

    public String name;

    public String address;

    public String uid;

    public LatLng location;
}
