/*
 * Records a points action for a user. A DailySignParams needs a non-empty dpnumber and a type from
 * 1 to 3. It is posted with the type as decimal text, and with userdpnumber only when that is
 * non-empty. The JSON reply is parsed into a SignResult holding code and type strings. Failed
 * checks, a null reply, or any exception give null.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

public class DailySignTask extends TaskCallbacks<DailySignTask.DailySignParams, Void, DailySignTask.SignResult> {

    @Override
    protected SignResult _doInBackground(DailySignParams... params) {
        // Read outside the try, so an empty argument array throws instead of returning null.
        DailySignParams dailySignParams = params[0];

        try {
            if (dailySignParams != null && dailySignParams.getDpnumber() != null && !dailySignParams.getDpnumber().equals("")
                    && dailySignParams.getType() > 0 && dailySignParams.getType() <= 3) {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("dpnumber", dailySignParams.getDpnumber());
                // The int becomes text for the form; for example, type 2 is sent as "2".
                paramsMap.put("type", Integer.toString(dailySignParams.getType()));
                // userdpnumber is optional. When it is empty, the key is left out of the form
                // rather than sent blank.
                if (dailySignParams.getUserdpnumber() != null && !dailySignParams.getUserdpnumber().equals("")) {
                    paramsMap.put("userdpnumber", dailySignParams.getUserdpnumber());
                }
                String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/point/dopoint", paramsMap);
                if (result != null) {
                    LogUtils.i("==================>update daily sign vitailty result", result);

                    Gson gson = new Gson();
                    // The TypeToken names a plain class here, so it resolves to the same type as
                    // SignResult.class.
                    return gson.fromJson(result,new TypeToken<SignResult>(){}.getType());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the request values. type is an int, so a caller passing 0 fails the range check.
     */
    public static class DailySignParams {
        public DailySignParams(String dpnumber, int type, String userdpnumber) {
            this.dpnumber = dpnumber;
            this.type = type;
            this.userdpnumber = userdpnumber;
        }
        private String dpnumber;
        private int type;
        private String userdpnumber;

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
     * Gson fills this reply model through the field names code and type; a field stays null when
     * the reply lacks it.
     */
    public static class SignResult {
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
