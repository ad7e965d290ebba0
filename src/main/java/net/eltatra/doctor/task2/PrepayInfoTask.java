/*
 * Posts an exchange id to the prepayInfo endpoint and parses the JSON reply into an ExchangeOrder
 * with Gson. It then looks up the order's doctor and patient by id through UserFriendDao and
 * bundles all three into one ExchangeInfo. The task returns null when the reply parses to nothing
 * or when any step throws.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ExchangeInfo;
import net.eltatra.doctor.bean.ExchangeOrder;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.HttpUtil;

public class PrepayInfoTask extends TaskCallbacks<String, Void, ExchangeInfo> {
    @Override
    protected ExchangeInfo _doInBackground(String... params) {
        // Only the first parameter is read. Because this line sits outside the try, calling with
        // no arguments throws ArrayIndexOutOfBoundsException to the caller instead of returning
        // null.
        String exchangeId = params[0];
        try {
            ExchangeInfo exchangeInfo = new ExchangeInfo();
            Gson gson = new Gson();
            Map<String, String> post_params = new HashMap<>();
            post_params.put("exchangeId", exchangeId);
            String response = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/exchange/prepayInfo",
                    post_params);
            AppLogger.getLog(getClass()).debug(response);
            // Gson returns null for a null or empty response body, which falls through to the null
            // return below.
            ExchangeOrder exchangeOrder = gson.fromJson(response, ExchangeOrder.class);
            if (exchangeOrder != null) {
                UserDao userDao = new UserFriendDao();
                // Both lookups use ids taken from the server reply. The resulting users are stored
                // as returned, without any check here.
                User doctor = userDao.getFriendById(exchangeOrder.getDoctorId());
                User patient = userDao.getFriendById(exchangeOrder.getPatientId());
                exchangeInfo.setDoctor(doctor);
                exchangeInfo.setPatient(patient);
                exchangeInfo.setExchange(exchangeOrder);

                return exchangeInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
