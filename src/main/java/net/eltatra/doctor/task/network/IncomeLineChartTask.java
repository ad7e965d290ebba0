/*
 * Fetches income chart data for an account. It posts the account number, a service value and a
 * time type to INCOME_LINE_CHART and parses the JSON reply with Gson into an IncomeLineChart. When
 * the time type is "4", a start time and an end time are also read from params and sent. Any
 * exception, including a missing parameter, gives null.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.IncomeLineChart;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class IncomeLineChartTask extends BaseTask<String, Void, IncomeLineChart> {

	@Override
	protected IncomeLineChart _doInBackground(String... params) {
		IncomeLineChart incomeLineChartEntity = null;
		try {
			String dpNumber = params[0];
			String service = params[1];
			String timeType = params[2];
			String startTime = null;
			String endTime = null;
			// With timeType "4" the caller must pass five params (number, service, type, start,
			// end); otherwise three are enough. A null timeType throws here and ends in null.
			if (timeType.equals("4")) {
				startTime = params[3];
				endTime = params[4];
			}
			Gson gson = new Gson();
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("dpnumber", dpNumber);
			parameters.put("service", service);
			parameters.put("timeType", timeType);
			if (timeType.equals("4")) {
				parameters.put("startTime", startTime);
				parameters.put("endTime", endTime);
			}
			String retString = HttpUtils.doPost(
					Constance.INCOME_LINE_CHART,
					parameters, "UTF-8");
			LogUtil.i("professor list====>", retString);
			// Gson needs the captured Type to map the reply onto IncomeLineChart.
			Type type = new TypeToken<IncomeLineChart>() {
			}.getType();
			incomeLineChartEntity = gson.fromJson(retString, type);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return incomeLineChartEntity;
	}

}
