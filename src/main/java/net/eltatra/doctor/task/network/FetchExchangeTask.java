/*
 * Loads one exchange record by id and pairs it with its doctor and patient user records. The id is
 * posted to the exchange info endpoint and the JSON reply is parsed into an ExchangePatient. Each
 * of its two user ids is then resolved through the connection's user provider before the wrapper
 * is filled. The task gives null when the reply parses to nothing or any step throws.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.ExchangePatient;
import net.eltatra.doctor.entity.ExchangePatientWrapper;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.CommonsLog;

public class FetchExchangeTask extends BaseTask<String, Void, ExchangePatientWrapper> {
	@Override
	protected ExchangePatientWrapper _doInBackground(String... params) {
		String exchangeId = params[0];
		try{
			ExchangePatientWrapper wrapper = new ExchangePatientWrapper();
			Gson gson = new Gson();
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("exchangeId", exchangeId);
			String ret = HttpUtils.doPost(Constance.EXCHANGE_INFO, parameters, "UTF-8");
			CommonsLog.getLog(this.getClass()).debug(ret);
			ExchangePatient exchangePatient = gson.fromJson(ret, ExchangePatient.class);
			if(exchangePatient!=null){
				// The wrapper is returned once the record parses, whatever these two lookups give
				// back, so callers must check the doctor and patient values themselves.
				User doctor = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(exchangePatient.getDoctorId());
				User patient = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(exchangePatient.getPatientId());
				wrapper.setDoctor(doctor);
				wrapper.setPatient(patient);
				wrapper.setExchange(exchangePatient);
				return wrapper;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
