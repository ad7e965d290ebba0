/*
 * Fetches the doctor fee distribution for a given key by posting that key and decoding the JSON
 * reply as a map from names to lists of floats. The key is sent as it comes, with no null or empty
 * check before the request.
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
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

/**
 * 根据key获取医生收费分布
 */
public class GetDoctorFeeRankTask extends BaseTask<String, Void, Map<String, List<Float>>> {
    @Override
    protected Map<String, List<Float>> _doInBackground(String... params) {

        try {
            String key = params[0];
            Gson gson = new Gson();

            Map<String, String> parames = new HashMap<String, String>();
            parames.put("key", key);
            String url = Constance.DOCTOR_FEE_GET_RANK;
            String result = HttpUtils.doPost(url, parames, "UTF-8");
            if (result != null) {
                LogUtil.i("get doctor fee rank result ============>", result);
                // An empty body is handled like no body: both skip parsing and return null. A
                // reply such as {"a":[1,2.5]} becomes a map from a to [1.0, 2.5].
                if (!result.equals("")) {
                    Type type = new TypeToken<Map<String, List<Float>>>() {
                    }.getType();
                    Map<String, List<Float>> feeMap = gson.fromJson(result, type);
                    return feeMap;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
