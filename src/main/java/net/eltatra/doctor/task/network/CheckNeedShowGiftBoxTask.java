/*
 * Asks the server whether a gift box should be shown, for a pair of numbers (dpnumber and
 * userdpnumber). It posts both, parses the JSON reply as a string map and returns the "res" value
 * only when it is non-empty. Any missing input, empty or absent "res", or exception gives null, so
 * the caller cannot tell a negative answer from a failure.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class CheckNeedShowGiftBoxTask extends
		BaseTask<CheckNeedShowGiftBoxTask.CheckNeedShowGiftBoxArg, Void, String> {

	@Override
	protected String _doInBackground(CheckNeedShowGiftBoxArg... param) {
		CheckNeedShowGiftBoxArg arg = param[0];
		try {
			// Both numbers are required; if either is null or empty, no request is sent.
			if ((arg != null) && arg.getDpnumber() != null
					&& !arg.getDpnumber().equals("")
					&& arg.getUserdpnumber() != null
					&& !arg.getUserdpnumber().equals("")) {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("dpnumber", arg.getDpnumber());
				parameters.put("userdpnumber", arg.getUserdpnumber());
				String result = HttpUtils
						.doPost(Constance.GET_NEED_SHOW_GIFT_BOX,
								parameters, "utf-8");
				if (result != null) {
					LogUtil.i("==========================>get need show gift box result",result);
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the generic Map<String, String> type
					// at runtime so Gson can build a typed map.
					Type type = new TypeToken<Map<String, String>>() {
					}.getType();
					Map<String, String> resultMap = gson.fromJson(result, type);
					if (resultMap != null && resultMap.containsKey("res")) {
						// Unlike the invite-code check, an empty "res" is treated like a missing
						// one and mapped to null.
						if (resultMap.get("res") != null
								&& !resultMap.get("res").equals("")) {
							return resultMap.get("res");
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Argument holder for the two numbers; both are set through the constructor and may be changed
	 * with setters before the task runs.
	 */
	public static class CheckNeedShowGiftBoxArg {
		private String dpnumber;
		private String userdpnumber;

		public CheckNeedShowGiftBoxArg(String dpnumber, String userdpnumber) {
			this.dpnumber = dpnumber;
			this.userdpnumber = userdpnumber;
		}

		public String getDpnumber() {
			return dpnumber;
		}

		public void setDpnumber(String dpnumber) {
			this.dpnumber = dpnumber;
		}

		public String getUserdpnumber() {
			return userdpnumber;
		}

		public void setUserdpnumber(String userdpnumber) {
			this.userdpnumber = userdpnumber;
		}

	}
}
