/*
 * Posts the account number in params[0] to the INCOME address and parses the JSON reply with Gson
 * into an Income object. The result is null when the request or the parsing throws.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.Income;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class IncomeTask extends BaseTask<String, Void, Income> {

    @Override
    protected Income _doInBackground(String... params) {
        Income incomeEntity = null;
        try{
            String dpNumber = params[0];
            Gson gson = new Gson();
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("dpnumber", dpNumber);
            // The raw reply is logged before parsing, so a malformed body can be seen in the log
            // even when fromJson fails.
            String retString = HttpUtils.doPost(Constance.INCOME, parameters, "UTF-8");
            LogUtil.i("professor list====>", retString);
            Type type = new TypeToken<Income>(){}.getType();
            incomeEntity = gson.fromJson(retString, type);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return incomeEntity;
    }

}
