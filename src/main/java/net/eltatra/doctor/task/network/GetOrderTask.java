/*
 * Fetches order data for a doctor–patient pair. Both numbers come in a GetOrderArg and must be
 * non-null and non-empty. They are posted as doctorNumber and patientNumber to an endpoint written
 * directly in the code rather than taken from Constance, and the JSON reply is read as a string
 * map. Null covers missing numbers, an empty reply, a null parse and any exception.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.task.BaseTask;

public class GetOrderTask extends BaseTask<GetOrderTask.GetOrderArg, Void, Map<String, String>> {
    @Override
    protected Map<String, String> _doInBackground(GetOrderArg... params) {
        Gson gson = new Gson();

        try {
            GetOrderTask.GetOrderArg param = params[0];
            if (param != null && param.getDoctorNumber() != null && !param.getDoctorNumber().equals("") && param.getPatientNumber() != null && !param.getPatientNumber().equals("")) {
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("doctorNumber", param.getDoctorNumber());
                paramMap.put("patientNumber", param.getPatientNumber());
                String result = HttpUtils.doPost("http://203.0.113.10:8680/DoctorAPI/chat/charge/getOrder", paramMap, "UTF-8");
                if (result != null && !result.equals("")) {
                    Type type = new TypeToken<Map<String, String>>() {
                    }.getType();
                    // Each JSON value is read as a String. A nested object or array in the reply
                    // makes fromJson throw, and the task returns null.
                    Map<String, String> map = gson.fromJson(result, type);
                    if (map != null) {
                        return map;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class GetOrderArg {
        private String patientNumber;


        private String doctorNumber;

        /**
         * The argument order is patient then doctor, the reverse of the order in which the fields
         * are posted. Swapping the arguments queries the wrong pair without any error.
         */
        public GetOrderArg(String patientNumber, String doctorNumber) {
            this.patientNumber = patientNumber;
            this.doctorNumber = doctorNumber;
        }

        public String getPatientNumber() {
            return patientNumber;
        }

        public String getDoctorNumber() {
            return doctorNumber;
        }

        public void setPatientNumber(String patientNumber) {
            this.patientNumber = patientNumber;
        }

        public void setDoctorNumber(String doctorNumber) {
            this.doctorNumber = doctorNumber;
        }
    }
}
