/*
 * Asks the server for a chat charge order between a doctor and a patient. _doInBackground checks
 * the two numbers in the ChargeOrderRequest, posts them as form fields, and parses the JSON reply
 * into a flat string-to-string map. A missing input, an empty reply or any exception gives null
 * instead of a map.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;

/**
 * 获取聊天收费订单任务
 */
public class ChargeOrderTask extends
		TaskCallbacks<ChargeOrderTask.ChargeOrderRequest, Void, Map<String, String>> {

	@Override
	protected Map<String, String> _doInBackground(
			ChargeOrderRequest... params) {
		Gson g = new Gson();
		try {
			ChargeOrderRequest request = params[0];
			// Only params[0] is used. A null request, or a null or empty number on either side,
			// ends the task with null before any network call.
			if (request == null
					|| request.getDoctorNumber() == null
					|| request.getDoctorNumber().equals("")
					|| request.getPatientNumber() == null
					|| request.getPatientNumber().equals(""))
				return null;

			Map<String, String> map = new HashMap<String, String>();
			map.put("doctorNumber", request.getDoctorNumber());
			map.put("patientNumber", request.getPatientNumber());

			String retString = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/chat/charge/getOrder",
					map);
			if (retString != null) {
				if (!retString.equals("")) {
					// The reply must be a JSON object whose values Gson can read as strings; a
					// parse failure is caught below and becomes null.
					Map<String,String> res = g.fromJson(retString, new TypeToken<Map<String,String>>() {
					}.getType());
					if (res != null) {
						return res;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 订单查询参数对象
	 */
	public static class ChargeOrderRequest {
	
		private String patientNumber;
		private String doctorNumber;
		

		public ChargeOrderRequest(String patientNumber, String doctorNumber) {
			super();
			this.patientNumber = patientNumber;
			this.doctorNumber = doctorNumber;
		}

		public String getDoctorNumber() {
			return doctorNumber;
		}

		public String getPatientNumber() {
			return patientNumber;
		}

		public void setDoctorNumber(String doctorNumber) {
			this.doctorNumber = doctorNumber;
		}

		public void setPatientNumber(String patientNumber) {
			this.patientNumber = patientNumber;
		}

	}
	
}
