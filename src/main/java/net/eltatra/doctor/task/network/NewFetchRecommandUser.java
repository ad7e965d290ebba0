/*
 * Posts the current user's account number to FETCH_RECOMMAND_USER and parses the JSON reply with
 * Gson into a NewRecommandUserBean. Nothing is caught in this method, so a request or parse
 * exception leaves it without a result.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.NewRecommandUserBean;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.LogUtil;

public class NewFetchRecommandUser extends BaseTask<Void, Void, NewRecommandUserBean> {

    @Override
    protected NewRecommandUserBean _doInBackground(Void... params) {
        NewRecommandUserBean recommandUsers = null;
        Gson gson = new Gson();
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("dpnumber", AppUtils.getInstance().getCurrentUser());
        // Unlike the sibling tasks, there is no try block here; any exception propagates out of
        // _doInBackground.
        String retString = HttpUtils.doPost(Constance.FETCH_RECOMMAND_USER, parameters, "UTF-8");
        LogUtil.i("recommanduser====>", retString);
        Type type = new TypeToken<NewRecommandUserBean>() {
        }.getType();
        // An empty reply body makes Gson return null, which is returned as is.
        recommandUsers = gson.fromJson(retString, type);
        if (recommandUsers == null) {
            recommandUsers = null;
        }
        return recommandUsers;
    }

}
