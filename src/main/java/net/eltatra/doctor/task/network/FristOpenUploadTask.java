/*
 * Uploads a data string to FIRST_OPEN_UPLOAD under the "data" parameter and returns the server's
 * raw reply. The argument is logged before it is validated. A null or empty argument, a null reply
 * or any exception returns null.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class FristOpenUploadTask extends BaseTask<String, Void, String> {

    @Override
    protected String _doInBackground(String... params) {

        try {
            String param = params[0];
            LogUtil.i("first open upload data ================>", param);
            // An empty payload is logged but never posted.
            if (param != null && !param.equals("")) {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("data", param);
                String s = HttpUtils.doPost(Constance.FIRST_OPEN_UPLOAD, parameters, "UTF-8");
                if (s != null) {
                    LogUtil.i("first open upload Result ================>", s);
                    return s;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
