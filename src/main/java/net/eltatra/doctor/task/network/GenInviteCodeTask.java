/*
 * Requests an invite code for a phone number by posting it to GEN_MY_INVITE_CODE and returns the
 * raw reply text. A null or empty phone skips the request, and a null reply or any exception also
 * gives null.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class GenInviteCodeTask extends BaseTask<String, Void, String> {
	@Override
	protected String _doInBackground(String... params) {
		String phone = params[0];
		if (phone != null && !phone.equals("")) {
			try {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("phone", phone);
				String s = HttpUtils.doPost(Constance.GEN_MY_INVITE_CODE, parameters, "utf-8");
				if (s != null) {
					LogUtil.i("gen my invite code result====================>", s);
					return s;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
