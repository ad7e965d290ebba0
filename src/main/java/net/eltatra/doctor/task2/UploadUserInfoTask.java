/*
 * Uploads a user-info tracking record. The dpnumber, serialNumber and conditionCode from
 * UserTrackingParams must all be non-null and non-empty. They are then posted as a form, and the
 * JSON reply is logged and parsed into a TrackingResult. A failed check, a null reply, a null
 * parse, or any exception returns null.
 */
package net.eltatra.doctor.task2;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.model.TrackingResult;
import net.eltatra.doctor.util2.HttpUtil;

public class UploadUserInfoTask extends TaskCallbacks<UploadUserInfoTask.UserTrackingParams, Void, TrackingResult> {

    @Override
    protected TrackingResult _doInBackground(UserTrackingParams... params) {
        // Read outside the try, so an empty argument array throws instead of returning null.
        UserTrackingParams userTrackingParams = params[0];
        try {
            // All three fields are required; an empty serialNumber, for example, skips the request
            // and gives null.
            if (userTrackingParams != null && userTrackingParams.getDpnumber() != null && !userTrackingParams.getDpnumber().equals("")
                    && userTrackingParams.getSerialNumber() != null && !userTrackingParams.getSerialNumber().equals("")
                    && userTrackingParams.getConditionCode() != null && !userTrackingParams.getConditionCode().equals("")) {
                Map<String, String> paramsMap = new HashMap<>();
                // The form keys match the holder's field names, so each value is sent under its
                // own name.
                paramsMap.put("dpnumber", userTrackingParams.getDpnumber());
                paramsMap.put("serialNumber", userTrackingParams.getSerialNumber());
                paramsMap.put("conditionCode", userTrackingParams.getConditionCode());
                String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/userTracking/uploadUserInfo", paramsMap);
                if (result != null) {
                    // The reply is logged through android.util.Log with the full text appended to
                    // a fixed message.
                    Log.i("aa", "upload user tracking user info result===================>  " + result);

                    Gson gson = new Gson();
                    // Gson returns null for an empty reply body, and the check below then lets the
                    // method fall through to null.
                    TrackingResult eventBean = gson.fromJson(result,new TypeToken<TrackingResult>(){}.getType());
                    if (eventBean != null) {
                        return eventBean;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the three values for one upload; the setters allow them to be changed after
     * construction and before the task runs.
     */
    public static class UserTrackingParams {
        public UserTrackingParams(String dpnumber, String serialNumber, String conditionCode) {
            this.dpnumber = dpnumber;
            this.serialNumber = serialNumber;
            this.conditionCode = conditionCode;
        }
        private String dpnumber;
        private String serialNumber;
        private String conditionCode;

        public String getConditionCode() {
            return conditionCode;
        }

        public String getDpnumber() {
            return dpnumber;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setConditionCode(String conditionCode) {
            this.conditionCode = conditionCode;
        }

        public void setDpnumber(String dpnumber) {
            this.dpnumber = dpnumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

    }
}
