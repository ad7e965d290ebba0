/*
 * Posts a patient check operation for a clinic, carrying the patient, clinic, operation and doctor
 * number, and returns the "result" value of the JSON reply. No field is validated before sending.
 * An exception, an empty reply or a missing key gives null.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class PatientCheckTask extends TaskCallbacks<PatientCheckTask.PatientCheckParams, Void, String> {

	@Override
	protected String _doInBackground(PatientCheckParams... params) {
		try {
			PatientCheckParams param = params[0];
			Gson gson = new Gson();
			Map<String,String> requestParam = new HashMap<String, String>();
			// The form keys differ from the accessor names: the patient is sent under "patient"
			// and the doctor under "dpnumber".
			requestParam.put("patient", param.getPatient_dpbumber());
			requestParam.put("clinicId", param.getClinicId());
			requestParam.put("op", param.getOp());
			requestParam.put("dpnumber", param.getDorctor_dpnumber());
			
			String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/clinicRoom/patientCheck", requestParam);
			LogUtils.i("ClinicDoctorHoursTask", result);
			if (result != null && !result.equals("")) {
				// A malformed reply throws here and ends in null through the catch.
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
	 * Holds the four values for one patient check request.
	 */
	public static class PatientCheckParams {
		private String dorctor_dpnumber;
		private String clinicId;
		private String op;
		private String patient_dpbumber;
		
		/**
		 * The parameter order is clinicId, doctor, patient, op, which is not the field order;
		 * swapping the two number arguments would send the doctor as the patient.
		 */
		public PatientCheckParams(String clinicId, String dorctor_dpnumber, String patient_dpbumber, String op) {
			this.dorctor_dpnumber = dorctor_dpnumber;
			this.clinicId = clinicId;
			this.op = op;
			this.patient_dpbumber = patient_dpbumber;
		}

		public String getClinicId() {
			return clinicId;
		}

		public String getDorctor_dpnumber() {
			return dorctor_dpnumber;
		}

		public String getOp() {
			return op;
		}

		public String getPatient_dpbumber() {
			return patient_dpbumber;
		}

		public void setClinicId(String clinicId) {
			this.clinicId = clinicId;
		}

		public void setDorctor_dpnumber(String dorctor_dpnumber) {
			this.dorctor_dpnumber = dorctor_dpnumber;
		}

		public void setOp(String op) {
			this.op = op;
		}

		public void setPatient_dpbumber(String patient_dpbumber) {
			this.patient_dpbumber = patient_dpbumber;
		}
	}

}
