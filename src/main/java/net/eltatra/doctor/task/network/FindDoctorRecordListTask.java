/*
 * Posts a dpnumber to FIND_DOCTOR_RECORD_LIST and parses the JSON reply into a
 * FindDoctorRecordRetBean. Blank input, a null or empty reply, a null parse result and any
 * exception all end in a null return, so a caller cannot tell these cases apart.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.FindDoctorRecordRetBean;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.StringUtils;

public class FindDoctorRecordListTask extends BaseTask<String, Void, FindDoctorRecordRetBean> {
    @Override
    protected FindDoctorRecordRetBean _doInBackground(String... params) {
        // This is read before the try, so calling with no arguments throws instead of returning
        // null.
        String dpnumber = params[0];
        try {
            if (StringUtils.isNotBlank(dpnumber)) {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("dpnumber", dpnumber);
                String ret = HttpUtils.doPost(Constance.FIND_DOCTOR_RECORD_LIST, paramsMap, "utf-8");
                if (ret != null) {
                    LogUtil.d("find doctor record list result ===============>", ret);
                    // An empty reply skips parsing and falls through to the null return.
                    if (!ret.equals("")) {
                        Gson gson = new Gson();
                        // This TypeToken is not generic, so it works the same as passing
                        // FindDoctorRecordRetBean.class.
                        Type type = new TypeToken<FindDoctorRecordRetBean>() {}.getType();
                        FindDoctorRecordRetBean bean = gson.fromJson(ret, type);
                        if (bean != null) {
                            return bean;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
