/*
 * Reads the single user property stored under the clinic_setting key for the dpnumber given as the
 * first argument. Both values are posted to a fixed endpoint. The raw reply string is returned, or
 * null when the reply is null or empty or a call throws.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ClinicSettingTask extends TaskCallbacks<String, Void, String> {
	private AppLogger log = AppLogger.getLog(getClass());

	@Override
	protected String _doInBackground(String... params) {

		try {
			String dpnumber = params[0];
			Map<String, String> paramsQuery = new HashMap<>();
			paramsQuery.put("dpnumber", dpnumber);
			// Because the key is fixed, this task can only fetch that one property.
			paramsQuery.put("key", "clinic_setting");
			String ret = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/user/property/one", paramsQuery);
			log.debug(ret);
			if (ret != null && !ret.equals("")) {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
