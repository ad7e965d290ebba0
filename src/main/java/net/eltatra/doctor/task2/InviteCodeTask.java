/*
 * Requests an invite code for a phone number from a fixed endpoint and returns the raw reply
 * string.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class InviteCodeTask extends TaskCallbacks<String, Void, String> {

	@Override
	protected String _doInBackground(String... params) {
		String phone = params[0];
		// A null or empty phone returns null without sending a request. A null reply or an
		// exception also gives null.
		if (phone != null && !phone.equals("")) {
			try {
				Map<String, String > paramsQuery =  new HashMap<>();
				paramsQuery.put("phone", phone);
				String url = "http://203.0.113.10:18680/DoctorAPI/api/invitecode/genInviteCodeByPhone";
				String ret = HttpUtil.doPost(url, paramsQuery);
				if (ret != null) {
					LogUtils.i("gen my invite code result====================>", ret);
					return ret;
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
