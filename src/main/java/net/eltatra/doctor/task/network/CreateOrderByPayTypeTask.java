/*
 * Creates an order on the server for a doctor and a patient, optionally qualified by numId, type
 * and payType, and returns the server's JSON reply as a string map. Doctor and patient numbers are
 * required; each optional field is sent only when non-empty. Null is returned for missing required
 * input, a null or empty reply, a reply that parses to null, or any exception.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class CreateOrderByPayTypeTask extends
		BaseTask<CreateOrderByPayTypeTask.CreateOrderArgs, Void, Map<String,String>> {

	@Override
	protected Map<String,String> _doInBackground(CreateOrderArgs... param) {
		// Only the first argument is read.
		CreateOrderArgs args = param[0];
		Gson gson = new Gson();
		try {
			if (args != null) {
				if (args.getDoctorNumber() != null
						&& !args.getDoctorNumber().equals("")
						&& args.getPatientNumber() != null
						&& !args.getPatientNumber().equals("")) {
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("doctorNumber", args.getDoctorNumber());
					parameters.put("patientNumber", args.getPatientNumber());
					// The two-argument CreateOrderArgs constructor leaves numId, type and payType
					// null, so such an order posts just doctorNumber and patientNumber.
					if (args.getNumId() != null && !args.getNumId().equals("")) {
						parameters.put("numId", args.getNumId());
					}
					if (args.getType() != null && !args.getType().equals("")) {
						parameters.put("type", args.getType());
					}
					if (args.getPayType() != null
							&& !args.getPayType().equals("")) {
						parameters.put("payType", args.getPayType());
					}
					String result = HttpUtils
							.doPost(Constance.CREATE_ORDER_BY_PAY_TYPE,
									parameters, "UTF-8");
					if (result != null) {
						LogUtil.i("create order by pay type =========================>",
								result);
						// An empty body is checked here because Gson returns null for empty input
						// rather than an empty map.
						if (!result.equals("")) {
							// This new HashMap is replaced by the fromJson result on the next
							// lines; when parsing yields null, the method falls through to null
							// rather than returning an empty map.
							Map<String,String> resultMap = new HashMap<String,String>();
							Type type = new TypeToken<Map<String,String>>(){}.getType();
							resultMap = gson.fromJson(result, type);
							if(resultMap!=null){
								// The whole map is returned, so callers pick out whichever keys
								// the server sent.
								return resultMap;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Holds the order request; use the five-argument constructor or the setters to include the
	 * optional fields.
	 */
	public static class CreateOrderArgs {
		private String doctorNumber;
		private String patientNumber;
		private String numId;
		private String type;
		private String payType;

		public CreateOrderArgs(String doctorNumber, String patientNumber,
				String numId, String type, String payType) {
			this.doctorNumber = doctorNumber;
			this.patientNumber = patientNumber;
			this.numId = numId;
			this.type = type;
			this.payType = payType;
		}
		
		public CreateOrderArgs(String doctorNumber, String patientNumber){
			this.doctorNumber = doctorNumber;
			this.patientNumber = patientNumber;
		}

		public String getDoctorNumber() {
			return doctorNumber;
		}

		public String getPatientNumber() {
			return patientNumber;
		}

		public String getNumId() {
			return numId;
		}

		public String getType() {
			return type;
		}

		public String getPayType() {
			return payType;
		}

		public void setDoctorNumber(String doctorNumber) {
			this.doctorNumber = doctorNumber;
		}

		public void setPatientNumber(String patientNumber) {
			this.patientNumber = patientNumber;
		}

		public void setNumId(String numId) {
			this.numId = numId;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setPayType(String payType) {
			this.payType = payType;
		}
	}
}
