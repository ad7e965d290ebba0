/*
 * Posts clinic room list filters to the server and parses the JSON reply into a ClinicPage, or
 * returns null when the reply is null or blank.
 */
package net.eltatra.doctor.task2;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ClinicPage;
import net.eltatra.doctor.bean.QueryParams;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.JsonUtil;

/**
 * @category 获取门诊室活动列表
 */
public class ClinicRoomListTask extends
		TaskCallbacks<QueryParams, Void, ClinicPage> {

	@Override
	protected ClinicPage _doInBackground(QueryParams... params) {
		ClinicPage pageObjs = null;

		Map<String, String> map = new HashMap<String, String>();
		QueryParams args = params[0];
		// Each of type, page, dpnumber and createType is sent only when non-null and non-empty, so
		// a null QueryParams still posts, just with no fields; for example page "" is left out
		// while page "2" is sent.
		if (args != null) {
			if (args.type != null && !"".equals(args.type)){
				map.put("type", args.type);
			}
			if (args.page != null && !"".equals(args.page)){
				map.put("page", args.page);
			}
			if (args.dpnumber != null && !"".equals(args.dpnumber)){
				map.put("dpnumber", args.dpnumber);
			}
			if (args.createType != null && !"".equals(args.createType)){
				map.put("createType", args.createType);
			}
		}
		
		String jsonString = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/clinicRoom/clinicRoomList",map);
		if (jsonString != null && !"".equals(jsonString.trim())) {
			pageObjs = JsonUtil.json2bean(jsonString, ClinicPage.class);
		}

		return pageObjs;
	}

}
