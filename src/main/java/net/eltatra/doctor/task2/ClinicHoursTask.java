/*
 * Fetches clinic hours for one user. The dpnumber and type of the passed ClinicHours are posted to
 * a fixed endpoint, and a non-empty JSON reply is parsed by Gson into a new ClinicHours.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ClinicHours;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ClinicHoursTask extends TaskCallbacks<ClinicHours, Void, ClinicHours> {
	private AppLogger log = AppLogger.getLog(getClass());

	@Override
	protected ClinicHours _doInBackground(ClinicHours... params) {

		try {
			// params[0] is read inside the try, so an empty array or a null element ends in the
			// catch and gives a null result.
			ClinicHours clinicHours = params[0];
			Map<String, String> paramsQuery = new HashMap<>();
			paramsQuery.put("dpnumber", clinicHours.getDpnumber());
			paramsQuery.put("type", clinicHours.getType());
			String ret = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/clinicHours/getByDpnumber",
					paramsQuery);
			log.debug(ret);
			// A null or empty reply gives null instead of being parsed.
			if (ret != null && !ret.equals("")) {
				ClinicHours ch = new ClinicHours();
				Gson gson = new Gson();
				return gson.fromJson(ret, ClinicHours.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
