/*
 * Cancels a clinic room by id for the current user. It posts the id together with the "dpnumber"
 * from PrefsHelper, logs the reply, and returns the reply's "result" string. If the request fails,
 * the reply is not JSON, or the key is missing, the exception is printed and null is returned.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.PrefsHelper;

import org.json.JSONObject;

public class CancelClinicRoomTask extends TaskCallbacks<String, Void, String> {

    @Override
    protected String _doInBackground(String... params) {
        // The first argument is read outside the try, so an empty argument array throws.
        String id = params[0];
        String result = null;
        try {
            Gson gson = new Gson();
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("id", id);
            paramsMap.put("dpnumber", PrefsHelper.getInstance().getCurrentUser());
            String resultStr = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/clinicRoom/cancelClinicRoom", paramsMap);
            AppLogger.getLog(getClass()).debug(resultStr);
            JSONObject jsonObject = new JSONObject(resultStr);
            // JSONObject.getString throws when "result" is absent, so result keeps its initial
            // null in that case.
            result = jsonObject.getString("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
