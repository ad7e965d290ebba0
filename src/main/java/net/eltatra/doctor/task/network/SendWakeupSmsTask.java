/*
 * Asks an SMS gateway endpoint to message another user, sending the current user as fromdp and the
 * first argument as targetdp, and returns whether a response body came back.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AppUtils;

public class SendWakeupSmsTask extends BaseTask<String, Void, Boolean> {

    @Override
    protected Boolean _doInBackground(String... params) {
        try {
            if (params != null && params.length > 0) {
                Map<String, String> map = new HashMap<>();
                map.put("fromdp", AppUtils.getInstance().getCurrentUser());
                map.put("targetdp", params[0]);
                // Success only means doPost returned a non-null body; no arguments or an exception
                // yields false.
                return HttpUtils.doPost("http://203.0.113.10:8981/smsgateway/smscallback/sendtodp", map, "UTF-8") != null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
