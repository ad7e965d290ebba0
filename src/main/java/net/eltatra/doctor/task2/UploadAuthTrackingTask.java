/*
 * Uploads an authentication tracking record. The dpnumber, serialNumber and conditionCode from
 * AuthTrackingParams must all be non-null and non-empty. They are then posted as a form, and the
 * logged JSON reply is parsed into a TrackingResult. A failed check, a null reply, a null parse,
 * or any exception returns null.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.model.TrackingResult;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

public class UploadAuthTrackingTask extends TaskCallbacks<UploadAuthTrackingTask.AuthTrackingParams, Void, TrackingResult> {

    @Override
    protected TrackingResult _doInBackground(AuthTrackingParams... params) {
        // Read outside the try, so an empty argument array throws instead of returning null.
        AuthTrackingParams authTrackingParams = params[0];
        try {
            // All six conditions must hold. A single empty field, such as a conditionCode of "",
            // means no request and a null result.
            if (authTrackingParams != null && authTrackingParams.getDpnumber() != null && !authTrackingParams.getDpnumber().equals("")
                    && authTrackingParams.getSerialNumber() != null && !authTrackingParams.getSerialNumber().equals("")
                    && authTrackingParams.getConditionCode() != null && !authTrackingParams.getConditionCode().equals("")) {
                Map<String, String> paramsMap = new HashMap<>();
                // Each form key matches the holder's field name, so the three values travel under
                // dpnumber, serialNumber and conditionCode.
                paramsMap.put("dpnumber", authTrackingParams.getDpnumber());
                paramsMap.put("serialNumber", authTrackingParams.getSerialNumber());
                paramsMap.put("conditionCode", authTrackingParams.getConditionCode());
                String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/userTracking/uploadAuthTracking", paramsMap);
                if (result != null) {
                    LogUtils.i("upload auth tracking result ===============>", result);

                    Gson gson = new Gson();
                    // Gson returns null for an empty reply body. The check below therefore makes
                    // every non-null result a parsed TrackingResult.
                    TrackingResult eventBean = gson.fromJson(result, new TypeToken<TrackingResult>(){}.getType());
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
    public static class AuthTrackingParams {

        public AuthTrackingParams(String dpnumber, String serialNumber, String conditionCode) {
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
