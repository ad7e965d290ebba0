/*
 * Posts the current user's dpnumber and a target number, taken from the first argument, to an SMS
 * gateway endpoint and reports success as a Boolean.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AppUtils;

public class SendSmsTask extends BaseTask<String, Void, Boolean> {

    @Override
    protected Boolean _doInBackground(String... strings) {
        try {
            // With a null or empty argument array nothing is sent and the task yields false.
            if (strings != null && strings.length > 0) {
                Map<String, String> params = new HashMap<>();
                params.put("dpnumber", AppUtils.getInstance().getCurrentUser());
                params.put("number", strings[0]);
                // Any non-null response body counts as success; its content is not inspected.
                return HttpUtils.doPost("http://203.0.113.10:8981/smsgateway/smscallback/send", params, "UTF-8") != null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
