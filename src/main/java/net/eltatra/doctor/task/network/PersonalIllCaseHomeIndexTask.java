/*
 * Fetches a doctor's personal case index page. It posts the constructor's dpnumber and the num of
 * the first IllCaseParameter to ILLCASE_INDEX_PERSONAL. The reply is trimmed and stripped of
 * newlines. When it is not empty, "[]" or "{}", it is cached in shared preferences under a key
 * ending in the dpnumber and then parsed into IllCaseHomeIndex. Every other reply gives null.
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

public class PersonalIllCaseHomeIndexTask extends
		BaseTask<IllCaseParameter, Void, IllCaseHomeIndex> {

	public String dpnumber ;
	public String num;
	public String time;

	/**
	 * The num passed here is stored on the task, but the request sends params[0].num instead.
	 */
	public PersonalIllCaseHomeIndexTask(String dpnumber,String num) {
		this.dpnumber = dpnumber ;
		this.num = num;
	}

	@Override
	protected IllCaseHomeIndex _doInBackground(IllCaseParameter... params) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("dpnumber", dpnumber);
		// The caller must pass at least one IllCaseParameter; its num is what goes into the
		// request.
		parameters.put("num", params[0].num);
		String result = HttpUtils.doPost(
				Constance.ILLCASE_INDEX_PERSONAL, parameters,
				"utf-8");
		if(result!=null){
			// Removing newlines before the checks lets a reply like "[\n]" match "[]" and be
			// treated as empty.
			result = result.trim().replace("\n", "") ;
			if(result != null && !"".equals(result.trim()) && !"[]".equals(result) && !"{}".equals(result)){
                // Cached before parsing, e.g. dpnumber "123" is stored under
                // "illcase_home_index_personal_123"; a later parse failure still leaves the text
                // stored.
                SharedPrefUtil.putString(DoctorApplication.mContext,"illcase_home_index_personal_"+dpnumber,result.trim());
                return JsonUtils.json2bean(result,IllCaseHomeIndex.class);
			}
		}
		return null ;
	}

}
