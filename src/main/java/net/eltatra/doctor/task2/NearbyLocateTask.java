/*
 * Reports the current user's position to the server and reads back a NearbyUser from the JSON
 * reply.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.NearbyUser;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.PrefsHelper;

/**
 * 上报当前用户的经纬度并获取附近信息
 */
public class NearbyLocateTask extends TaskCallbacks<java.lang.Double, Void, NearbyUser> {

    @Override
    protected NearbyUser _doInBackground(java.lang.Double... params) {
        // params[0] is the longitude and params[1] the latitude; both are unboxed before the try,
        // and each is sent as its String.valueOf text, for example 121.5 becomes "121.5".
        double longitude = params[0];
        double latitude = params[1];
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("userId", PrefsHelper.getInstance().getCurrentUser());
            map.put("longitude",String.valueOf(longitude));
            map.put("latitude", String.valueOf(latitude));
            String retString = HttpUtil.doPost(
                    "http://203.0.113.10:8680/DoctorAPI/api/nearby/locate", map);
            Gson g = new Gson();
            // A request or parse exception is caught and yields null.
            return g.fromJson(retString,NearbyUser.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
