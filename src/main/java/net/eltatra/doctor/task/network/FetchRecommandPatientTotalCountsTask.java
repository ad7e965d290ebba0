/*
 * Posts the given dpnumber to the FATCH_RECOMMAND_PATIENT_TOTAL_COUNTS endpoint and parses the
 * JSON reply into a string-to-string map. The whole round trip happens in the single
 * _doInBackground override, which returns null on a null reply or any exception.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class FetchRecommandPatientTotalCountsTask  extends BaseTask<String, Void, Map<String, String>> {

	@Override
	protected Map<String, String> _doInBackground(String... params) {
		// Only the first argument is read, and this happens before the try block, so calling with
		// no arguments throws instead of returning null.
		String dpnumber = params[0];
		try {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("dpnumber", dpnumber);
			String ret = HttpUtils.doPost(Constance.FATCH_RECOMMAND_PATIENT_TOTAL_COUNTS, parameters, "utf-8");
			if (ret != null) {
				LogUtil.i("===========================> fatch recommand patient total counts result", ret);
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the generic Map<String, String> type, so
				// Gson builds a map of strings.
				Type type = new TypeToken<Map<String, String>>(){}.getType();
				return gson.fromJson(ret, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
