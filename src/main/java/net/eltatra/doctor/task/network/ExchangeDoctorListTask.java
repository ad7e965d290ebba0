/*
 * Posts a start and end value to the professor list endpoint and returns the raw reply text
 * without parsing it, or null if anything throws.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class ExchangeDoctorListTask extends BaseTask<Integer,Void,String> {
    @Override
    protected String _doInBackground(Integer... ints) {
        String ret = null;
        try {
            // Both ints[0] and ints[1] are required; passing fewer values, or null elements,
            // throws inside the try, and the task then returns null.
            int start = ints[0];
            int end = ints[1];
            Gson gson = new Gson();
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("start", String.valueOf(start));
            parameters.put("end", String.valueOf(end));
            ret = HttpUtils.doPost(Constance.PROFESSOR_LIST, parameters, "UTF-8");
            LogUtil.i("professor list====>", ret);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }
}
