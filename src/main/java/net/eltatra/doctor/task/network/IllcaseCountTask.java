/*
 * Posts the single account number it is given to the ILLCASE_COUNT address and returns the raw
 * response text unparsed, or null when anything in the request throws.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class IllcaseCountTask extends BaseTask<String, Void, String> {

    @Override
    protected String _doInBackground(String... params) {
        String result = null;
        try{
            // params[0] must exist; an empty array throws here, and the catch below turns that
            // into a null result.
            String dpnumber = params[0];
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("dpnumber", dpnumber);
            result = HttpUtils.doPost(Constance.ILLCASE_COUNT, parameters, "UTF-8");
            LogUtil.i("professor illcase count ====>", result);
        }catch(Exception ex){
            ex.printStackTrace();
            // Resets to null so a failed call never returns a partial value.
            result = null;
        }
        return result;
    }

}
