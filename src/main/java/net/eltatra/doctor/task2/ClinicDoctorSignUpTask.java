/*
 * Posts a doctor's sign-up operation for a clinic, tagged with the current user from PrefsHelper,
 * and returns only the "result" value of the JSON reply. The result is null when the reply is null
 * or empty, when the reply lacks that key, or when any exception occurs.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

public class ClinicDoctorSignUpTask extends TaskCallbacks<ClinicDoctorSignUpTask.SignUpParams, Void, String> {

	@Override
	protected String _doInBackground(SignUpParams... params) {
		try {
			SignUpParams signUpParams = params[0];
			Gson gson = new Gson();
			Map<String,String> param = new HashMap<String, String>();
			// getClinicld reads the same field as getClinicId, so either spelling yields the
			// clinic id.
			param.put("clinicId", signUpParams.getClinicld());
			param.put("op", signUpParams.getOp());
			param.put("dpnumber", PrefsHelper.getInstance().getCurrentUser());
			String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/clinicRoom/doctorSignUp", param);
			LogUtils.i("ClinicDoctorHoursTask", result);
			if (result != null && !result.equals("")) {
				// The reply is parsed as a flat map of strings; a malformed reply throws and ends
				// in null.
				Map<String, String> resultMap = gson.fromJson(result, new TypeToken<Map<String, String>>(){}.getType());
				if (resultMap != null) {
					return resultMap.get("result");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Holds the clinic id and the operation; the accessor pairs spelled "Clinicld" read and write
	 * the same clinicId field as the "ClinicId" pairs.
	 */
	public static class SignUpParams {
		private String clinicId;
		private String op;
		
		public SignUpParams(String clinicId, String op) {
			this.clinicId = clinicId;
			this.op = op;
		}

		public String getClinicId() {
			return clinicId;
		}

		public String getClinicld() {
			return clinicId;
		}

		public String getOp() {
			return op;
		}

		public void setClinicId(String clinicId) {
			this.clinicId = clinicId;
		}

		public void setClinicld(String clinicId) {
			this.clinicId = clinicId;
		}

		public void setOp(String op) {
			this.op = op;
		}
	}

}
