/*
 * Submits a verification code during password recovery. The number and code are URL-encoded into a
 * GET query, and the URL and reply are logged. The raw reply text is returned, or null on invalid
 * input or an exception.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 找回密码时提交验证码
 */
public class VerifyCodeTask2 extends TaskCallbacks<VerifyCodeTask2.VerifyCodeParams, Void, String> {
    @Override
    protected String _doInBackground(VerifyCodeParams... params) {
        try {
            // This is read inside the try, so a call without arguments is caught and yields null.
            VerifyCodeParams verifyCodeParams = params[0];

            // Both number and code must be non-null and non-empty; otherwise no request is sent.
            if (verifyCodeParams != null && verifyCodeParams.getNumber() != null && !verifyCodeParams.getNumber().equals("") && verifyCodeParams.getVcode() != null && !verifyCodeParams.getVcode().equals("")) {
                // Encoding keeps characters such as & or = in a value from splitting the query;
                // "a&b" becomes "a%26b".
                String url = "http://203.0.113.1:18680/DoctorAPI/api/verify/verifyCode?number=" + encode(verifyCodeParams.getNumber()) + "&vcode=" + encode(verifyCodeParams.getVcode());

                LogUtils.i("find password submit vcode url ======================>", url);

                String resultString = HttpUtil.doGet(url, null);
                if (resultString != null) {
                    LogUtils.i("find password submit vcode result ===================>", resultString);
                }

                // The reply is returned even when null, so a failed request and bad input look the
                // same to the caller.
                return resultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    public static class VerifyCodeParams {
        private String number;
        private String vcode;

        public VerifyCodeParams(String number, String vcode) {
            this.number = number;
            this.vcode = vcode;
        }

        public String getNumber() {
            return number;
        }

        public String getVcode() {
            return vcode;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setVcode(String vcode) {
            this.vcode = vcode;
        }
    }
}
