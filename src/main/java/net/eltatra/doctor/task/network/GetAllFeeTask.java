/*
 * Fetches fee settings for a dpnumber from GET_FEE_LIST and parses the reply into a
 * string-to-string map. Two comma-separated key lists are sent: "keys" for the given dpnumber, and
 * "nodpnumberkeys" with the matching names ending in _default.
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

public class GetAllFeeTask extends BaseTask<String, Void, Map<String, String>> {
	@Override
	protected Map<String, String> _doInBackground(String... params) {
		try {
			String dpnumber = params[0];
			Gson gson = new Gson();
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("dpnumber", dpnumber);
			parameters.put("keys", "prvivate_fee,pic_word_fee,phone_ask_fee,add_number_order_fee,exchange_fee");
			parameters.put("nodpnumberkeys", "prvivate_fee_default,pic_word_fee_default,phone_ask_fee_default,add_number_order_fee_default,exchange_fee_default");
			String ret = HttpUtils.doPost(Constance.GET_FEE_LIST, parameters, "UTF-8");
			LogUtil.i("get all fee list ====>", ret);
			Type type = new TypeToken<Map<String, String>>() {
			}.getType();

			// A null or empty reply returns null. The dpnumber itself is never checked, so a null
			// one goes into the parameter map unchanged.
			if (ret != null && !ret.equals("")) {
				return gson.fromJson(ret, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
