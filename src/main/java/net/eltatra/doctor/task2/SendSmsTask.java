/*
 * Asks the server to send an SMS built from a template. The user type, preview and phone are first
 * packed into a JSON object with Gson. That string is posted as the "parameters" field, next to
 * mode, template type and number. A non-empty JSON reply is parsed into a string map and returned;
 * every other outcome gives null.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 按模板发送短信
 */
public class SendSmsTask extends TaskCallbacks<SendSmsTask.SmsParams, Void, Map<String, String>> {
    @Override
    protected Map<String, String> _doInBackground(SmsParams... params) {
        // This is read before the try, so calling without arguments throws.
        SmsParams smsParams = params[0];

        Gson gson = new Gson();

        if (smsParams != null) {
            try {
                // Template type, number, mode, user type and preview must be present; the phone is
                // not checked. An object built with the three-argument constructor leaves user
                // type and preview null, so unless the setters fill them in it fails this test and
                // the task returns null.
                if (smsParams.getTemplateType() != null && !smsParams.getTemplateType().equals("") && smsParams.getDpnumber() != null && !smsParams.getDpnumber().equals("") && smsParams.getMode() != null && !smsParams.getMode().equals("") && smsParams.getUsertype() != null && !smsParams.getUsertype().equals("") && smsParams.getPreview() != null && !smsParams.getPreview().equals("")) {

                    Map<String,String> paramsMap = new HashMap<String, String>();

                    Map<String,String> templateParams = new HashMap<String, String>();
                    templateParams.put("usertype",smsParams.getUsertype());
                    templateParams.put("preview",smsParams.getPreview());
                    // A null phone is stored as a null map value. Gson leaves null values out of
                    // the JSON by default, so the phone key is then absent from the posted
                    // parameters.
                    templateParams.put("phone",smsParams.getPhone());

                    String jsonParams = gson.toJson(templateParams);

                    paramsMap.put("mode",smsParams.getMode());
                    // The template values travel as one JSON string inside a form field, for
                    // example {"usertype":"1","preview":"x","phone":"138"}, with keys in map
                    // order.
                    paramsMap.put("parameters",jsonParams);
                    paramsMap.put("templateType",smsParams.getTemplateType());
                    paramsMap.put("dpnumber",smsParams.getDpnumber());

                    String result = HttpUtil.doPost("http://203.0.113.1:18680/DoctorAPI/api/doctorapisms/sendMessage",paramsMap);
                    if(result!=null){

                        LogUtils.i("create order by pay type =========================>", result);

                        // An empty reply is skipped before parsing, so it ends as null.
                        if(!result.equals("")){

                            Map<String,String> returnMap = new HashMap<String, String>();

                            // The TypeToken carries the Map<String, String> type to Gson. Nested
                            // objects or arrays in the reply throw and are caught, giving null.
                            returnMap = gson.fromJson(result, new TypeToken<Map<String, String>>(){}.getType());

                            if(returnMap != null){
                                return returnMap;
                            }

                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static class SmsParams{
        private String mode;
        private String parameters;
        private String templateType;
        private String dpnumber;
        private String usertype;
        private String preview;
        private String phone;

        /**
         * This short form leaves user type, preview, phone and parameters null.
         */
        public SmsParams(String templateType, String dpnumber, String mode){
            this.templateType = templateType;
            this.dpnumber = dpnumber;
            this.mode = mode;
        }

        public SmsParams(String templateType, String dpnumber, String mode, String parameters, String usertype, String preview, String phone){
            this.templateType = templateType;
            this.dpnumber = dpnumber;
            this.mode = mode;
            this.parameters = parameters;
            this.usertype = usertype;
            this.preview = preview;
            this.phone = phone;
        }

        public String getDpnumber() {
            return dpnumber;
        }

        public String getMode() {
            return mode;
        }

        public String getParameters() {
            return parameters;
        }

        public String getPhone() {
            return phone;
        }

        public String getPreview() {
            return preview;
        }

        public String getTemplateType() {
            return templateType;
        }

        public String getUsertype() {
            return usertype;
        }

        public void setDpnumber(String dpnumber) {
            this.dpnumber = dpnumber;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setParameters(String parameters) {
            this.parameters = parameters;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public void setTemplateType(String templateType) {
            this.templateType = templateType;
        }

        public void setUsertype(String usertype) {
            this.usertype = usertype;
        }
    }
}
