/*
 * Sends a GET to the patient commerce endpoint with the number as the dpnumber query value and
 * discards the reply. Errors are printed only, and the task always returns null.
 */
package net.eltatra.doctor.task.network;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.CommonsLog;

public class FatchPatientCommerceTask extends BaseTask<String,Void,Void> {
	private CommonsLog logger = CommonsLog.getLog(this.getClass());

	@Override
	protected Void _doInBackground(String... params) {
		try {
			String dpnumber = params[0];
			// The number is appended to the query string exactly as given.
			String url = "http://203.0.113.10:8680/DoctorAPI/api/user/fatchPatientCommerce?dpnumber="+dpnumber;
			logger.debug("register fatch patient commerce "+url);
			HttpUtils.doGet(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
