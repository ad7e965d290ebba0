package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the NetEase NIM SDK: a place, as a location message carries it. */
public class LocationAttachment implements MsgAttachment {

    private final double latitude;

    private final double longitude;

    private final String address;

    public LocationAttachment(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("lat", latitude).put("lng", longitude).put("title", address).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
