package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK, a device (location) service: while it is started, its fixes are
 * the host's, from Android's location service (each provider that is on, as far as the app may use it:
 * without the permission there is no fix); the address, when the option asks for one, is the host's
 * geocoder's. Fixes are told to the listeners on the main looper.
 */
public class LocationClient {

    private final Context context;

    private final List<BDLocationListener> listeners = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocationClientOption option = new LocationClientOption();

    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            report(fix);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void setDebug(boolean debug) {
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        try {
            for (String provider : manager().getProviders(true)) {
                manager().requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            return;
        }
        requestLocation();
    }

    public void stop() {
        started = false;
        manager().removeUpdates(updates);
    }

    public boolean isStarted() {
        return started;
    }

    /** Tells the listeners the newest fix that the host's providers know (from any thread). */
    public void requestLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Location newest = null;
                try {
                    for (String provider : manager().getProviders(true)) {
                        Location fix = manager().getLastKnownLocation(provider);
                        if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                            newest = fix;
                        }
                    }
                } catch (SecurityException e) {
                    return;
                }
                if (started && newest != null) {
                    report(newest);
                }
            }
        });
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void report(Location fix) {
        String city = null;
        String address = null;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    city = found.get(0).getLocality();
                    address = found.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                // the host's geocoder could not be reached: the fix has no address
            }
        }
        BDLocation location = new BDLocation(fix, city, address);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
