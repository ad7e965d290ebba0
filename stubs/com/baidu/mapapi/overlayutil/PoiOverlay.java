package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.poi.PoiResult;

/** Stand-in for the Baidu map SDK's place overlay: it holds the result; the map draws nothing here. */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

    private PoiResult result;

    public PoiOverlay(BaiduMap map) {
    }

    public void setData(PoiResult result) {
        this.result = result;
    }

    public PoiResult getPoiResult() {
        return result;
    }

    public void addToMap() {
    }

    public void zoomToSpan() {
    }

    public boolean onPoiClick(int index) {
        return false;
    }
}
