/*
 * Fetches the total income summary for a doctor number: posts dpnumber, the only parameter read,
 * and parses the JSON reply into IncomeSummary.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IncomeSummary;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

/**
 * @category 获取总收益
 */
public class TotalIncomeTask extends TaskCallbacks<String, Void, IncomeSummary>{

	@Override
	protected IncomeSummary _doInBackground(String... params) {
		IncomeSummary incomeSummary = null;
		
		try{
			String dpnumber = params[0];
			
			Gson g = new Gson();
			
			Map<String,String> map = new HashMap<String,String>();
			map.put("dpnumber", dpnumber);
			
			String retString = HttpUtil.doPost(
					"http://203.0.113.10:18680/DoctorAPI/api/alipay/totalincome", map);
			LogUtils.i("professor list====>", retString);
			
			// The reply is not checked first: parse errors and other exceptions are caught and
			// leave incomeSummary null, which is then returned.
			incomeSummary = g.fromJson(retString, new TypeToken<IncomeSummary>() {
			}.getType());

		}catch (Exception e){
			e.printStackTrace();
		}
		
		return incomeSummary;
	
	}
	
}
