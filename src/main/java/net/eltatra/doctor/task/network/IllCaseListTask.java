/*
 * Posts a list of case guids to the case-list endpoint and parses the JSON array reply with Gson
 * into IllCaseInfo objects. Returns null for a null, blank, "[]" or "{}" reply.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.HttpUtils;

public class IllCaseListTask extends
		BaseTask<String, Void, ArrayList<IllCaseInfo>> {

	@Override
	protected ArrayList<IllCaseInfo> _doInBackground(String... params) {
		ArrayList<IllCaseInfo> result = null;
		Gson gson = new Gson();
		String url;
		url = Constance.ILLCASE_INFO_LIST;
		Map<String, String> map = new HashMap<String, String>();
		// drop the trailing separator from the guid list
		String guids = params[0].substring(0, params[0].length() - 1);
		// params[0] must end in one separator character: a 10-character string sends its first 9.
		// An empty string makes substring throw, and the exception leaves this method.
		map.put("guids", guids);
		String string = HttpUtils.doPost(url, map, "utf-8");

		if (string != null && !"".equals(string.trim())
				&& !"[]".equals(string) && !"{}".equals(string)) {
			// The anonymous TypeToken subclass keeps the generic ArrayList<IllCaseInfo> type
			// available to Gson at runtime.
			Type type = new TypeToken<ArrayList<IllCaseInfo>>() {
			}.getType();
			result = gson.fromJson(string, type);
		}
		return result;

	}

}
