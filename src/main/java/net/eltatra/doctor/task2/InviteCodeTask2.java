/*
 * Fetches the invite code of the current user: posts dpnumber from PrefsHelper and reads the
 * invitecode field of the JSON reply with org.json.
 */
package net.eltatra.doctor.task2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;

/**
 * 获取邀请码
 */
public class InviteCodeTask2 extends TaskCallbacks<Void, Void, String> {

	/**
	 * Held as a field, not a local, so it keeps the last code parsed on this instance and is
	 * returned as is when the reply is null or empty.
	 */
	private String result;
	@Override
	protected String _doInBackground(Void... params) {
		try {
    			Map<String, String> map = new HashMap<String, String>();
    			map.put("dpnumber", PrefsHelper.getInstance().getCurrentUser());
    			String retString = HttpUtil.doPost(
    					"http://203.0.113.10:18680/DoctorAPI/api/invitecode/getInviteCode", map);
    			LogUtils.i("retString",retString);
    			if (retString != null) {
    				LogUtils.i("SharePeople", retString);
    				if (!retString.equals("")) {
                        JSONObject jobj = new JSONObject(retString);
                        result = jobj.getString("invitecode");
    				}
    			}
    			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
