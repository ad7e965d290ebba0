/*
 * Requests an order from the chat charge service for a doctor and patient pair and returns the
 * JSON reply as a string map. The nested argument class carries the four request values. Each
 * value must be non-null and non-empty, or no request is sent. The task returns null when
 * validation fails, when the reply is null or empty, when it parses to nothing, or when anything
 * throws.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.task.BaseTask;

public class ExchangeGetOrderTask extends BaseTask<ExchangeGetOrderTask.ExchangeGetOrderArg,Void,Map<String,String>> {
    @Override
    protected Map<String, String> _doInBackground(ExchangeGetOrderArg... params) {
        Gson gson = new Gson();
        Map<String,String> map = null;
        try{
            ExchangeGetOrderArg bean = params[0];
            // All four fields are checked before the form is built, so a partly filled argument
            // never reaches the server; a null params[0] also lands here and returns null.
            if(bean!=null && bean.getDoctorNumber()!=null && !bean.getDoctorNumber().equals("")
               && bean.getPatientNumber()!=null && !bean.getPatientNumber().equals("")
               && bean.getType()!=null && !bean.getType().equals("")
               && bean.getNumId()!=null && !bean.getNumId().equals("")){
                Map<String,String> parameters = new HashMap<String,String>();
                parameters.put("patientNumber",bean.getPatientNumber());
                parameters.put("doctorNumber",bean.getDoctorNumber());
                parameters.put("type",bean.type);
                parameters.put("numId",bean.getNumId());
                String ret = HttpUtils.doPost("http://203.0.113.10:8680/DoctorAPI/chat/charge/getOrder",parameters,"UTF-8");
                if(ret!=null && !ret.equals("")){
                    Type type = new TypeToken<Map<String,String>>(){}.getType();
                    // Reply fields become String entries in the map; for example, {"orderId":"7"}
                    // gives a one-entry map with key orderId and value "7".
                    map = gson.fromJson(ret,type);
                    if(map != null){
                        return map;
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the values the task posts. The constructor takes them as doctor number, patient
     * number, type, numId. That order differs from the order the form is filled in, so positional
     * calls must follow the constructor.
     */
    public static class ExchangeGetOrderArg{
        private String doctorNumber;
        private String patientNumber;
        private String type;
        private String numId;

        public ExchangeGetOrderArg(String dNumber,String pNumber,String type,String numId){
            this.doctorNumber = dNumber;
            this.patientNumber = pNumber;
            this.type = type;
            this.numId = numId;
        }


        public String getDoctorNumber() {
            return doctorNumber;
        }

        public String getPatientNumber() {
            return patientNumber;
        }

        public String getType() {
            return type;
        }

        public String getNumId() {
            return numId;
        }

        public void setDoctorNumber(String doctorNumber) {
            this.doctorNumber = doctorNumber;
        }

        public void setPatientNumber(String patientNumber) {
            this.patientNumber = patientNumber;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setNumId(String numId) {
            this.numId = numId;
        }
    }
}
