/*
 * Posts this task's dpnumber together with the num of the first NumberRecord to fetch case
 * indexes. The reply is cached under the "illcase_home_index" preference and then parsed into a
 * CaseSync.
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

public class IllCaseIndexTask extends TaskCallbacks<NumberRecord, Void, CaseSync> {

    public String time;
    public String dpnumber;
    public String num;

    public IllCaseIndexTask(String dpnumber, String num) {
        this.dpnumber = dpnumber;
        this.num = num;
    }

    @Override
    protected CaseSync _doInBackground(NumberRecord... params) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("dpnumber", dpnumber);
        map.put("num", params[0].num);


        String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/illcase/getIndexes", map);
        if(result!=null){
            // Newlines are removed after trimming, so a reply such as "[" newline "]" becomes "[]"
            // and counts as empty; empty replies return null and leave the cached index untouched.
            result = result.trim().replace("\n", "");
            if(result == null || "".equals(result.trim()) || "[]".equals(result) || "{}".equals(result)){
                return null;
            }
            // The cache is written before parsing, so a reply that then fails to parse is still
            // stored.
            PrefsUtil.putString(DoctorApplication.mContext, "illcase_home_index", result.trim());
            return JsonUtil.json2bean(result, CaseSync.class);
        }
        return null;
    }
}
