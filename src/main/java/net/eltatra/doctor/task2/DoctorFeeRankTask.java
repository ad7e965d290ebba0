/*
 * Fetches price data for one key. The key is posted to a fixed endpoint, and the JSON reply is
 * parsed by Gson as a map from string to a list of floats. The result is null for a null or empty
 * reply or on any exception.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorFeeRankTask extends TaskCallbacks<String, Void, Map<String, List<Float>>> {

	@Override
	protected Map<String, List<Float>> _doInBackground(String... params) {
		try {
			String key = params[0];
			Gson gson = new Gson();

			Map<String, String> paramsQuery = new HashMap<>();
			paramsQuery.put("key", key);
			String ret = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/price/getPrice", paramsQuery);
			// Both logging and parsing are skipped for a null reply.
			if (ret != null) {
				LogUtils.i("get doctor fee rank result ============>", ret);
				Type type = new TypeToken<Map<String, List<Float>>>() {
				}.getType();
				// An empty reply returns null without being parsed.
				if (!ret.equals("")) {
					return gson.fromJson(ret, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
