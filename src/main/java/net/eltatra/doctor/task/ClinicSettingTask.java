/*
 * Fetches the "clinic_setting" property of the user whose number is params[0] by posting both to
 * the server, and returns the raw JSON text.
 */
package net.eltatra.doctor.task;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.HttpUtil;

public class ClinicSettingTask extends TaskCallbacks<String, Void, String> {
    private AppLogger log = AppLogger.getLog(this.getClass());

    @Override
    protected String _doInBackground(String... params) {
        try {
            String dpnumber = params[0];
            Map<String, String> map = new HashMap<String, String>();
            map.put("dpnumber", dpnumber);
            map.put("key", "clinic_setting");
            String json = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/user/property/one",map);
            log.debug(json);
            // A null or empty reply and any exception all end in null, so callers cannot tell a
            // failure from an empty reply.
            if (json != null && !json.equals("")) {
                return json;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
