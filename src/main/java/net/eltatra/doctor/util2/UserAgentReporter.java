/*
 * Collects device and app details for the current user, adds the last known position when one
 * exists, and posts them as form fields through HttpUtil.doPost. All the work happens in run, so
 * the class is meant to be handed to a thread or executor. The network post runs on whichever
 * thread calls run.
 */
package net.eltatra.doctor.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import java.util.HashMap;

public class UserAgentReporter implements Runnable {

    private Context mContext;

    private PackageInfo packageInfo;

    private String path = "http://203.0.113.10:8780/DoctorAdmin/api/log/ua";

    private HashMap<String, String> map = new HashMap<String, String>();
    LocationManager loctionManager;

    public UserAgentReporter(Context context){
        this.mContext = context;
    }
    @Override
    public void run() {
        PackageManager pm = mContext.getPackageManager();
        //定位
        loctionManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        try {
            packageInfo=pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 查找到服务信息
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
        // Only enabled providers are considered; if none is enabled, provider is null and no
        // location fields are sent.
        String provider = loctionManager.getBestProvider(criteria, true); // 获取最佳定位提供者
        Location location = null;
        if (provider != null) {
            location = loctionManager.getLastKnownLocation(provider); // 获取最后已知位置
        }
        // The keys dpnumber, version, model and appVersion are put on every run. Their values are
        // the current user, the OS release string, the device model and the installed versionName.
        map.put("dpnumber", PrefsHelper.getInstance().getCurrentUser());
        map.put("version", Build.VERSION.RELEASE);
        map.put("model", Build.MODEL);

        LogUtils.logError("TAg", Build.MODEL);
        LogUtils.logError("TAg", Build.BRAND);
        LogUtils.logError("TAg", Build.DEVICE);
        LogUtils.logError("TAg", Build.PRODUCT);
        LogUtils.logError("TAg", Build.TYPE);
        LogUtils.logError("TAg", Build.USER);



        try {
            // latitude and longitude are added only when a last known fix exists, so the server
            // may receive the map without them.
            if (location != null){
                map.put("latitude",""+location.getLatitude());
                map.put("longitude",""+location.getLongitude());
            }
        }catch (Exception e){}
        map.put("appVersion", packageInfo.versionName);
        HttpUtil.doPost(path, map);
    }

}
