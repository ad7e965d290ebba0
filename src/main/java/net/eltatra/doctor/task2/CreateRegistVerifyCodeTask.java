/*
 * Requests a registration verification code for a number under a given mode and returns the
 * server's reply text without parsing it. Both fields must be non-empty. Otherwise, and also when
 * the reply is null or an exception occurs, the result is null.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class CreateRegistVerifyCodeTask
		extends
		TaskCallbacks<CreateRegistVerifyCodeTask.CreateRegistVerifyCodeParams, Void, String> {

	@Override
	protected String _doInBackground(CreateRegistVerifyCodeParams... params) {
		CreateRegistVerifyCodeParams createRegistVerifyCodeParams = params[0];
		if (createRegistVerifyCodeParams != null) {
			try {
				// Both number and mode are required; if either is missing, the request is skipped
				// entirely.
				if (createRegistVerifyCodeParams.getNumber() != null
						&& !createRegistVerifyCodeParams.getNumber().equals("")
						&& createRegistVerifyCodeParams.getMode() != null
						&& !createRegistVerifyCodeParams.getMode().equals("")) {
					Map<String, String> param = new HashMap<String, String>();
					param.put("number", createRegistVerifyCodeParams.getNumber());
					param.put("mode", createRegistVerifyCodeParams.getMode());
					String result = HttpUtil.doPost("http://203.0.113.10:18680"
							+ "/DoctorAPI/api/verify/createRegistVCode", param);
					if (result != null) {
						LogUtils.i(
								"create regist verify code result====================>",
								result);
						// An empty reply is returned as "" rather than null, so callers see two
						// different outcomes: null for no reply and "" for an empty one.
						return result;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Holds the two values that are sent as the "number" and "mode" form fields.
	 */
	public static class CreateRegistVerifyCodeParams {

		private String number;
		private String mode;

		public CreateRegistVerifyCodeParams(String number, String mode) {
			this.number = number;
			this.mode = mode;
		}

		public String getMode() {
			return mode;
		}

		public String getNumber() {
			return number;
		}

		public void setMode(String mode) {
			this.mode = mode;
		}

		public void setNumber(String number) {
			this.number = number;
		}

	}

}
