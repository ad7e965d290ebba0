/*
 * Requests income statistics for a doctor and service over a period chosen by timeType, and parses
 * the JSON reply into IncomeStatistics. Parameters are positional: dpnumber, service, timeType,
 * and, only when timeType is "4", startTime and endTime.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IncomeStatistics;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

/**
 * @category 获取收入统计；timeType 为 "4" 时按起止时间段统计
 */
public class IncomeStatisticsTask extends TaskCallbacks<String, Void, IncomeStatistics>{

	@Override
	protected IncomeStatistics _doInBackground(String... params) {
		IncomeStatistics incomeStatistics = null;
		
		try{
			
			String dpnumber = params[0];
			String service = params[1];
			String timeType = params[2];
			String startTime = null;
			String endTime = null;
			
			// With timeType "4" the array must hold at least five entries; a shorter array throws
			// inside the try and the task returns null.
			if (timeType.equals("4")){
				startTime = params[3];
				endTime = params[4];
			}
			
			Gson g = new Gson();
			
			Map<String,String> map = new HashMap<String,String>();
			map.put("dpnumber", dpnumber);
			map.put("service", service);
			map.put("timeType", timeType);
			if (timeType.equals("4")){
				map.put("startTime", startTime);
				map.put("endTime", endTime);
			}
			
			String retString = HttpUtil.doPost(
					"http://203.0.113.10:18680/DoctorAPI/api/alipay/incomeStatistics", map);
			LogUtils.i("professor list====>", retString);
			
			// Any exception here or earlier, including one from a null timeType in the equals
			// checks, leaves incomeStatistics null.
			incomeStatistics = g.fromJson(retString, new TypeToken<IncomeStatistics>() {
			}.getType());

		}catch (Exception e){
			e.printStackTrace();
		}
		
		return incomeStatistics;
	
	}
	
}
