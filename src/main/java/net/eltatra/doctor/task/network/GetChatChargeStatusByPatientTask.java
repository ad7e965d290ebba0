/*
 * Asks GET_CHAT_CHARGE_STATUS_BY_PATIENT for the chat charge status between a patient and a doctor
 * and returns the server's raw reply text. Both numbers in GetChatChargeStatusArg must be non-null
 * and non-empty. If they are not, or the reply is null, or any exception is thrown, the task
 * returns null.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class GetChatChargeStatusByPatientTask extends BaseTask<GetChatChargeStatusByPatientTask.GetChatChargeStatusArg, Void, String> {
    @Override
    protected String _doInBackground(GetChatChargeStatusArg... params) {
        // params[0] is read inside the try, so an empty argument array returns null instead of
        // throwing.
        try {
            GetChatChargeStatusArg bean = params[0];
            if (bean != null && bean.getDoctorNumber() != null && !bean.getDoctorNumber().equals("") && bean.getPatientNumber() != null
                    && !bean.getPatientNumber().equals("")) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("patientNumber", bean.getPatientNumber());
                parameters.put("doctorNumber", bean.getDoctorNumber());
                String s = HttpUtils.doPost(Constance.GET_CHAT_CHARGE_STATUS_BY_PATIENT, parameters, "UTF-8");
                if (s != null) {
                    LogUtil.i("get chat charge status result ===================>", s);
                    return s;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mutable holder for the two numbers. The constructor takes the patient number first and the
     * doctor number second, so swapping them at a call site sends each under the other's parameter
     * name.
     */
    public static class GetChatChargeStatusArg {
        private String patientNumber;
        private String doctorNumber;

        public GetChatChargeStatusArg(String partientNumber, String doctorNumber) {
            this.patientNumber = partientNumber;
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
