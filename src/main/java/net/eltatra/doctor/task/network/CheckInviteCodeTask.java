/*
 * Checks an invite code by posting it to the server, parsing the JSON reply as a flat string map
 * and returning its "res" value. Null comes back for an empty code, no response, a reply without
 * "res", or any parse or network error.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class CheckInviteCodeTask extends BaseTask<String, Void, String> {

	@Override
	protected String _doInBackground(String... param) {
		String inviteCode = param[0];

		try{
			if(inviteCode!=null&&!inviteCode.equals("")){
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("inviteCode", inviteCode);
				String result = HttpUtils.doPost(Constance.CHECK_INVITE_CODE, parameters, "utf-8");
				if(result!=null){
					LogUtil.i("========================> check invite code result", result);
					Gson gson = new Gson();
					// The reply must be a JSON object whose values are strings; any other shape
					// throws inside fromJson and ends in null.
					Type type = new TypeToken<Map<String, String>>() {}.getType();
					Map<String,String> resultMap = gson.fromJson(result,type);
					if(resultMap!=null && resultMap.containsKey("res")){
						// Can still be null when the reply holds "res" with a JSON null value.
						return resultMap.get("res");
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return null;
	}

}
