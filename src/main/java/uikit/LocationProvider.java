package uikit;

import android.content.Context;

/** Finds where the user is, for a location message or an address. */
public interface LocationProvider {

    interface LocationCallback {
        void onSuccess(double longitude, double latitude, String address);
    }

    void requestLocation(Context context, LocationCallback callback);
}
