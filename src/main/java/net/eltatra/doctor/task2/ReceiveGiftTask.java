/*
 * Claims a gift on the server by its number and returns the raw reply text. The result is null for
 * a missing or empty number, a null reply or an exception.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class ReceiveGiftTask extends TaskCallbacks<String, Void, String> {

	@Override
	protected String _doInBackground(String... params) {
		String giftno = params[0];
		if (giftno != null  && !giftno.equals("")) {
			try {
				Map<String, String> param = new HashMap<String, String>();
				param.put("giftno", giftno);
				String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/gift/receivegift", param);
				// An empty reply is passed through as "" rather than null.
				if (result != null) {
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

}
