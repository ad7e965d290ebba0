/*
 * Posts a single dpnumber from the first argument to the invite-record update endpoint and returns
 * the response text. It returns null when there is no response or an exception occurs.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class UpdateInviteRecordTask extends BaseTask<String, Void, String> {

    @Override
    protected String _doInBackground(String... params) {
        String dpnumber = params[0];
        try {
            Map<String, String> map = new HashMap<>();
            // The value is sent as given, with no null or empty check, unlike the other tasks in
            // this package.
            map.put("dpnumber", dpnumber);
            String ret = HttpUtils.doPost("http://203.0.113.20:8680/DoctorAPI/api/invitecode/updateInviteRecord", map, "utf-8");
            if (ret != null) {
                LogUtil.i("update invite record result===============>", ret);
                return ret;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
