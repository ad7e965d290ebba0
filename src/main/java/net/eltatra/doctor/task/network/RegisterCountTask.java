/*
 * Asks the server for a registration count. params[0] is sent as the type form field to
 * Constance.REGISTER_COUNT, and the raw reply string is logged and returned without parsing. An
 * exception is printed and makes the result null, not the empty initial value.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class RegisterCountTask extends BaseTask<Integer, Void, String>{

	@Override
	protected String _doInBackground(Integer... params) {
		String retString = "";
		try {
			Integer type = params[0];
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("type", type.toString());
			retString = HttpUtils.doPost(Constance.REGISTER_COUNT, parameters , "UTF-8");
			LogUtil.i("professor register count ====>", retString);
			return retString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
