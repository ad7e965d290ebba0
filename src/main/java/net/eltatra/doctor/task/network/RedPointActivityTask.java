/*
 * Reads one page of red-point activities. params[0] and params[1] are posted as the start and end
 * form fields to Constance.RED_POINT_ACTIVITY. The reply is parsed as a JSON object whose values
 * are RedPoint arrays, and only the activityList entry is returned. Any exception, including one
 * from a null parse of an empty reply, ends in null.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.RedPoint;
import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class RedPointActivityTask extends BaseTask<Integer, Void, List<RedPoint>>{

	@Override
	protected List<RedPoint> _doInBackground(Integer... params) {
		
		List<RedPoint> list;
		try {
			int start = params[0];
			int end = params[1];
			Gson gson = new Gson();
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("start", String.valueOf(start));
			parameters.put("end", String.valueOf(end));
			String retString = HttpUtils.doPost(Constance.RED_POINT_ACTIVITY, parameters , "UTF-8");
			LogUtil.i("retString", retString);
			Type type = new TypeToken<HashMap<String,ArrayList<RedPoint>>>(){}.getType();
			HashMap<String,ArrayList<RedPoint>> maps = gson.fromJson(retString, type);
			// A reply with no activityList key yields null from this lookup.
			list =  maps.get("activityList");
			return list;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
