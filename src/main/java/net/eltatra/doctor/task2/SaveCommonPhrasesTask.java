/*
 * Saves a common phrase. The Expression's wrapper is serialized to JSON with Gson and posted as
 * the "data" field. The reply is parsed as an ExpressionBean, and its Expression is returned.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.Expression;
import net.eltatra.doctor.bean.ExpressionBean;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存常用语
 */
public class SaveCommonPhrasesTask extends TaskCallbacks<Expression,Void,Expression> {
    @Override
    protected Expression _doInBackground(Expression... params) {
        // Null or empty varargs skip straight to returning null.
        if(params!=null && params.length>0){
            try {
                Expression expression = params[0];
                Gson gson = new Gson();
                String json = gson.toJson(expression.getExpressionWrapper());
                LogUtils.i(getClass().getName(), "json:"+json);
                Map<String,String> paramsMap = new HashMap<String, String>();
                paramsMap.put("data",json);
                String result = HttpUtil.doPost("http://203.0.113.1:18680/DoctorAPI/api/commonphrase/save",paramsMap);
                // A null reply makes Gson return null, so the getExpression call throws; that is
                // caught and the task returns null.
                return gson.fromJson(result,ExpressionBean.class).getExpression();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }
}
