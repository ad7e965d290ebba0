/*
 * Loads one doctor's daily figures by posting the dpnumber and mapping the whole JSON reply onto a
 * DoctorDailyResultBean. A null or empty number skips the request. Any exception from the post or
 * parse is printed and, like a missing reply, ends in null.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.DoctorDailyResultBean;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

/**
 * 获取医生每日数据
 */
public class GetDoctorDailyInfoTask extends BaseTask<String, Void, DoctorDailyResultBean> {
    @Override
    protected DoctorDailyResultBean _doInBackground(String... params) {
        try {
            String dpnumber = params[0];
            // The number is read inside the try, so an empty params array also lands in the catch
            // and yields null instead of propagating.
            if (dpnumber != null && !dpnumber.equals("")) {

                Map<String, String> parames = new HashMap<String, String>();
                parames.put("dpnumber", dpnumber);
                String url = Constance.DOCTOR_DAILY_INFO;
                String result = HttpUtils.doPost(url, parames, "utf-8");
                if (result != null) {
                    LogUtil.i("=====================> get doctor daily info result", result);
                    Gson gson = new Gson();
                    Type type = new TypeToken<DoctorDailyResultBean>() {
                    }.getType();
                    return gson.fromJson(result, type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
