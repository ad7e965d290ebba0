/*
 * Looks up a gift by its number. The giftno is posted to a fixed endpoint, and the reply is parsed
 * by Gson into a GiftReceiver.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.GiftReceiver;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GiftByNumberTask extends TaskCallbacks<String, Void, GiftReceiver> {

	@Override
	protected GiftReceiver _doInBackground(String... params) {
		// This is read before the try, so an empty params array throws to the caller. A null or
		// empty giftno returns null without sending a request.
		String giftno = params[0];
		if (giftno != null && !giftno.equals("")) {
			try {
				Map<String, String> paramsQuery = new HashMap<>();
				paramsQuery.put("giftno", giftno);
				String url = "http://203.0.113.10:18680/DoctorAPI/api/gift/findbygiftno";
				String ret = HttpUtil.doPost(url, paramsQuery);
				if (ret != null) {
					LogUtils.i("find by gift number result========================>", ret);
					Gson gson = new Gson();
					Type type = new TypeToken<GiftReceiver>(){}.getType();
					// An empty reply is not filtered out first; Gson yields null for it, and that
					// comes back as a null result.
					GiftReceiver receiver = gson.fromJson(ret, type);
					if (receiver != null) {
						return receiver;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
