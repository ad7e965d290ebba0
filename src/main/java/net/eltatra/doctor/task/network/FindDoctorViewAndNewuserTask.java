/*
 * Posts a dpnumber to FIND_DOCTOR_VIEW_AND_NEWUSER and returns the JSON reply parsed into a
 * string-to-string map. Both the input and the reply must pass StringUtils.isNotBlank before any
 * work is done. A failure at any step, including a thrown exception, yields null.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.StringUtils;

public class FindDoctorViewAndNewuserTask extends BaseTask<String, Void, Map<String, String>> {
    @Override
    protected Map<String, String> _doInBackground(String... params) {
        String dpnumber = params[0];

        try {
            if (StringUtils.isNotBlank(dpnumber)) {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("dpnumber", dpnumber);
                String ret = HttpUtils.doPost(Constance.FIND_DOCTOR_VIEW_AND_NEWUSER, paramsMap, "UTF-8");
                // The reply goes through the same blank check as the input, so a rejected reply
                // returns null without being parsed.
                if (StringUtils.isNotBlank(ret)) {
                    LogUtil.i("find doctor view and new user reslult=========================>", ret);
                    Gson gson = new Gson();
                    // This empty HashMap is replaced by the fromJson result a few lines below, so
                    // it never reaches the caller.
                    Map<String, String> map = new HashMap<String, String>();
                    Type type = new TypeToken<Map<String, String>>() {
                    }.getType();
                    map = gson.fromJson(ret, type);
                    if (map != null) {
                        return map;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
