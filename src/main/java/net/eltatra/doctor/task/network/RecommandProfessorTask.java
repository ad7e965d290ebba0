/*
 * Loads the recommended professor list with a GET to Constance.RECOMMAND_PROFESSOR and parses the
 * JSON array into User beans with Gson. A null or empty reply, or any exception, returns null
 * rather than an empty list.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class RecommandProfessorTask extends BaseTask<Void, Void, List<User>>{

	@Override
	protected List<User> _doInBackground(Void... params) {
		Gson gson = new Gson();
		List<User> list;
		try {
			
			String ret = HttpUtils.doGet(Constance.RECOMMAND_PROFESSOR);
			
			LogUtil.i("recommand professor list ====>", ret);
			
			Type type = new TypeToken<ArrayList<User>>(){}.getType();
			// Only a non-empty body reaches Gson; other replies fall through to the final null
			// return.
			if((null != ret && !ret.equals(""))){
				list = gson.fromJson(ret, type);
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
