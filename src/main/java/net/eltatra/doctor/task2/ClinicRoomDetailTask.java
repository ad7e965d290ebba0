/*
 * Fetches one clinic room's details by id for the current user and maps the JSON reply directly
 * onto ClinicResult with Gson. Any exception yields null.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ClinicResult;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

public class ClinicRoomDetailTask extends TaskCallbacks<String, Void, ClinicResult> {
	
	/**
	 * Keeps the most recently parsed result on the task instance as well as returning it; a parse
	 * that throws leaves the previous value in place.
	 */
	private ClinicResult groupConsultationDetails;
	

	@Override
	protected ClinicResult _doInBackground(String... params) {
		String id = params[0];
		try {
			Gson gson = new Gson();
			Map<String,String> param = new HashMap<String, String>();
			param.put("id", id);
			param.put("currentUser", PrefsHelper.getInstance().getCurrentUser());
			String resultStr = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/clinicRoom/clinicRoomDetail", param);
			AppLogger.getLog(getClass()).debug(resultStr);
			// Gson returns null for a null or empty reply, so the method can return null here
			// without an exception being thrown.
			groupConsultationDetails = gson.fromJson(resultStr, ClinicResult.class);
			return groupConsultationDetails;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
