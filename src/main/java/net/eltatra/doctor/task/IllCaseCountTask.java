/*
 * Posts the number in params[0] to the case-count endpoint and returns the raw reply after logging
 * it.
 */
package net.eltatra.doctor.task;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

public class IllCaseCountTask extends TaskCallbacks<String, Void, String> {

    @Override
    protected String _doInBackground(String... params) {
        String json = null;
        try {
            String dpnumber = params[0];
            Map<String, String> map = new HashMap<String, String>();
            map.put("dpnumber", dpnumber);
            json = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/illcase/count",map);
            LogUtils.i("professor illcase count ====>", json);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception gives null; an empty reply is passed through as it came, unlike
            // ClinicSettingTask, which turns it into null.
            json = null;
        }
        return json;
    }
}
