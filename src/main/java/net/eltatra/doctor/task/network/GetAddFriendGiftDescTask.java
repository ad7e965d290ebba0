/*
 * Posts a dpnumber to ADD_FRIEND_DESC_LIST and returns the list of AddFriendGiftDescBean found
 * under the reply's "detail" key. The reply is parsed as a map from keys to lists, so every
 * top-level value must be a JSON array of bean objects. Otherwise parsing throws and the task
 * returns null.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.AddFriendGiftDescBean;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class GetAddFriendGiftDescTask extends BaseTask<String, Void, List<AddFriendGiftDescBean>> {
	@Override
	protected List<AddFriendGiftDescBean> _doInBackground(String... params) {
		String dpnumber = params[0];
		if (dpnumber != null && !"".equals(dpnumber)) {
			try {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("dpnumber", dpnumber);
				String ret = HttpUtils.doPost(Constance.ADD_FRIEND_DESC_LIST, parameters, "utf-8");
				if (ret != null) {
					LogUtil.i("===========================> add friend desc list result", ret);
					Gson gson = new Gson();
					Type type = new TypeToken<Map<String, List<AddFriendGiftDescBean>>>() {
					}.getType();
					Map<String, List<AddFriendGiftDescBean>> bean = gson.fromJson(ret, type);
					// A reply without "detail" returns null, as do an empty dpnumber and a null
					// reply.
					if (bean != null && bean.containsKey("detail")) {
						return bean.get("detail");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
