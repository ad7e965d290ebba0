/*
 * Lists a user's find-doctor records. A dpnumber that passes the isNotBlank check is posted to a
 * fixed endpoint, and a non-empty reply is parsed by Gson into a FindDoctorResult.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.FindDoctorResult;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class FindDoctorRecordListTask extends TaskCallbacks<String, Void, FindDoctorResult> {

	@Override
	protected FindDoctorResult _doInBackground(String... params) {
		// This is read outside the try, so calling with no argument throws to the caller rather
		// than returning null.
		String dpnumber = params[0];
		try {
			if (StringUtils.isNotBlank(dpnumber)) {
				Map<String, String> paramsQuery = new HashMap<>();
				paramsQuery.put("dpnumber", dpnumber);
				String url = "http://203.0.113.10:18680/DoctorAPI/api/findDoctor/findDoctorRecordList";
				String ret = HttpUtil.doPost(url, paramsQuery);
				// A null reply skips both logging and parsing. An empty reply is logged but not
				// parsed. Both give null.
				if (ret != null) {
					LogUtils.d("find doctor record list result ===============>", ret);
					Gson gson = new Gson();
					if (!ret.equals("")) {
						// The TypeToken here wraps a plain class, which Gson resolves the same way
						// as FindDoctorResult.class.
						Type type = new TypeToken<FindDoctorResult>(){}.getType();
						FindDoctorResult result = gson.fromJson(ret, type);
						if (result != null) {
							return result;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
