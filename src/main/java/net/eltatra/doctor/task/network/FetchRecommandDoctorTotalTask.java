/*
 * Posts the current user from AppUtils as the dpnumber field to the recommended-doctor total
 * endpoint. It returns the raw reply text, or null if the post yields null or throws.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.LogUtil;

public class FetchRecommandDoctorTotalTask extends BaseTask<Void,Void,String> {
    @Override
    protected String _doInBackground(Void... voids) {
        try{
            Map<String, String> parameters = new HashMap<String, String>();
            // The number is not passed in as a task parameter; it is read from AppUtils on each
            // run.
            parameters.put("dpnumber",AppUtils.getInstance().getCurrentUser());
            String s = HttpUtils.doPost(Constance.FATCH_RECOMMAND_DOCTOR_TOTAL, parameters, "UTF-8");
            if(s!=null){
                LogUtil.i("recommanddoctor=========>",s);
                return s;
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
}
