/*
 * Runs as a background task that sends one tracking record to the server and returns the parsed
 * reply. The caller passes a TrackingParams holder, and _doInBackground builds a form map from its
 * non-empty fields. It posts the map with HttpUtil.doPost and turns the JSON reply into a
 * CodeResult with Gson. A missing or empty condition code, a null reply or any exception gives
 * null instead of a result.
 */
package net.eltatra.doctor.util2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.CodeResult;

public class UserTrackingTask extends TaskCallbacks<UserTrackingTask.TrackingParams, Void, CodeResult> {

    /**
     * Mutable holder for the six request values. Any of them may be null or empty, and only
     * conditionCode must be non-empty for a request to be sent.
     */
    public static class TrackingParams {
        private String conditionCode;
        private String sysVer;
        private String model;
        private String appVer;
        private String deviceId;
        private String userPrefers;


        public TrackingParams(String conditionCode, String sysVer, String model, String appVer, String deviceId, String userPrefers){
            this.conditionCode = conditionCode;
            this.sysVer = sysVer;
            this.model = model;
            this.appVer = appVer;
            this.deviceId = deviceId;
            this.userPrefers = userPrefers;
        }

        public String getAppVer() {
            return appVer;
        }

        public String getConditionCode() {
            return conditionCode;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getModel() {
            return model;
        }

        public String getSysVer() {
            return sysVer;
        }

        public String getUserPrefers() {
            return userPrefers;
        }

        public void setAppVer(String appVer) {
            this.appVer = appVer;
        }

        public void setConditionCode(String conditionCode) {
            this.conditionCode = conditionCode;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setSysVer(String sysVer) {
            this.sysVer = sysVer;
        }

        public void setUserPrefers(String userPrefers) {
            this.userPrefers = userPrefers;
        }
    }

    @Override
    protected CodeResult _doInBackground(UserTrackingTask.TrackingParams... trackingParamse) {

        // Only the first argument is used. Calling with no arguments throws
        // ArrayIndexOutOfBoundsException here, before the try, and any extra arguments are
        // ignored.
        TrackingParams trackingParams = trackingParamse[0];
        CodeResult codeResult = null;
        if (trackingParams != null) {
            String conditionCode = trackingParams.getConditionCode();
            // conditionCode is the one mandatory field: null or "" skips the request and returns
            // null.
            if (conditionCode != null && !conditionCode.equals("")) {
                try {
                    Map<String,String> paramMap = new HashMap<String,String>();
                    paramMap.put("conditionCode", conditionCode);

                    // Optional fields are put only when non-empty, so the server sees absent keys
                    // rather than empty values. sysVer, model and appVer are checked with
                    // equals(""), while deviceId and userPrefers are checked with
                    // StringUtils.isNotBlank.
                    String sysVer = trackingParams.getSysVer();
                    if (sysVer != null && !sysVer.equals("")) {
                        paramMap.put("sysVer", sysVer);
                    }

                    String model = trackingParams.getModel();
                    if (model != null && !model.equals("")) {
                        paramMap.put("model", model);
                    }

                    String appVer = trackingParams.getAppVer();
                    if (appVer != null && !appVer.equals("")) {
                        paramMap.put("appVer", appVer);
                    }

                    if (StringUtils.isNotBlank(trackingParams.getDeviceId()))
                        paramMap.put("deviceId", trackingParams.getDeviceId());

                    if (StringUtils.isNotBlank(trackingParams.getUserPrefers()))
                        paramMap.put("userPrefers", trackingParams.getUserPrefers());

                    String resultString = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/userTracking/createTracking", paramMap);
                    if (resultString != null) {
                        LogUtils.logInfo("create user tracking result=====================>", resultString);
                        Gson gson = new Gson();
                        // The anonymous TypeToken gives Gson the target type. A reply that parses
                        // to null falls through to return null, and a malformed reply throws and
                        // is caught below.
                        codeResult = gson.fromJson(resultString, new TypeToken<CodeResult>(){}.getType());
                        if (codeResult != null) {
                            return codeResult;
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
