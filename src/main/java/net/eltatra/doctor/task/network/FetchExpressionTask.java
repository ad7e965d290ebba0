/*
 * Fetches the common phrase list for a doctor number and returns it as Expression objects. The
 * reply is parsed as a JSON array of ExpressionWrapper, and each element is unwrapped. The task
 * returns null when no number is given or the request or parse fails.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.Expression;
import net.eltatra.doctor.entity.ExpressionWrapper;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class FetchExpressionTask extends BaseTask<String,Void,List<Expression>> {
    @Override
    protected List<Expression> _doInBackground(String... params) {
        // Called without any parameter, the task sends nothing and returns null.
        if(params!=null && params.length>0){
            try{
                String dpnumber = params[0];
                Gson gson = new Gson();
                Map<String,String> parameters = new HashMap<String,String>();
                parameters.put("dpnumber",dpnumber);
                String retString = HttpUtils.doPost(Constance.COMMONPHRASE_LIST, parameters, "UTF-8");
                LogUtil.i("====>",retString);
                // The reply must be a JSON array; an empty reply parses to null, which makes the
                // loop below throw, and the outer catch then returns null.
                Type type = new TypeToken<ArrayList<ExpressionWrapper>>(){}.getType();
                List<ExpressionWrapper> expressions = gson.fromJson(retString,type);
                List<Expression> list = new ArrayList<>();
                for(ExpressionWrapper wrapper:expressions){
                    // Each item has its own try, so one wrapper whose getExpression throws is
                    // skipped while the rest are kept; for example, three wrappers with a failing
                    // second one give a two-item list.
                    try{
                        list.add(wrapper.getExpression());
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                return list;
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return null;
    }
}
