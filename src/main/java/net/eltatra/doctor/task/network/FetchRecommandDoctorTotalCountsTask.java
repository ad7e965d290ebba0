/*
 * Posts a doctor number to the recommended-doctor total counts endpoint and returns the reply
 * parsed as a string map. The task returns null for a null or empty number, a blank reply, a reply
 * that parses to nothing, or any exception.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class FetchRecommandDoctorTotalCountsTask extends BaseTask<String,Void,Map<String,String>> {
    @Override
    protected Map<String, String> _doInBackground(String... params) {
        // params[0] is read outside the try, so calling with no arguments throws out of the task
        // rather than returning null.
        String dpnumber = params[0];
        Gson gson = new Gson();

        if(dpnumber!=null && !dpnumber.equals("")){
            try{
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("dpnumber", dpnumber);
                String ret = HttpUtils.doPost(Constance.FATCH_RECOMMAND_DOCTOR_TOTAL_COUNTS, parameters, "utf-8");

                if(StringUtils.isNotBlank(ret) && !"".equals(ret)){
                    LogUtil.i("=========================>recommand doctor total counts",ret);
                    Type type = new TypeToken<Map<String,String>>(){}.getType();
                    // Each JSON field becomes a String entry; for example, {"total":"12"} yields
                    // one entry with key total and value "12".
                    Map<String,String> map =  gson.fromJson(ret,type);
                    if(map!=null){
                        return map;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return null;
    }
}
