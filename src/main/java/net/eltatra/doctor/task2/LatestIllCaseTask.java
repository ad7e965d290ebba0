/*
 * Retrieves the latest illness case record for a doctor number by posting dpnumber and parsing the
 * JSON reply into IllCaseInfo.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

/**
 * 查询医生最近填写的病历信息
 */
public class LatestIllCaseTask extends
		TaskCallbacks<String, Void, IllCaseInfo> {

	@Override
	protected IllCaseInfo _doInBackground(String... params) {
		IllCaseInfo illCaseInfo = null;
		String dpnumber = null;
		String result = null;
		Gson g = new Gson();
		try {
			dpnumber = params[0];
			Map<String, String> map = new HashMap<String, String>();
			map.put("dpnumber", dpnumber);
			result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/illcase/latest", map);
			LogUtils.i("last illcase ====>", result);
			Type type = new TypeToken<IllCaseInfo>() {
			}.getType();
			// A null or empty reply leaves illCaseInfo null; a parse error is caught and also
			// returns null, so null covers an empty reply, a missing reply and bad JSON alike.
			if (result != null && !result.equals("")) {
				illCaseInfo = g.fromJson(result, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return illCaseInfo;
	}
}
