/*
 * Posts a doctor number as the "dpnumber" field to the income endpoint and parses the JSON reply
 * into a DoctorIncomeTranerBean. Any exception is printed and the task returns null; this includes
 * a missing params[0], a failed post or malformed JSON.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.DoctorIncomeTranerBean;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class DoctorIncomeListTask extends BaseTask<String,Void,DoctorIncomeTranerBean> {


    @Override
    protected DoctorIncomeTranerBean _doInBackground(String... params) {
        DoctorIncomeTranerBean income = null;
        try{
            String dpNumber = params[0];
        	Gson gson = new Gson();
            Map<String,String> parameters = new HashMap<String,String>();
            parameters.put("dpnumber",dpNumber);
            
            String retString = HttpUtils.doPost(Constance.DOCTOR_INCOME, parameters, "UTF-8");
            LogUtil.i("professor list====>",retString);
            // The anonymous TypeToken subclass hands Gson the target type, and an empty reply
            // string parses to null rather than throwing.
            Type type = new TypeToken<DoctorIncomeTranerBean>() {
            }.getType();
            income = gson.fromJson(retString, type);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return income;
    }
}
