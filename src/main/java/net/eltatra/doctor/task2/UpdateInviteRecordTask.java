/*
 * Posts a user number as "dpnumber" to update its invite record, then logs the raw reply text and
 * returns it. A null reply or any exception gives null. The number is sent without checking
 * whether it is empty.
 */
package net.eltatra.doctor.task2;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

public class UpdateInviteRecordTask extends TaskCallbacks<String, Void, String> {

    @Override
    protected String _doInBackground(String... params) {
        // Read before the try, so calling with no arguments throws instead of returning null.
        String dpnumber = params[0];
        try{
            Map<String,String> paramMap=new HashMap<>();
            paramMap.put("dpnumber",dpnumber);
            String result=HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/invitecode/updateInviteRecord",paramMap);
            if(result!=null){
                LogUtils.i("update invite record result===============>",result);
                return result;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
