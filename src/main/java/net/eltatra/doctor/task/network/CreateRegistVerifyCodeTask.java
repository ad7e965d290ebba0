/*
 * Requests a registration verification code for a number and a mode by posting both to the server
 * and returning the raw response body, or null when either value is missing, the response is null
 * or an exception occurs.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class CreateRegistVerifyCodeTask extends
		BaseTask<CreateRegistVerifyCodeTask.CreateRegistVerifyCodeArg, Void, String> {

	@Override
	protected String _doInBackground(CreateRegistVerifyCodeArg... param) {
		CreateRegistVerifyCodeArg args = param[0];
		try {
			if (args != null) {
				// Number and mode are both required; there is no default mode, so a null or empty
				// mode means no request is made.
				if (args.getNumber() != null && !args.getNumber().equals("")
						&& args.getMode() != null
						&& !args.getMode().equals("")) {
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("number", args.getNumber());
					
					parameters.put("mode", args.getMode());
					String result = HttpUtils
							.doPost(Constance.CREATE_REGIST_VERIFY_CODE,
									parameters, "UTF-8");
					if (result != null) {
						LogUtil.i("create regist verify code result====================>",
								result);
						// The body is returned unparsed, leaving interpretation of the reply to
						// the caller.
						return result;
					}
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Argument holder for the number and mode; both come from the constructor and may be replaced
	 * with setters.
	 */
	public static class CreateRegistVerifyCodeArg {
		private String number;
		private String mode;

		public CreateRegistVerifyCodeArg(String number, String mode) {
			this.number = number;
			this.mode = mode;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getMode() {
			return mode;
		}

		public void setMode(String mode) {
			this.mode = mode;
		}

	}
}
