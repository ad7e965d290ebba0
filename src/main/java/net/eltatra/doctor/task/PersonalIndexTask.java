/*
 * Fetches personal case indexes for the dp number given at construction. A non-empty reply is
 * cached in preferences and returned parsed as a CaseSync; otherwise the result is null.
 */
package net.eltatra.doctor.task;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.application.DoctorApplication;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.CaseSync;
import net.eltatra.doctor.bean.NumberRecord;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.JsonUtil;
import net.eltatra.doctor.util2.PrefsUtil;

public class PersonalIndexTask extends TaskCallbacks<NumberRecord, Void, CaseSync> {

    public String dpnumber;
    public String num;
    public String time;

    public PersonalIndexTask(String dpnumber, String num) {
        this.dpnumber = dpnumber;
        this.num = num;
    }

    @Override
    protected CaseSync _doInBackground(NumberRecord... params) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("dpnumber", dpnumber);
        // The count sent comes from the first NumberRecord parameter, not from the num field set
        // in the constructor.
        args.put("num", params[0].num);
        String json = HttpUtil
                .doPost("http://203.0.113.1:18680/DoctorAPI/api/illcase/getPersonalIndexes", args);
        CaseSync caseSync = null;
        if (json != null) {
            // Trimming and removing newlines first makes a reply such as "[]\n" equal "[]". Empty,
            // "[]" and "{}" replies are then neither cached nor parsed, leaving the result null.
            json = json.trim().replace("\n", "");
            if (json != null && !"".equals(json.trim())
                    && !"[]".equals(json) && !"{}".equals(json)) {
                // cache the response for the home index
                PrefsUtil.putString(DoctorApplication.mContext, "illcase_home_index_personal_" + dpnumber, json.trim());
                caseSync = JsonUtil.json2bean(json, CaseSync.class);
            }
        }

        return caseSync;
    }

}
