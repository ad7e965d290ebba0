/*
 * Submits a phone number and a verification code for password recovery as a GET query and returns
 * the raw response text. The caller passes a SubmitFindPasswordVcodeBean as the first argument. A
 * null bean, a null or empty field, or an exception gives null.
 */
package net.eltatra.doctor.task.network;

import java.net.URLEncoder;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class SubmitFindPasswordVcodeTask extends BaseTask<SubmitFindPasswordVcodeTask.SubmitFindPasswordVcodeBean, Void, String> {


    @Override
    protected String _doInBackground(SubmitFindPasswordVcodeBean... params) {
        try {
            SubmitFindPasswordVcodeBean bean = params[0];
            if (bean != null && bean.getNumber() != null && !bean.getNumber().equals("") && bean.getVcode() != null && !bean.getVcode().equals("")) {
                // Both values are URL-encoded as UTF-8 before they are appended, so a number like
                // "a b&c" is sent as "a+b%26c" and cannot split the query string.
                String url = "http://203.0.113.20:8680/DoctorAPI/api/verify/verifyCode?number=" + URLEncoder.encode(bean.getNumber(), "UTF-8") + "&vcode=" + URLEncoder.encode(bean.getVcode(), "UTF-8");
                LogUtil.i("find password submit vcode url ======================>", url);
                String ret = HttpUtils.doGet(url);
                if (ret != null) {
                    LogUtil.i("find password submit vcode result ===================>", ret);
                }
                // The body is returned whether or not it is null; the check above guards only the
                // log call.
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class SubmitFindPasswordVcodeBean {

        private String number;
        private String vcode;

        public SubmitFindPasswordVcodeBean(String number, String vcode) {
            this.number = number;
            this.vcode = vcode;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getVcode() {
            return vcode;
        }

        public void setVcode(String vcode) {
            this.vcode = vcode;
        }
    }

}
