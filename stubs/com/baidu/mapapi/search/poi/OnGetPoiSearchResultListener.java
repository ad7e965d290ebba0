package com.baidu.mapapi.search.poi;

/** Stand-in for the Baidu map SDK: the answers of a place search. */
public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);
}
