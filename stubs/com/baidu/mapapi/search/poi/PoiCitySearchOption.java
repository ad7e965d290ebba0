package com.baidu.mapapi.search.poi;

/** Stand-in for the Baidu map SDK: a search for places in a city. */
public class PoiCitySearchOption {

    public PoiCitySearchOption city(String city) {
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        return this;
    }
}
