/*
 * Uploads an authentication tracking event, identified by dpnumber, serial number and condition
 * code, and parses the JSON reply into a TrackingResultBean. The caller wraps the three values in
 * an UploadAuthTrackingArg passed first. Null comes back for a null argument, a null or empty
 * field, a null reply, a reply that Gson turns into null, or an exception.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.entity.TrackingResultBean;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class UploadAuthTrackingTask extends BaseTask<UploadAuthTrackingTask.UploadAuthTrackingArg, Void, TrackingResultBean> {

    @Override
    protected TrackingResultBean _doInBackground(UploadAuthTrackingArg... params) {
        UploadAuthTrackingArg args = params[0];
        if (args != null) {
            try {
                // All three fields are required and an empty string counts as missing, so a blank
                // conditionCode, for example, stops the request.
                if (args.getDpnumber() != null && !args.getDpnumber().equals("") && args.getSerialNumber() != null && !args.getSerialNumber().equals("") && args.getConditionCode() != null && !args.getConditionCode().equals("")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("dpnumber", args.getDpnumber());
                    map.put("serialNumber", args.getSerialNumber());
                    map.put("conditionCode", args.getConditionCode());
                    String ret = HttpUtils.doPost("http://203.0.113.20:8680/DoctorAPI/api/userTracking/uploadAuthTracking", map, "UTF-8");
                    if (ret != null) {
                        LogUtil.i("upload auth tracking result ===============>", ret);
                        Gson gson = new Gson();
                        // The TypeToken gives Gson the concrete bean type; an empty reply parses
                        // to null and falls through to the final return.
                        Type type = new TypeToken<TrackingResultBean>() {
                        }.getType();
                        TrackingResultBean result = gson.fromJson(ret, type);
                        if (result != null){
                            return result;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Mutable holder for the three tracking values; the constructor takes them in the same order
     * as the form keys are posted.
     */
    public static class UploadAuthTrackingArg {
        private String dpnumber;
        private String serialNumber;
        private String conditionCode;

        public UploadAuthTrackingArg(String dpnumber, String serialNumber, String conditionCode) {
            this.dpnumber = dpnumber;
            this.serialNumber = serialNumber;
            this.conditionCode = conditionCode;
        }

        public String getDpnumber() {
            return dpnumber;
        }

        public void setDpnumber(String dpnumber) {
            this.dpnumber = dpnumber;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getConditionCode() {
            return conditionCode;
        }

        public void setConditionCode(String conditionCode) {
            this.conditionCode = conditionCode;
        }
    }
}
