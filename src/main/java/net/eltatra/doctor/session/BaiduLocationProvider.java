package net.eltatra.doctor.session;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import uikit.LocationProvider;
import uikit.permission.PermissionRequester;

/**
 * Where the user is, from the Baidu location client: its first fix with the address, or the
 * coordinates where it gives no address. The client stops after that fix. A screen that asks first
 * asks the user for the location permission where the app does not hold it yet.
 */
public class BaiduLocationProvider implements LocationProvider {

    @Override
    public void requestLocation(Context context, final LocationCallback callback) {
        if (context instanceof Activity) {
            PermissionRequester.with((Activity) context).permissions(Manifest.permission.ACCESS_FINE_LOCATION).request();
        }
        final LocationClient client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                client.unRegisterLocationListener(this);
                client.stop();
                String address = location.getAddrStr() != null ? location.getAddrStr()
                        : location.getLatitude() + ", " + location.getLongitude();
                callback.onSuccess(location.getLongitude(), location.getLatitude(), address);
            }
        });
        client.start();
    }
}
