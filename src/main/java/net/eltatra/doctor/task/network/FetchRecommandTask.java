/*
 * Fetches the recommended users for the current user from RECOMMAND_USER_FETCH and parses the JSON
 * array into RecommandUser objects. A non-empty result is stored through RecommandUserDaoImpl
 * before it is returned. Any exception, including one raised while saving, makes the task return
 * null.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao.impl.RecommandUserDaoImpl;
import net.eltatra.doctor.entity.RecommandUser;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.LogUtil;

public class FetchRecommandTask extends BaseTask<Void, Void, List<RecommandUser>> {

	@Override
	protected List<RecommandUser> _doInBackground(Void... p) {
		List<RecommandUser> list = null;
		try {
			Gson gson = new Gson();
			Map<String, String> parameters = new HashMap<String, String>();
			// The request is keyed by whatever AppUtils reports as the current user, so the task
			// takes no arguments.
			parameters.put("dpnumber", AppUtils.getInstance().getCurrentUser());
			String retString = HttpUtils.doPost(Constance.RECOMMAND_USER_FETCH, parameters, "UTF-8");
			LogUtil.i("recommanduser====>", retString);

			Type type = new TypeToken<ArrayList<RecommandUser>>() {
			}.getType();
			list = gson.fromJson(retString, type);
			// An empty list is returned as is, but nothing is written to the local store.
			if(list != null && list.size() > 0) {
				new RecommandUserDaoImpl().insertRecommandUsers(list);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			list = null;
		}
		return list;
	}

}
