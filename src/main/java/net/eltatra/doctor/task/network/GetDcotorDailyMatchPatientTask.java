/*
 * Asks the server for the patients matched to one doctor for the day and returns them as a list of
 * OfUserExt. The dpnumber is posted as a form field, and the JSON reply is read as a map from keys
 * to patient lists. Only the "patients" entry is kept. Null stands for a blank number, no reply, a
 * missing or null entry, or any thrown exception.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.OfUserExt;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

/**
 * 获取医生每日精准匹配患者
 */
public class GetDcotorDailyMatchPatientTask extends BaseTask<String, Void, List<OfUserExt>> {
    @Override
    protected List<OfUserExt> _doInBackground(String... params) {
        try {
            String dpnumber = params[0];
            if (dpnumber != null && !dpnumber.equals("")) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("dpnumber", dpnumber);
                String url = Constance.DOCTOR_DAILY_MATCH_PATIENT;
                String result = HttpUtils.doPost(url, parameters, "utf-8");
                if (result != null) {
                    LogUtil.i("========================> get doctor daily match patient result", result);
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the full generic map-of-lists type,
                    // so Gson builds OfUserExt objects inside the lists rather than untyped maps.
                    Type type = new TypeToken<Map<String, List<OfUserExt>>>() {
                    }.getType();
                    Map<String, List<OfUserExt>> parse = gson.fromJson(result, type);
                    if (parse.containsKey("patients") && parse.get("patients") != null) {
                        return parse.get("patients");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
