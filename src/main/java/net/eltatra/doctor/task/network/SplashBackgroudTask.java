/*
 * Requests splash-screen background data for the android mode and parses the reply into a
 * SplashBackGround. The parsed value is returned and also kept in a field.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.SplashBackGround;
import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class SplashBackgroudTask extends BaseTask<Void, Void, SplashBackGround> {

    private SplashBackGround splashBackground;

    @Override
    protected SplashBackGround _doInBackground(Void... params) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("mode", "android");
            String retString = HttpUtils.doPost("http://203.0.113.20:8680/DoctorAPI/api/onload/loadimg", map, "UTF-8");
            LogUtil.i("retString", retString);
            Gson gson = new Gson();
            // Gson returns null for a null or empty reply, so a null result can mean no body as
            // well as a caught exception.
            splashBackground = gson.fromJson(retString, SplashBackGround.class);
            return splashBackground;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
