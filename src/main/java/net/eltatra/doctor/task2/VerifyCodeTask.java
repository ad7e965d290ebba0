/*
 * Asks the server to create a verification code for a phone number and returns the raw reply text,
 * unparsed.
 */
package net.eltatra.doctor.task2;

import java.util.HashMap;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

/**
 * 获取验证码任务
 */
public class VerifyCodeTask extends TaskCallbacks<String, Void, String> {

	@Override
	protected String _doInBackground(String... params) {
		String phoneNum = null;
		String retString = null;
		try {
			phoneNum = params[0];
			// A null or empty number returns null without a request; otherwise the reply is
			// returned even when empty, and an exception yields null.
			if (phoneNum == null || phoneNum.equals(""))
				return null;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("number", phoneNum);
			retString = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/verify/createVCode", map);
			if (retString != null) {
				LogUtils.i(
						"find password get vcode result================>",
						retString);
				
			}
			return retString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
