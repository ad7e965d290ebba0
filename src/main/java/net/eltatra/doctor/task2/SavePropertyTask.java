/*
 * Saves one key/value property for a doctor number on the server. Key, value and number must all
 * be non-null and non-empty. They are posted as dpnumber, key and val, and the reply text decides
 * the boolean result.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description : 医生属性保存到服务器
 */
public class SavePropertyTask extends TaskCallbacks<SavePropertyTask.PropertyParams, Void, Boolean> {

    @Override
    protected Boolean _doInBackground(PropertyParams... params) {
        try {
            PropertyParams propertyParams = params[0];
            // A missing field, a missing argument or an exception all end in the final return
            // false, so callers cannot tell these apart from a server refusal.
            if (propertyParams != null && propertyParams.getKey() != null && !propertyParams.getKey().equals("") && propertyParams.getValue() != null && !propertyParams.getValue().equals("") && propertyParams.getDpnumber() != null && !propertyParams.getDpnumber().equals("")) {

                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("dpnumber", propertyParams.getDpnumber());
                paramsMap.put("key", propertyParams.getKey());
                paramsMap.put("val", propertyParams.getValue());

                String resultString = HttpUtil.doPost("http://203.0.113.1:18680/DoctorAPI/api/user/property/save", paramsMap);
                if (resultString != null) {
                    // These are substring tests made in this order. A reply containing both "true"
                    // and "false" counts as true, and one containing neither falls through to
                    // false.
                    if(resultString.contains("true")){
                        return true;
                    }else if(resultString.contains("false")){
                        return false;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holds the request values; the constructor takes key, value, then number.
     */
    public static class PropertyParams {
        private String key;
        private String value;
        private String dpnumber;

        public PropertyParams(String key, String value, String dpnumber) {
            this.key = key;
            this.value = value;
            this.dpnumber = dpnumber;
        }

        public String getDpnumber() {
            return dpnumber;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setDpnumber(String dpnumber) {
            this.dpnumber = dpnumber;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
