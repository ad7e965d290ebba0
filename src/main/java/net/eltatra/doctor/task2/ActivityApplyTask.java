/*
 * Sends the current user's dpnumber, read from PrefsHelper, by POST to the server with the fixed
 * source value "Android", and reduces the JSON reply to its res string. A null reply from HttpUtil
 * gives a null result.
 */
package net.eltatra.doctor.task2;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.JsonUtil;
import net.eltatra.doctor.util2.PrefsHelper;

/**
 * @category 申请活动
 */
public class ActivityApplyTask extends TaskCallbacks<Void, Void, String> {
	
	@Override
	protected String _doInBackground(Void... params) {
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("dpnumber", PrefsHelper.getInstance().getCurrentUser());
	    map.put("from","Android");

		String json = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/activity/apply",map);
		if (json != null){
			ActivityApplyResult result = JsonUtil.json2bean(json, ActivityApplyResult.class);
			return result.getRes();
		}else {
			return null;
		}

	}
	
	/**
	 * Target bean for JsonUtil.json2bean; its res field is the task's whole result.
	 */
	class ActivityApplyResult{
		private String res;

		public String getRes() {
			return res;
		}

		public void setRes(String res) {
			this.res = res;
		}
		
	}

}
