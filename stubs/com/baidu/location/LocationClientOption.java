package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: how fixes are made. The coordinate type and mode are accepted and
 * change nothing (fixes come as the host gives them); the scan span and the wish for an address are kept.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;

    boolean needAddress;

    public void setCoorType(String type) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setScanSpan(int span) {
        scanSpan = span;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }
}
