/*
 * Fetches a user's fee settings. The dpnumber and two comma-separated key lists are posted to a
 * fixed property-list endpoint, and the reply is parsed by Gson into a string-to-string map.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class FeeListTask extends TaskCallbacks<String, Void, Map<String, String>> {

	@Override
	protected Map<String, String> _doInBackground(String... params) {
		try {
			String dpnumber = params[0];
			Gson gson = new Gson();

			Map<String, String> paramsQuery = new HashMap<>();
			paramsQuery.put("dpnumber", dpnumber);
			// All keys go out as a single comma-joined string value, not as separate form fields.
			paramsQuery.put("keys", "prvivate_fee,pic_word_fee,phone_ask_fee,add_number_order_fee,exchange_fee,clinic_fee");
			// Each name in this list is the name at the same position in the keys list with
			// _default appended.
			paramsQuery.put("nodpnumberkeys", "prvivate_fee_default,pic_word_fee_default,phone_ask_fee_default,add_number_order_fee_default,exchange_fee_default,clinic_fee_default");
			String ret = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/user/property/list", paramsQuery);
			LogUtils.i("get all fee list ====>", ret);
			Type type = new TypeToken<Map<String, String>>() {
			}.getType();
			// The reply is logged before this check, so even a null reply reaches LogUtils.i. Only
			// a non-empty reply is parsed.
			if (ret != null && !ret.equals("")) {
				return gson.fromJson(ret, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
