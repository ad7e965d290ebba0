/*
 * Sends a background GET carrying the first parameter as dpnumber to the fatchPatientCommerce
 * endpoint. Any exception is only printed, and the task always returns null.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.HttpUtil;

public class CommerceFetchTask extends TaskCallbacks<String, Void, Void> {

    private AppLogger logger = AppLogger.getLog(getClass());

    @Override
    protected Void _doInBackground(String... params) {
        try {
            String url = "http://203.0.113.10:18680/DoctorAPI/api/user/fatchPatientCommerce?dpnumber=" + params[0];
            logger.debug("register fatch patient commerce " + url);
            // The response is discarded, so a caller cannot tell whether the server accepted the
            // request.
            HttpUtil.doGet(url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
