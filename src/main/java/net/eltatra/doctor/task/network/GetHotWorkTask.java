/*
 * Fetches the hot illness categories for a doctor by posting the dpnumber and decoding the JSON
 * array reply into a list of IllCategory. A blank number skips the request. A null or empty reply,
 * a null parse result or any exception returns null, so callers get either a list or null.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.IllCategory;
import net.eltatra.doctor.task.BaseTask;

/**
 * 获取热门疾病分类
 */
public class GetHotWorkTask extends BaseTask<String, Void, List<IllCategory>> {
    @Override
    protected List<IllCategory> _doInBackground(String... params) {
        String dpnumber = params[0];
        if (dpnumber != null && !dpnumber.equals("")) {
            try {
                Map<String, String> parames = new HashMap<String, String>();
                parames.put("dpnumber", dpnumber);
                String url = Constance.GET_HOT_WORD;
                String result = HttpUtils.doPost(url, parames, "utf-8");
                if (result != null && !result.equals("")) {
                    Gson gson = new Gson();
                    // The reply must be a JSON array at the top level. An object at the root makes
                    // fromJson throw, and the catch turns that into null.
                    Type type = new TypeToken<List<IllCategory>>() {
                    }.getType();
                    List<IllCategory> lst = gson.fromJson(result, type);
                    if (lst != null) {
                        return lst;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }
}
