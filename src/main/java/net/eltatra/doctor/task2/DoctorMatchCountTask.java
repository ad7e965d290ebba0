/*
 * Gets match counts for a dpnumber from a fixed endpoint. The JSON reply is parsed by Gson and
 * returned as a string-to-string map.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DoctorMatchCountTask extends TaskCallbacks<String, Void, Map<String, String>> {

	@Override
	protected Map<String, String> _doInBackground(String... params) {
		// params[0] is read before any check, so an empty array throws to the caller. A null or
		// empty dpnumber returns null without sending a request.
		String dpnumber = params[0];
		Gson gson = new Gson();
		if (dpnumber != null && !dpnumber.equals("")) {
			try {
				Map<String, String> paramsQuery = new HashMap<>();
				paramsQuery.put("dpnumber", dpnumber);
					String url = "http://203.0.113.10:18680/DoctorAPI/api/doctorMatch/getDoctorMatchCounts";
					String ret = HttpUtil.doPost(url, paramsQuery);
					// Only a reply that passes the isNotBlank check is logged and parsed; anything
					// else falls through to null.
					if (StringUtils.isNotBlank(ret) && !"".equals(ret)) {
						LogUtils.i("=========================>recommand doctor total counts", ret);
						
						Type type = new TypeToken<Map<String, String>>(){}.getType();
						Map<String, String> map = gson.fromJson(ret, type);
						// A reply that Gson parses to null ends in the same null result as every
						// other failure.
						if (map != null) {
							return map;
						}
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
