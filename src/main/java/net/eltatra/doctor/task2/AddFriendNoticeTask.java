/*
 * Asks the server to send an SMS notice when one number adds another as a friend. Both numbers are
 * URL-encoded into a GET query, the URL and any reply are logged, and the raw reply text is
 * returned. The result is null when the input is missing or blank, or when the request throws.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 添加好友的短信通知
 */
public class AddFriendNoticeTask extends TaskCallbacks<AddFriendNoticeTask.AddFriendNoticeParams, Void, String> {
    @Override
    protected String _doInBackground(AddFriendNoticeParams... params) {
        // Only the first argument is used. It is read outside the try, so calling with no
        // arguments throws ArrayIndexOutOfBoundsException and it is not caught.
        AddFriendNoticeParams addFriendNoticeParams = params[0];

        if (addFriendNoticeParams != null) {
            try {
                // Both numbers must be non-null and non-empty; otherwise no request is made and
                // the method falls through to return null.
                if (addFriendNoticeParams.getFdpnumber() != null && !addFriendNoticeParams.getFdpnumber().equals("") && addFriendNoticeParams.getMdpnumber() != null && !addFriendNoticeParams.getMdpnumber().equals("")) {
                    // Each value is percent-encoded, so a number such as "+86 123" becomes
                    // "%2B86+123" in the query.
                    String url = "http://203.0.113.1:18680/DoctorAPI/api/SMSNotice/addFriendNotice?mdpnumber=" + encode(addFriendNoticeParams.getMdpnumber()) + "&fdpnumber=" + encode(addFriendNoticeParams.getFdpnumber());

                    LogUtils.i("add friend sms notice url =======================>", url);

                    String result = HttpUtil.doGet(url, null);
                    if (result != null) {
                        LogUtils.i("add friend sms notice result ===================>", result);
                    }

                    // A null reply from HttpUtil is returned as is, so callers see the same null
                    // as for invalid input.
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    public static class AddFriendNoticeParams {
        private String mdpnumber;
        private String fdpnumber;

        public AddFriendNoticeParams(String mdpnumber, String fdpnumber) {
            this.mdpnumber = mdpnumber;
            this.fdpnumber = fdpnumber;
        }

        public String getFdpnumber() {
            return fdpnumber;
        }

        public String getMdpnumber() {
            return mdpnumber;
        }

        public void setFdpnumber(String fdpnumber) {
            this.fdpnumber = fdpnumber;
        }

        public void setMdpnumber(String mdpnumber) {
            this.mdpnumber = mdpnumber;
        }
    }
}
