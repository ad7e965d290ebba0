/*
 * Looks up hot categories for a doctor number: posts dpnumber and parses the JSON array reply into
 * a list of CategoryStyle.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.CategoryStyle;
import net.eltatra.doctor.util2.HttpUtil;

/**
 * 热门分类获取任务
 */
public class HotCategoryTask extends
		TaskCallbacks<String, Void, List<CategoryStyle>> {

	@Override
	protected List<CategoryStyle> _doInBackground(String... params) {
		String dpnumber = params[0];
		try {
			// A null or empty dpnumber returns null without a request; an empty reply, a null
			// parse result or any exception also ends in null, so callers can't tell these cases
			// apart.
			if (dpnumber == null || dpnumber.equals(""))
				return null;

			Map<String, String> map = new HashMap<String, String>();
			map.put("dpnumber", dpnumber);
			String retString = HttpUtil.doPost(
					"http://203.0.113.10:18680/DoctorAPI/api/recommendPatient/hotCategory", map);
			if (retString != null) {
				if (!retString.equals("")) {
					// 转换之
					Gson g = new Gson();
					List<CategoryStyle> list = g.fromJson(retString,
							new TypeToken<List<CategoryStyle>>() {
							}.getType());
					if (list != null) {
						return list;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
