/*
 * Reads one property of a user from the server. The caller passes a UserPropertyRequest with a
 * dpnumber and a property key; both are posted as form fields and the raw reply text is returned
 * without JSON parsing.
 */
package net.eltatra.doctor.task2;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.HttpUtil;

/**
 * 查询用户属性任务
 */
public class UserPropertyTask extends
		TaskCallbacks<UserPropertyTask.UserPropertyRequest, Void, String> {

	/**
	 * Logger for the concrete class, used to debug-log the raw reply.
	 */
	private AppLogger log = AppLogger.getLog(this.getClass());

	@Override
	protected String _doInBackground(UserPropertyRequest... params) {
		UserPropertyRequest request = null;
		String retString = null;
		try {
			request = params[0];
			// A null request, or a null or empty key or dpnumber, returns null before any request.
			if (request == null || request.getKey() == null
					|| request.getKey().equals("")
					|| request.getDpnumber() == null
					|| request.getDpnumber().equals(""))
				return null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("dpnumber", request.getDpnumber());
			map.put("key", request.getKey());
			retString = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/user/property/one",
					map);

			log.debug(retString);
			// An empty reply becomes null, so callers get either a non-empty string or null.
			if (retString != null) {
				if (!retString.equals("")) {
					return retString;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 用户属性查询参数对象
	 */
	public static class UserPropertyRequest {

		private String dpnumber;
		private String key;

		public UserPropertyRequest(String dpnumber, String key) {
			super();
			this.dpnumber = dpnumber;
			this.key = key;
		}

		public String getDpnumber() {
			return dpnumber;
		}

		public String getKey() {
			return key;
		}

		public void setDpnumber(String dpnumber) {
			this.dpnumber = dpnumber;
		}

		public void setKey(String key) {
			this.key = key;
		}

	}

}
