package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK: a search for places near a point. */
public class PoiNearbySearchOption {

    public PoiNearbySearchOption location(LatLng location) {
        return this;
    }

    public PoiNearbySearchOption keyword(String keyword) {
        return this;
    }

    public PoiNearbySearchOption radius(int radius) {
        return this;
    }
}
