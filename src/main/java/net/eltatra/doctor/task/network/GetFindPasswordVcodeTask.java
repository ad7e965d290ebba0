/*
 * Requests a password-recovery verification code with a GET whose only query field is the
 * URL-encoded number, and returns the reply body unparsed. A null or empty number, no reply or any
 * exception gives null.
 */
package net.eltatra.doctor.task.network;

import java.net.URLEncoder;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class GetFindPasswordVcodeTask extends BaseTask<String, Void, String> {
    @Override
    protected String _doInBackground(String... params) {
        try {
            String number = params[0];
            if (number != null && !number.equals("")) {
                // Encoding keeps characters such as + and spaces intact, so "+86 1" is sent as
                // number=%2B86+1.
                String url = Constance.GET_FIND_PASSWORD_VCODE + "?number=" + URLEncoder.encode(number, "UTF-8");
                LogUtil.i("find password get vcode url ================>", url);
                String result = HttpUtils.doGet(url);
                if (result != null) {
                    LogUtil.i("find password get vcode result================>", result);
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
