/*
 * Fetches the doctor's daily button states as a flat string map, posting the dpnumber and parsing
 * the whole JSON reply with Gson. Null is returned when the number is null or empty, when no reply
 * arrives, or when the post or parsing throws.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

/**
 * 获取每日按钮状态
 */
public class GetDoctorDailyBtnStatusTask extends BaseTask<String, Void, Map<String, String>> {
    @Override
    protected Map<String, String> _doInBackground(String... params) {
        String dpnumber = params[0];
        if (dpnumber != null && !"".equals(dpnumber)) {
            try {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("dpnumber", dpnumber);
                String url = Constance.DOCTOR_DAILY_BUTTON_STATUS;
                String result = HttpUtils.doPost(url, parameters, "utf-8");
                if (result != null) {
                    LogUtil.i("=========================> doctor daily button status result", result);
                    Gson gson = new Gson();
                    // Every JSON value is read as a String, so {"a":1} maps a to "1". A nested
                    // object or array makes fromJson throw, and the task returns null.
                    Type type = new TypeToken<Map<String, String>>() {
                    }.getType();
                    return gson.fromJson(result, type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
