/*
 * Asks the server for a charge order for a purchase described by OrderRequest: doctor and patient
 * numbers, a type, a numId and an amount. _doInBackground checks the required fields, posts all
 * five as form fields, and parses the JSON reply into a string-to-string map. Missing inputs, an
 * empty reply or any exception give null.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;

/**
 * 获取收费订单任务
 */
public class OrderTask extends
		TaskCallbacks<OrderTask.OrderRequest, Void, Map<String, String>> {

	@Override
	protected Map<String, String> _doInBackground(
			OrderRequest... params) {
		Gson g = new Gson();
		try {
			OrderRequest request = params[0];
			// doctorNumber, patientNumber, type and numId must each be non-null and non-empty;
			// amount is not checked and is posted as given.
			if (request == null
					|| request.getDoctorNumber() == null
					|| request.getDoctorNumber().equals("")
					|| request.getPatientNumber() == null
					|| request.getPatientNumber().equals("")
					|| request.getType() == null || request.getType().equals("")
					|| request.getNumId() == null || request.getNumId().equals(""))
				return null;

			Map<String, String> map = new HashMap<String, String>();
			map.put("patientNumber", request.getPatientNumber());
			map.put("doctorNumber", request.getDoctorNumber());
			map.put("type", request.type);
			map.put("numId", request.getNumId());
			map.put("amount", request.getAmount());
			String retString = HttpUtil.doPost(
					"http://203.0.113.10:18680/DoctorAPI/chat/charge/getOrder", map);
			if (retString != null) {
				if (!retString.equals("")) {
					// Gson reads the reply as a JSON object of string values; a null result falls
					// through to the final return null.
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
	 * 购买单
	 */
	public static class OrderRequest {
	
		private String doctorNumber;
		private String patientNumber;
		private String type;
		private String numId;
		private String amount;
		

		/**
		 * Arguments run doctorNumber, patientNumber, type, numId, amount; ChargeOrderRequest takes
		 * its two numbers in the reverse order, so check positions when switching between them.
		 */
		public OrderRequest(String doctorNumber, String patientNumber,String type,String numId,String amount) {
			super();
			this.doctorNumber = doctorNumber;
			this.patientNumber = patientNumber;
			this.type = type;
			this.numId = numId;
			this.amount = amount;
		}

		public String getAmount() {
			return amount;
		}

		public String getDoctorNumber() {
			return doctorNumber;
		}

		public String getNumId() {
			return numId;
		}

		public String getPatientNumber() {
			return patientNumber;
		}

		public String getType() {
			return type;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public void setDoctorNumber(String doctorNumber) {
			this.doctorNumber = doctorNumber;
		}

		public void setNumId(String numId) {
			this.numId = numId;
		}

		public void setPatientNumber(String patientNumber) {
			this.patientNumber = patientNumber;
		}

		public void setType(String type) {
			this.type = type;
		}

	}
	
}
