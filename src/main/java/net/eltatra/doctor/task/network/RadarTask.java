/*
 * Reports a position for the current user and reads back a UserGeo. The coordinates are sent as
 * decimal strings with the user id from AppUtils. The reply is parsed by Gson into one UserGeo,
 * and any failure gives null.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.entity.UserGeo;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AppUtils;

public class RadarTask extends BaseTask<Double, Void, UserGeo> {

    @Override
    protected UserGeo _doInBackground(Double... params) {
        UserGeo geo = null;
        // params[0] is longitude and params[1] is latitude. These reads sit outside the try, so
        // callers must pass at least two values.
        double lon = params[0];
        double lat = params[1];
        try {
            String path = "http://203.0.113.10:8680/DoctorAPI/api/nearby/locate";
            Map<String, String> para = new HashMap<String, String>();
            para.put("userId", AppUtils.getInstance().getCurrentUser());
            para.put("longitude", String.valueOf(lon));
            para.put("latitude", String.valueOf(lat));
            String ret = HttpUtils.doPost(path, para, "utf-8");
            Gson gson = new Gson();
            geo = gson.fromJson(ret, UserGeo.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return geo;
    }
}
