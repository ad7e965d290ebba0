/*
 * Fetches by GET the number of clinic rooms for today and returns the clinicCount string from the
 * JSON reply; a null or blank reply gives null.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.JsonUtil;

/**
 * @category 获取今天门诊室的数量
 */
public class ClinicCountTask extends
		TaskCallbacks<Void, Void, String> {
	
	@Override
	protected String _doInBackground(Void... params) {
		String count = null;

		String jsonString = HttpUtil.doGet("http://203.0.113.10:18680/DoctorAPI/api/clinicRoom/todayClinicCount");
		if (jsonString != null && !"".equals(jsonString.trim())) {
			ClinicCountResult result = JsonUtil.json2bean(jsonString, ClinicCountResult.class);
			count = result.clinicCount;
		}

		return count;
	}
	
	/**
	 * Parse target whose only field, clinicCount, is read directly by the outer class.
	 */
	class ClinicCountResult{
		private String clinicCount;
	}

}
