package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location SDK, a device (location) service: it starts and stops, but there is
 * no location here, so it never reports a fix to its listeners.
 */
public class LocationClient {

    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void setDebug(boolean debug) {
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
    }
}
