/*
 * Fetches a user's personal case indexes and maps the JSON reply onto CaseSync through JsonUtil.
 * The user number comes from the constructor, and the NumberRecord arguments are not read. This
 * method has no try/catch, so exceptions reach the caller.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.CaseSync;
import net.eltatra.doctor.bean.NumberRecord;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class PersonalIndexesTask extends TaskCallbacks<NumberRecord, Void, CaseSync> {
	public String dpnumber;
	public PersonalIndexesTask(String dpnumber) {
		this.dpnumber = dpnumber;
	}
	
	@Override
	protected CaseSync _doInBackground(NumberRecord... params) {
		Map<String, String> param = new HashMap<String,String>();
		param.put("dpnumber", this.dpnumber);
		String s = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/illcase/getPersonalIndexes", param);
		if (s != null) {
			// Trimming and removing newlines lets a reply such as "[]" followed by a newline match
			// the checks below, so it gives null instead of being parsed.
			s = s.trim().replace("\n", "");
		}
		if(s != null && !"".equals(s.trim()) && !"[]".equals(s) && !"{}".equals(s)) {
			return JsonUtil.json2bean(s, CaseSync.class);
		}
		return null;
	}
}
