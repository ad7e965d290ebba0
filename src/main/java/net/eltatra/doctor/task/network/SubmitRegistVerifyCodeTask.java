/*
 * Posts a registration number and its verification code to the registration-verify endpoint and
 * returns the server's text unchanged. Input comes from a SubmitRegistVerifyCodeArg in the first
 * argument slot. A null argument, a null or empty number or code, a null reply, or an exception
 * gives null.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class SubmitRegistVerifyCodeTask extends BaseTask<SubmitRegistVerifyCodeTask.SubmitRegistVerifyCodeArg, Void, String> {

    @Override
    protected String _doInBackground(SubmitRegistVerifyCodeArg... params) {
        // Only the first element is used; any later elements are ignored.
        SubmitRegistVerifyCodeArg args = params[0];
        if (args != null) {
            try {
                // Both fields must be non-empty; they are posted under the form keys number and
                // vcode.
                if (args.getNumber() != null && !args.getNumber().equals("") && args.getvCode() != null && !args.getvCode().equals("")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("number", args.getNumber());
                    map.put("vcode", args.getvCode());
                    String ret = HttpUtils.doPost("http://203.0.113.20:8680/DoctorAPI/api/verify/verifyRegistCode", map, "UTF-8");
                    if (ret != null) {
                        LogUtil.i("submit regist verify code result=====================>", ret);
                        return ret;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Mutable holder for the two values that the task posts.
     */
    public static class SubmitRegistVerifyCodeArg {
        private String number;
        private String vCode;

        public SubmitRegistVerifyCodeArg(String number, String vCode) {
            this.number = number;
            this.vCode = vCode;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getvCode() {
            return vCode;
        }

        public void setvCode(String vCode) {
            this.vCode = vCode;
        }
    }
}
