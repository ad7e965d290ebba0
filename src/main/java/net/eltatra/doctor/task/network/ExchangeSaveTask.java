/*
 * Serializes an ExchangePatient to JSON with Gson and posts it as the single "data" form field to
 * the exchange save endpoint, returning the raw reply text.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.ExchangePatient;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class ExchangeSaveTask extends BaseTask<ExchangePatient,Void,String> {
    @Override
    protected String _doInBackground(ExchangePatient... params) {

        // Starting from an empty string lets callers tell outcomes apart: a post that throws
        // leaves "", while a null patient gives null.
        String returnString = "";

        ExchangePatient exchangePatient = params[0];

        if(exchangePatient!=null){
            try {
                Gson gson = new Gson();
                String json = gson.toJson(exchangePatient);
                LogUtil.i(getClass().getName(),"json:"+json);
                Map<String,String> parameters = new HashMap<String,String>();
                parameters.put("data",json);
                returnString = HttpUtils.doPost(Constance.EXCHANGE_SAVE,parameters,"UTF-8");
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            returnString = null;
        }

        return returnString;
    }
}
