/*
 * Sends a charge-payment request for a doctor and patient pair and returns the server's JSON reply
 * as a flat map of strings. The background method reads the first ChargePayParams, requires both
 * identifiers to be non-empty, and adds each optional field only when it has text. It then posts
 * the form to the charge pay endpoint and parses a non-empty reply with Gson. Every early exit,
 * and any exception while building or parsing, ends in a null result, so callers must treat null
 * as failure with no further detail.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ChargePayTask extends
		TaskCallbacks<ChargePayTask.ChargePayParams, Void, Map<String, String>> {

	@Override
	protected Map<String, String> _doInBackground(ChargePayParams... params) {
		// Only the first argument is read; any further arguments are ignored.
		ChargePayParams chargePayParams = params[0];
		Gson gson = new Gson();
		if (chargePayParams != null) {
			try {
				// Both identifiers are required; if either is null or empty, no request is made
				// and the method returns null.
				if (chargePayParams.getDoctorNumber() != null
						&& !chargePayParams.getDoctorNumber().equals("")
						&& chargePayParams.getPatientNumber() != null
						&& !chargePayParams.getPatientNumber().equals("")) {
					Map<String, String> param = new HashMap<String, String>();
					param.put("doctorNumber", chargePayParams.getDoctorNumber());
					param.put("patientNumber",
							chargePayParams.getPatientNumber());
					// Optional fields are left out of the form rather than sent empty: with numId
					// "12", type "", payType null and amount null, the form carries doctorNumber,
					// patientNumber and numId only.
					if (chargePayParams.getNumId() != null
							&& !chargePayParams.getNumId().equals("")) {
						param.put("numId", chargePayParams.getNumId());
					}
					if (chargePayParams.getType() != null
							&& !chargePayParams.getType().equals("")) {
						param.put("type", chargePayParams.getType());
					}
					if (chargePayParams.getPayType() != null
							&& !chargePayParams.getPayType().equals("")) {
						param.put("payType", chargePayParams.getPayType());
					}
					if (chargePayParams.getAmount() != null
							&& !chargePayParams.getAmount().equals("")) {
						param.put("amount", chargePayParams.getAmount());
					}
					String result = HttpUtil.doPost("http://203.0.113.10:18680"
							+ "/DoctorAPI/chat/charge/pay", param);
					// A null reply skips both logging and parsing; an empty reply is logged but
					// not parsed, and both cases give null.
					if (result != null) {
						LogUtils.i(
								"create order by pay type =========================>",
								result);
						if (!result.equals("")) {
							Map<String, String> resultMap = new HashMap<String, String>();
							// The reply must be a JSON object whose values Gson can read as
							// strings; a malformed reply throws, which the catch below turns into
							// null.
							resultMap = gson.fromJson(result,
									new TypeToken<Map<String, String>>() {
									}.getType());
							if (resultMap != null) {
								return resultMap;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Holds the values for one charge request; the three constructors differ only in which
	 * optional fields they fill, and unfilled fields stay null so the task leaves them out.
	 */
	public static class ChargePayParams {

		private String doctorNumber;
		private String patientNumber;
		private String numId;
		private String type;
		private String payType;
		private String amount;

		public ChargePayParams(String doctorNumber, String patientNumber) {
			this.doctorNumber = doctorNumber;
			this.patientNumber = patientNumber;
		}

		public ChargePayParams(String doctorNumber, String patientNumber,
				String numId, String type, String payType) {
			this.doctorNumber = doctorNumber;
			this.patientNumber = patientNumber;
			this.numId = numId;
			this.type = type;
			this.payType = payType;
		}

		public ChargePayParams(String doctorNumber, String patientNumber,
				String numId, String type, String payType, String amount) {
			this.doctorNumber = doctorNumber;
			this.patientNumber = patientNumber;
			this.numId = numId;
			this.type = type;
			this.payType = payType;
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

		public String getPayType() {
			return payType;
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

		public void setPayType(String payType) {
			this.payType = payType;
		}

		public void setType(String type) {
			this.type = type;
		}

	}

}
