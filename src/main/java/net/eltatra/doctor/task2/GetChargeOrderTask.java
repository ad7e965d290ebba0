/*
 * Looks up a charge order for a doctor, patient, type and numId and returns the reply parsed as a
 * map of strings. All four fields must be non-empty before any request is made. The form is then
 * posted to the getOrder endpoint, and a non-empty reply is parsed with Gson. Every other outcome,
 * including any exception, yields null.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class GetChargeOrderTask extends TaskCallbacks<GetChargeOrderTask.GetChargeOrderParams, Void, Map<String, String>> {

    @Override
    protected Map<String, String> _doInBackground(GetChargeOrderParams... params) {
        Gson gson = new Gson();
        try {
            // Because the first argument is read inside the try, an empty argument array is caught
            // and becomes a null result.
            GetChargeOrderParams getChargeOrderParams = params[0];
            // Each null check comes before its equals call; the short-circuiting && stops at the
            // first failing check, so equals is never called on null.
            if (getChargeOrderParams != null
                    && getChargeOrderParams.getDoctorNumber() != null
                    && !getChargeOrderParams.getDoctorNumber().equals("")
                    && getChargeOrderParams.getPatientNumber() != null
                    && !getChargeOrderParams.getPatientNumber().equals("")
                    && getChargeOrderParams.getType() != null
                    && !getChargeOrderParams.getType().equals("")
                    && getChargeOrderParams.getNumId() != null
                    && !getChargeOrderParams.getNumId().equals("")) {
                Map<String, String> param = new HashMap<String, String>();
                param.put("patientNumber", getChargeOrderParams.getPatientNumber());
                if (getChargeOrderParams.getDoctorNumber() != null) {
                    param.put("doctorNumber", getChargeOrderParams.getDoctorNumber());
                } else {
                    param.put("doctorNumber", "");
                }
                // The type is read straight from the field; this gives the same value as getType.
                param.put("type", getChargeOrderParams.type);
                param.put("numId", getChargeOrderParams.getNumId());
                String result = HttpUtil.doPost("http://203.0.113.10:18680"
                        + "/DoctorAPI/chat/charge/getOrder", param);
                if (result != null && !result.equals("")) {
                    Map<String, String> resultMap = new HashMap<String, String>();
                    // A malformed reply throws here, and the catch turns it into null.
                    resultMap = gson.fromJson(result,
                            new TypeToken<Map<String, String>>() {
                            }.getType());
                    if (resultMap != null) {
                        return resultMap;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class GetChargeOrderParams {

        private String doctorNumber;
        private String numId;
        private String patientNumber;
        private String type;

        /**
         * The constructor takes doctor, patient, type and numId in that order, which differs from
         * the field order; swapping arguments would send values under the wrong keys.
         */
        public GetChargeOrderParams(String doctorNumber, String patientNumber, String type, String numId) {
            this.doctorNumber = doctorNumber;
            this.patientNumber = patientNumber;
            this.type = type;
            this.numId = numId;
        }

        public String getDoctorNumber() {
            return doctorNumber;
        }

        public String getNumId() {
            return numId;
        }

        public String getPatientNumber() {
            return patientNumber;
        }

        public String getType() {
            return type;
        }

        public void setDoctorNumber(String doctorNumber) {
            this.doctorNumber = doctorNumber;
        }

        public void setNumId(String numId) {
            this.numId = numId;
        }

        public void setPatientNumber(String patientNumber) {
            this.patientNumber = patientNumber;
        }

        public void setType(String type) {
            this.type = type;
        }

    }

}
