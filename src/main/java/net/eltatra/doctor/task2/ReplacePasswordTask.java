/*
 * Resets a password by sending the new password, its repeat, the account number and the
 * verification code to the server as a GET query. All four values must be non-null and non-empty,
 * and each is URL-encoded before it goes into the URL. The raw server reply is returned, or null
 * on invalid input or an exception.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 提交新密码和验证码，重置密码
 */
public class ReplacePasswordTask extends TaskCallbacks<ReplacePasswordTask.ReplacePasswordParams, Void, String> {

    @Override
    protected String _doInBackground(ReplacePasswordParams... params) {
        try {
            // params[0] is read inside the try, so a call with no arguments is caught and yields
            // null.
            ReplacePasswordParams replacePasswordParams = params[0];

            // Any null or empty field skips the request. The two passwords are only checked for
            // presence here; they are not compared.
            if (replacePasswordParams != null && replacePasswordParams.getPassword() != null && !replacePasswordParams.getPassword().equals("") && replacePasswordParams.getRePassword() != null && !replacePasswordParams.getRePassword().equals("") && replacePasswordParams.getNumber() != null && !replacePasswordParams.getNumber().equals("") && replacePasswordParams.getVcode() != null && !replacePasswordParams.getVcode().equals("")) {
                // The encoded forms are kept in variables because the masking in the log call must
                // match exactly the text placed in the URL.
                String password = encode(replacePasswordParams.getPassword());
                String rePassword = encode(replacePasswordParams.getRePassword());
                // The password pair must stay first and in this order, because the log call masks
                // it by matching this exact text. If this layout changes, the masking pattern must
                // change with it or the passwords reach the log.
                String url = "http://203.0.113.1:18680/DoctorAPI/api/verify/replacePassword?password=" + password + "&repassword=" + rePassword + "&number=" + encode(replacePasswordParams.getNumber()) + "&vcode=" + encode(replacePasswordParams.getVcode());

                // 日志中不输出密码
                LogUtils.i("replace passw ord url =====================>", url.replace("password=" + password + "&repassword=" + rePassword, "password=***&repassword=***"));

                String resultString = HttpUtil.doGet(url, null);
                if (resultString != null) {
                    LogUtils.i("replace password result ==================>", resultString);
                }

                // The raw reply text is returned; the caller decides what counts as success.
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

    public static class ReplacePasswordParams {
        private String password;
        private String rePassword;
        private String number;
        private String vcode;

        public ReplacePasswordParams(String password, String rePassword, String number, String vcode) {
            this.password = password;
            this.rePassword = rePassword;
            this.number = number;
            this.vcode = vcode;
        }

        public String getNumber() {
            return number;
        }

        public String getPassword() {
            return password;
        }

        public String getRePassword() {
            return rePassword;
        }

        public String getVcode() {
            return vcode;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setRePassword(String rePassword) {
            this.rePassword = rePassword;
        }

        public void setVcode(String vcode) {
            this.vcode = vcode;
        }
    }
}
