/*
 * Asks a blood-pressure service whether a user, identified by dpnumber, is registered, by sending
 * a GET request and returning the response body as a string, or null on empty input, null response
 * or error.
 */
package net.eltatra.doctor.task.network;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class BPCheckTask extends BaseTask<String, Void, String> {

	@Override
	protected String _doInBackground(String... param) {
		try{
			String dpnumber = param[0];
			if(dpnumber!=null&&!dpnumber.equals("")){
				// The dpnumber is appended directly as the query value on a fixed host and port,
				// not built from a Constance entry like the other tasks.
				final String url = "http://203.0.113.20:8980/bpcenter/patient/check?dpnumber=" + dpnumber; 
				LogUtil.i("blood pressure user check url==========================>", url);
				String result = HttpUtils.doGet(url);
				if(result!=null){
					LogUtil.i("blood pressure user check result================>", result);
					return result;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

}
