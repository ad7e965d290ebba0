/*
 * Reads the "clinic_setting" value for a dpnumber through the general key-value endpoint
 * GET_KV_ONE and returns the raw reply. The reply is written to the class's CommonsLog at debug
 * level. A null or empty reply, or any exception, yields null.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.CommonsLog;

public class GetClinicSettingTask extends BaseTask<String, Void, String> {

    /**
     * The logger is bound to the runtime class through getClass(), so a subclass logs under its
     * own name.
     */
    private CommonsLog log = CommonsLog.getLog(getClass());

    @Override
    protected String _doInBackground(String... params) {
        try {
            String dpnumber = params[0];
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("dpnumber", dpnumber);
            parameters.put("key","clinic_setting");
            String s = HttpUtils.doPost(Constance.GET_KV_ONE, parameters, "UTF-8");
            log.debug(s);
            if (s != null && !s.equals("")) {
                return s;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
