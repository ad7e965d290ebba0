/*
 * Sends a patient number, a doctor number and an integer charge type to the charge-status endpoint
 * and returns the raw response text. Callers build a SetChargeStatusArg and pass it as the first
 * argument; only that element is read. A null result means the arguments were incomplete, the
 * server gave no text or empty text, or an exception occurred.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class SetChargeStatusTask extends BaseTask<SetChargeStatusTask.SetChargeStatusArg, Void, String> {

    @Override
    protected String _doInBackground(SetChargeStatusArg... params) {

        try {
            // Reading params[0] inside the try means a missing argument ends in the catch block,
            // and the task returns null.
            SetChargeStatusArg arg = params[0];
            if (arg != null && arg.getDoctorNumber() != null && !arg.getDoctorNumber().equals("")
                    && arg.getPatientNumber() != null && !arg.getPatientNumber().equals("")) {
                Map<String, String> map = new HashMap<>();
                map.put("patientNumber", arg.getPatientNumber());
                map.put("doctorNumber", arg.getDoctorNumber());
                // The int type is sent as its decimal text, so 2 becomes "2"; its range is not
                // checked here.
                map.put("chargeType", Integer.toString(arg.getType()));
                String ret = HttpUtils.doPost("http://203.0.113.20:8680/DoctorAPI/chat/charge/setChargeStatus", map, "UTF-8");
                // Empty text is treated like no response, so callers see either a non-empty body
                // or null.
                if (ret != null && !ret.equals("")) {
                    LogUtil.i("set charge status =======================>", ret);
                    return ret;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the three request values; the setters allow an instance to be changed after
     * construction.
     */
    public static class SetChargeStatusArg {
        private String patientNumber;
        private String doctorNumber;
        private int type;

        public SetChargeStatusArg(String pNumber, String dNumber, int type) {
            this.patientNumber = pNumber;
            this.doctorNumber = dNumber;
            this.type = type;
        }

        public String getPatientNumber() {
            return patientNumber;
        }

        public String getDoctorNumber() {
            return doctorNumber;
        }

        public int getType() {
            return type;
        }

        public void setPatientNumber(String patientNumber) {
            this.patientNumber = patientNumber;
        }

        public void setDoctorNumber(String doctorNumber) {
            this.doctorNumber = doctorNumber;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
