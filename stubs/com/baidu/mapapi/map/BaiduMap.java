package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK: the map of a MapView, which shows nothing here. */
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /** There are no markers here, so none is ever clicked. */
    public interface OnMarkerClickListener {
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void clear() {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }
}
