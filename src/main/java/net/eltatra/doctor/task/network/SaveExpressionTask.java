/*
 * Saves an Expression on the server. Its ExpressionWrapper is serialized with Gson and posted as
 * the data form field to Constance.COMMONPHRASE_SAVE. The reply is parsed back into an
 * ExpressionWrapper, and the Expression it holds is returned. With no argument, or on any failure,
 * the result is null.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.Expression;
import net.eltatra.doctor.entity.ExpressionWrapper;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class SaveExpressionTask extends BaseTask<Expression, Void, Expression> {

    @Override
    protected Expression _doInBackground(Expression... params) {
        Expression resultExpress = null;
        if(params != null && params.length > 0){
            try{
                Expression expression = params[0];
                Gson gson = new Gson();
                String json = gson.toJson(expression.getExpressionWrapper());
                LogUtil.i(this.getClass().getName(), "json:" + json);
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("data", json);
                String retString = HttpUtils.doPost(Constance.COMMONPHRASE_SAVE, parameters , "UTF-8");
                // An empty reply parses to null, so the next call throws and the catch leaves the
                // result null.
                ExpressionWrapper expressionWrapper = gson.fromJson(retString, ExpressionWrapper.class);
                resultExpress = expressionWrapper.getExpression();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }


        return resultExpress;
    }

}
