/*
 * Posts an activity record for a user with dpnumber, a type code and an optional userdpnumber,
 * then parses the JSON reply into a UdpateDailyVitalityResult that holds code and type strings.
 * Callers build a UdpateDailyVitalityArg and pass it first. The result is null when the argument
 * is null or invalid, when the reply is null, or when posting or parsing throws.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class UpdateDailyVitalityTask extends BaseTask<UpdateDailyVitalityTask.UdpateDailyVitalityArg, Void, UpdateDailyVitalityTask.UdpateDailyVitalityResult> {

    @Override
    protected UdpateDailyVitalityResult _doInBackground(UdpateDailyVitalityArg... params) {
        UdpateDailyVitalityArg arg = params[0];
        if (arg != null) {
            try {
                // type must be 1, 2 or 3; a value of 0 or 4, for example, skips the request and
                // the task returns null.
                if (arg.getDpnumber() != null && !arg.getDpnumber().equals("") && arg.getType() > 0 && arg.getType() <= 3) {
                    Map<String, String> map = new HashMap<>();
                    map.put("dpnumber", arg.getDpnumber());
                    map.put("type", Integer.toString(arg.getType()));

                    // userdpnumber is optional: a null or empty value leaves the key out of the
                    // form rather than sending an empty field.
                    if (arg.getUserdpnumber() != null && !arg.getUserdpnumber().equals("")) {
                        map.put("userdpnumber", arg.getUserdpnumber());
                    }

                    String ret = HttpUtils.doPost("http://203.0.113.20:8680/DoctorAPI/api/point/dopoint", map, "UTF-8");
                    if (ret != null) {
                        LogUtil.i("==================>update daily sign vitailty result", ret);
                        Gson gson = new Gson();
                        Type type = new TypeToken<UpdateDailyVitalityTask.UdpateDailyVitalityResult>() {
                        }.getType();
                        // Gson fills code and type by field name; JSON keys that do not match are
                        // ignored, and missing ones leave the fields null.
                        return gson.fromJson(ret, type);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Request holder; type carries the code that is range-checked before sending.
     */
    public static class UdpateDailyVitalityArg {

        private String dpnumber;
        private int type;
        private String userdpnumber;

        public UdpateDailyVitalityArg(String dpnumber, int type, String userdpnumber) {
            this.dpnumber = dpnumber;
            this.type = type;
            this.userdpnumber = userdpnumber;
        }

        public String getDpnumber() {
            return dpnumber;
        }

        public int getType() {
            return type;
        }

        public String getUserdpnumber() {
            return userdpnumber;
        }

        public void setDpnumber(String dpnumber) {
            this.dpnumber = dpnumber;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUserdpnumber(String userdpnumber) {
            this.userdpnumber = userdpnumber;
        }
    }

    /**
     * Parsed reply; Gson sets both string fields directly from matching JSON keys.
     */
    public static class UdpateDailyVitalityResult {

        private String code;
        private String type;

        public String getCode() {
            return code;
        }

        public String getType() {
            return type;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
