/*
 * Posts the doctor number and a count to the home-index endpoint. The cleaned response is cached
 * in shared preferences and parsed into an IllCaseHomeIndex; null is returned when the request
 * yields nothing usable.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.application.DoctorApplication;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.IllCaseHomeIndex;
import net.eltatra.doctor.entity.IllCaseParameter;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.HttpUtils;
import net.eltatra.doctor.utils.JsonUtils;
import net.eltatra.doctor.utils.SharedPrefUtil;

public class IllCaseHomeIndexTask extends
        BaseTask<IllCaseParameter, Void, IllCaseHomeIndex> {

    public String dpnumber ;
    public String time ;
    public String num;

    /**
     * The num stored here is not sent; the request takes num from params[0].
     */
    public IllCaseHomeIndexTask(String dpnumber, String num){
        this.dpnumber = dpnumber;
        this.num = num;
    }

    @Override
    protected IllCaseHomeIndex _doInBackground(IllCaseParameter... params) {
        String url = Constance.ILLCASE_INDEX_HOME;
        Map<String, String> map = new HashMap<String, String>();
        map.put("dpnumber", dpnumber);
        map.put("num", params[0].num);
        String string = HttpUtils.doPost(url, map, "utf-8");
        if (string != null) {
            // Newlines are stripped, so the cached and parsed text is one line. An empty body,
            // "[]" or "{}" is neither cached nor parsed, which leaves the earlier cached value in
            // place.
            string = string.trim().replace("\n", "");
            if (string != null && !"".equals(string.trim())
                    && !"[]".equals(string) && !"{}".equals(string)) {
                SharedPrefUtil.putString(DoctorApplication.mContext, "illcase_home_index", string.trim());
                return JsonUtils.json2bean(string, IllCaseHomeIndex.class);
            }
        }
        return null;
    }

}
