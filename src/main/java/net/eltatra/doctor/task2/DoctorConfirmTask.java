/*
 * Sends the current doctor's response for a clinic. It posts "dpnumber" from PrefsHelper, the
 * clinic id as decimal text, and the op string from ConfirmParams, then logs the reply. A
 * non-empty reply is read as a string map and its "result" value is returned. A null or empty
 * reply, a reply without "result", or any exception, including a missing argument, gives null.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;

public class DoctorConfirmTask extends TaskCallbacks<DoctorConfirmTask.ConfirmParams, Void, String> {
    @Override
    protected String _doInBackground(ConfirmParams... params) {
        try {
            ConfirmParams confirmParams = params[0];
            Gson gson = new Gson();
            String result = null;
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("dpnumber", PrefsHelper.getInstance().getCurrentUser());
            // String.valueOf turns the int into its decimal text; for example, 42 becomes "42".
            paramsMap.put("clinicId", String.valueOf(confirmParams.getClinicld()));
            paramsMap.put("op", confirmParams.getOp());
            String resultStr = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/clinicRoom/doctorConfirm", paramsMap);
            LogUtils.i("ClinicDoctorHoursTask", resultStr);
            // Skipping an empty reply leaves result null, the same value Gson would give for it.
            if (null != resultStr && !(resultStr.equals(""))) {
                Map<String, String> stringStringMap = gson.fromJson(resultStr, new TypeToken<Map<String, String>>() {
                }.getType());
                if (stringStringMap != null) {
                    // Map.get returns null when the key is absent, so the method then returns null
                    // without throwing.
                    result = stringStringMap.get("result");
                }
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the clinic id, sent as "clinicId", and the op value, sent unchanged.
     */
    public static class ConfirmParams {
        public ConfirmParams(int clinicld, String op) {
            this.clinicId = clinicld;
            this.op = op;
        }

        private int clinicId;
        private String op;

        public int getClinicld() {
            return clinicId;
        }

        public String getOp() {
            return op;
        }

        public void setClinicld(int clinicId) {
            this.clinicId = clinicId;
        }

        public void setOp(String op) {
            this.op = op;
        }
    }
}
