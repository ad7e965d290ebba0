/*
 * Uploads a data string recorded on first app open to a fixed save endpoint and returns the
 * server's reply. It returns null for a null or empty argument, a null reply or any exception.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class FirstOpenUploadTask extends TaskCallbacks<String, Void, String> {

	@Override
	protected String _doInBackground(String... params) {
		
		try {
			String data = params[0];
			// This is logged before the empty check, so null or empty data is still logged.
			LogUtils.i("first open upload data ================>", data);
			if (data != null && !data.equals("")) {
				Map<String, String> paramsQuery = new HashMap<>();
				paramsQuery.put("data", data);
				String url = "http://203.0.113.10:18680/DoctorAPI/api/firstOpenApp/save";
				String ret = HttpUtil.doPost(url, paramsQuery);
				if (ret != null) {
					LogUtils.i("first open upload Result ================>", ret);
					return ret;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
