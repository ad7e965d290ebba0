/*
 * Sends a gift from one user to a doctor. The GiftParams values are posted as form fields, and the
 * JSON reply is parsed into a map of string keys to string values for the caller. Null is returned
 * when the argument or a required field is missing, when no reply arrives, or when the request or
 * parsing throws.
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
 * 给医生送礼物
 */
public class SendGiftTask extends TaskCallbacks<SendGiftTask.GiftParams, Void, Map<String, String>> {
    @Override
    protected Map<String, String> _doInBackground(GiftParams... params) {

        // Only the first argument is used, and it is read outside the try, so a call with no
        // arguments throws.
        GiftParams giftParams = params[0];

        if (giftParams != null) {
            try {
                // Number, user number, amount and description are required; the order type is not
                // checked and is sent as given.
                if (giftParams.getDpnumber() != null && !giftParams.getDpnumber().equals("") && giftParams.getUserdpnumber() != null && !giftParams.getUserdpnumber().equals("") && giftParams.getAmount() != null && !giftParams.getAmount().equals("") && giftParams.getDesc() != null && !giftParams.getDesc().equals("")) {
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("dpnumber", giftParams.getDpnumber());
                    paramsMap.put("userdpnumber", giftParams.getUserdpnumber());
                    // The amount is passed through as text; no numeric parsing or range check
                    // happens here.
                    paramsMap.put("amount", giftParams.getAmount());
                    paramsMap.put("ordertype", giftParams.getOrdertype());
                    paramsMap.put("desc", giftParams.getDesc());


                    String resultString = HttpUtil.doPost("http://203.0.113.1:18680/DoctorAPI/api/gift/sendgift", paramsMap);
                    if (resultString != null) {
                        LogUtils.i("send gift to doctor result============================>", resultString);

                        Gson gson = new Gson();

                        // The anonymous TypeToken subclass keeps the generic type so Gson builds a
                        // Map<String, String>. A reply whose values are nested objects or arrays
                        // fails here and is caught, giving null.
                        Map<String, String> resultMap = gson.fromJson(resultString, new TypeToken<Map<String, String>>() {
                        }.getType());

                        return resultMap;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static class GiftParams {
        private String dpnumber;
        private String userdpnumber;
        private String amount;
        private String desc;
        private String ordertype;

        /**
         * The constructor order is dpnumber, userdpnumber, amount, desc, ordertype.
         */
        public GiftParams(String dpnumber, String userdpnumber, String amount, String desc, String ordertype) {
            this.dpnumber = dpnumber;
            this.userdpnumber = userdpnumber;
            this.amount = amount;
            this.desc = desc;
            this.ordertype = ordertype;
        }

        public String getAmount() {
            return amount;
        }

        public String getDesc() {
            return desc;
        }

        public String getDpnumber() {
            return dpnumber;
        }

        public String getOrdertype() {
            return ordertype;
        }

        public String getUserdpnumber() {
            return userdpnumber;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setDpnumber(String dpnumber) {
            this.dpnumber = dpnumber;
        }

        public void setOrdertype(String ordertype) {
            this.ordertype = ordertype;
        }

        public void setUserdpnumber(String userdpnumber) {
            this.userdpnumber = userdpnumber;
        }
    }
}
