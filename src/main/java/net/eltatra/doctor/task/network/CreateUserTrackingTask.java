/*
 * Reports a tracking event to the server, keyed by a condition code and enriched with optional
 * device and app details, and parses the JSON reply into a TrackingResultBean. Only conditionCode
 * is required; each other field is added to the post only when present. The bean is returned, or
 * null when the code is missing, the response is null, parsing yields null, or any step throws.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.TrackingResultBean;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.StringUtils;

public class CreateUserTrackingTask extends
		BaseTask<CreateUserTrackingTask.CreateUserTrackingArg, Void, TrackingResultBean> {

	@Override
	protected TrackingResultBean _doInBackground(CreateUserTrackingArg... param) {
		CreateUserTrackingArg args = param[0];
		try {
			if (args != null) {
				// Without a condition code the method returns null at once and nothing is posted.
				if (args.getConditionCode() != null
						&& !args.getConditionCode().equals("")) {
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("conditionCode", args.getConditionCode());
					// sysVer, model and appVer are gated by a plain null-or-empty check, so a
					// whitespace-only value would still be sent.
					if (args.getSysVer() != null
							&& !args.getSysVer().equals("")) {
						parameters.put("sysVer", args.getSysVer());
					}
					if (args.getModel() != null && !args.getModel().equals("")) {
						parameters.put("model", args.getModel());
					}
					if (args.getAppVer() != null && !args.getAppVer().equals("")) {
						parameters.put("appVer", args.getAppVer());
					}
					// deviceId and userPrefers use StringUtils.isNotBlank instead of the
					// empty-string check used for the fields above.
					if(StringUtils.isNotBlank(args.getDeviceId())) {
						parameters.put("deviceId", args.getDeviceId());
					}					
					if(StringUtils.isNotBlank(args.getUserPrefers())) {
						parameters.put("userPrefers", args.getUserPrefers());
					}					
					String result = HttpUtils
							.doPost(Constance.CREATE_USER_TRACKING,
									parameters, "UTF-8");
					if (result != null) {
						LogUtil.i("create user tracking result=====================>",
								result);
						Gson gson = new Gson();
						// A TypeToken for a non-generic class gives the same Type as
						// TrackingResultBean.class; the reply's field names must match the bean's
						// for values to be filled.
						Type type = new TypeToken<TrackingResultBean>() {
						}.getType();
						TrackingResultBean bean = gson.fromJson(result,
								type);
						// fromJson on a reply like "null" yields null, which falls through to the
						// final return null.
						if (bean != null) {
							return bean;
						}
					}
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * All six fields are set through the one constructor; pass null or empty for any optional
	 * value that should be left out of the request.
	 */
	public static class CreateUserTrackingArg {
		private String conditionCode;
		private String sysVer;
		private String model;
		private String appVer;
		private String deviceId;
		private String userPrefers;

		public CreateUserTrackingArg(String conditionCode, String sysVer,
				String model, String appVer,String deviceId,String userPrefers) {
			this.conditionCode = conditionCode;
			this.sysVer = sysVer;
			this.model = model;
			this.appVer = appVer;
			this.deviceId = deviceId;
			this.userPrefers = userPrefers;
		}

		public String getConditionCode() {
			return conditionCode;
		}

		public void setConditionCode(String conditionCode) {
			this.conditionCode = conditionCode;
		}

		public String getSysVer() {
			return sysVer;
		}

		public void setSysVer(String sysVer) {
			this.sysVer = sysVer;
		}

		public String getModel() {
			return model;
		}

		public void setModel(String model) {
			this.model = model;
		}

		public String getAppVer() {
			return appVer;
		}

		public void setAppVer(String appVer) {
			this.appVer = appVer;
		}

		public String getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(String deviceId) {
			this.deviceId = deviceId;
		}

		public String getUserPrefers() {
			return userPrefers;
		}

		public void setUserPrefers(String userPrefers) {
			this.userPrefers = userPrefers;
		}

	}

}
