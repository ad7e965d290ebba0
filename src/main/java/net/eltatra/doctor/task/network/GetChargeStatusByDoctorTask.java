/*
 * Asks GET_CHARGE_STATUS_BY_DOCTOR for the charge status between a doctor and a patient and
 * returns the raw reply text unparsed. The nested GetChargeStatusByDoctorArg carries both numbers,
 * and both must be non-null and non-empty or no request is made. A null reply or any exception
 * also returns null.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class GetChargeStatusByDoctorTask extends BaseTask<GetChargeStatusByDoctorTask.GetChargeStatusByDoctorArg, Void, String> {

    @Override
    protected String _doInBackground(GetChargeStatusByDoctorArg... params) {
        try {
            // params[0] is read inside the try, so even an empty argument array returns null
            // rather than throwing.
            GetChargeStatusByDoctorArg bean = params[0];
            if (bean != null && bean.getDoctorNumber() != null && !bean.getDoctorNumber().equals("") && bean.getPatientNumber() != null
                    && !bean.getPatientNumber().equals("")) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("doctorNumber", bean.getDoctorNumber());
                parameters.put("patientNumber", bean.getPatientNumber());
                String s = HttpUtils.doPost(Constance.GET_CHARGE_STATUS_BY_DOCTOR, parameters, "UTF-8");
                if (s != null) {
                    LogUtil.i("get charge status by doctor result =========================>", s);
                    return s;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Mutable pair of doctorNumber and patientNumber, sent under exactly those parameter names.
     * The setters let a caller change either value before the task reads them.
     */
    public static class GetChargeStatusByDoctorArg {
        private String doctorNumber;
        private String patientNumber;

        public GetChargeStatusByDoctorArg(String doctorNumber, String patientNumber) {
            this.doctorNumber = doctorNumber;
            this.patientNumber = patientNumber;
        }

        public String getDoctorNumber() {
            return doctorNumber;
        }

        public String getPatientNumber() {
            return patientNumber;
        }

        public void setDoctorNumber(String doctorNumber) {
            this.doctorNumber = doctorNumber;
        }

        public void setPatientNumber(String patientNumber) {
            this.patientNumber = patientNumber;
        }

    }
}
