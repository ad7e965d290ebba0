/*
 * Posts the current user's number and a target number to the SMS gateway callback. The task is
 * true when any reply comes back, and false when there are no arguments, no reply or an exception.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 把当前用户的dpnumber和目标dpnumber提交给短信网关
 */
public class SendToDoctorTask extends TaskCallbacks<String, Void, Boolean> {

    @Override
    protected Boolean _doInBackground(String... params) {
            try {
                if(params!=null && params.length>0){
                    Map<String,String> paramsMap = new HashMap<String,String>();
                    // The sender comes from PrefsHelper's stored current user, not from the
                    // arguments.
                    paramsMap.put("fromdp", PrefsHelper.getInstance().getCurrentUser());
                    paramsMap.put("targetdp",params[0]);
                    return HttpUtil.doPost("http://203.0.113.2:8981/smsgateway/smscallback/sendtodp", paramsMap) != null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return false;
    }
}
