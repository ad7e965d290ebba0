/*
 * Fetches gift payment records for a dpnumber. The reply is parsed as a map from string to a list
 * of PaymentRecord, and only the list stored under the detail key is returned.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.PaymentRecord;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftListTask extends TaskCallbacks<String, Void, List<PaymentRecord>> {

	@Override
	protected List<PaymentRecord> _doInBackground(String... params) {
		String dpnumber = params[0];
		if (dpnumber != null && !"".equals(dpnumber)) {
			try {
				Map<String, String> paramsQuery =  new HashMap<>();
				paramsQuery.put("dpnumber", dpnumber);
				String url = "http://203.0.113.10:18680/DoctorAPI/api/gift/findgift";
				String ret = HttpUtil.doPost(url, paramsQuery);
				if (ret != null) {
					LogUtils.i("===========================> add frien d desc list result", ret);
					Gson gson = new Gson();
					Type type = new TypeToken<Map<String, List<PaymentRecord>>>(){}.getType();
					// The reply is parsed as a map so the records can be picked out by key. Any
					// other keys are parsed but not returned.
					Map<String, List<PaymentRecord>> map = gson.fromJson(ret, type);
					if (map != null) {
						// A reply with no detail key gives null, and a detail key holding JSON
						// null returns null as well.
						if (map.containsKey("detail")) {
							return map.get("detail");
						}
					}
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
