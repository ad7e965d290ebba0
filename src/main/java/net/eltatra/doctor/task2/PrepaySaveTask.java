/*
 * Serializes an exchange order to JSON with Gson and posts it as the single "data" form field to
 * the prepay save endpoint, returning the raw reply. A null order or any exception gives null.
 */
package net.eltatra.doctor.task2;

import android.util.Log;

import com.google.gson.Gson;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ExchangeOrder;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class PrepaySaveTask extends TaskCallbacks<ExchangeOrder, Void, String> {


	@Override
	protected String _doInBackground(ExchangeOrder... exchangeOrders) {
		ExchangeOrder exchangeOrder = exchangeOrders[0];
		if (exchangeOrder != null) {
			try {
				// The whole order travels as one JSON string, so the server receives
				// ExchangeOrder's fields under Gson's names rather than as separate form fields.
				String json = new Gson().toJson(exchangeOrder);

				LogUtils.i(getClass().getName(), "json:" + json);
				Log.i("professor list====>", json);
				Map<String,String> param = new HashMap<String, String>();
				param.put("data", json);
				return HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/exchange/prepaySave", param);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}


}
