/*
 * Fetches the most recent illness case for a dpnumber and maps the JSON reply onto IllCaseInfo.
 * The number is posted without a blank check. Null comes back for a null or empty reply or for any
 * exception.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

/**
 * 查询最近的病历
 */
public class GetLastIllCaseTask extends BaseTask<String, Void, IllCaseInfo> {
    @Override
    protected IllCaseInfo _doInBackground(String... params) {
        Gson gson = new Gson();
        try {
            String dpnumber = params[0];
            Map<String, String> parames = new HashMap<String, String>();
            parames.put("dpnumber", dpnumber);
            String result = HttpUtils.doPost(Constance.LAST_ILLCASE, parames, "UTF-8");
            // Logging comes before the null and empty check, so the raw reply is logged even when
            // it is empty.
            LogUtil.i("last illcase ====>", result);
            Type type = new TypeToken<IllCaseInfo>() {
            }.getType();
            if (result != null && !result.equals("")) {
                return gson.fromJson(result, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }
}
