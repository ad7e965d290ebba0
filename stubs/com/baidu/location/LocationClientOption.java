package com.baidu.location;

/** Stand-in for the Baidu location SDK: how fixes are made (none are, here). */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setCoorType(String type) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setScanSpan(int span) {
    }

    public void setIsNeedAddress(boolean need) {
    }
}
