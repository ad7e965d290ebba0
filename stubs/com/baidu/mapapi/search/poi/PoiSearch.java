package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Baidu map SDK, a map service: every place search finds nothing (RESULT_NOT_FOUND). */
public class PoiSearch {

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchNearby(PoiNearbySearchOption option) {
        findNothing();
    }

    public void searchInCity(PoiCitySearchOption option) {
        findNothing();
    }

    /** The stand-in holds nothing to release. */
    public void destroy() {
    }

    private void findNothing() {
        final PoiResult result = new PoiResult();
        result.error = PoiResult.ERRORNO.RESULT_NOT_FOUND;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetPoiResult(result);
            }
        });
    }
}
