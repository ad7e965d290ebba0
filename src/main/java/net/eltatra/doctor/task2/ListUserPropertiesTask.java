/*
 * Asks the server for the "exchange_fee" property of several users at once, with
 * "exchange_fee_default" named as the default key, and returns a map built by splitting the reply
 * text by hand. The user numbers are joined into one comma-separated form field. Any exception
 * gives null.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListUserPropertiesTask extends TaskCallbacks<ArrayList<String>, Void, HashMap<String, String>> {

	@Override
	protected HashMap<String, String> _doInBackground(ArrayList<String>... params) {
		try {
			ArrayList<String> dpnumbers = params[0];
			StringBuffer sb = new StringBuffer();
			// Each number is followed by a comma, and the final comma is deleted below, so
			// ["A","B"] becomes "A,B".
			for (String s : dpnumbers) {
				sb.append(s).append(",");
			}
			// With an empty list this call throws, and the catch turns that into null.
			sb.deleteCharAt(sb.length() - 1);
			String dpnumberStr = sb.toString();
			if (dpnumberStr != null && dpnumberStr.length() > 0) {
				Map<String, String> param = new HashMap<String, String>();
				param.put("dpnumbers", dpnumberStr);
				param.put("key", "exchange_fee");
				param.put("defKey", "exchange_fee_default");
				HashMap<String, String> map = new HashMap<String, String>();
				String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/user/property/listByDpnumbers", param);
				if (result != null && !result.equals("")) {
					// the response is a flat JSON object, split by hand into key/value pairs
					String s = result.substring(1, result.length() - 2);
					String[] ss = s.split(",");
					for (int i = 0; i < ss.length; i++) {
						String[] s2 = ss[i].split(":");
						map.put(s2[0].replace("\"", ""), s2[1].replace("\"", ""));
					}
					return map;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
