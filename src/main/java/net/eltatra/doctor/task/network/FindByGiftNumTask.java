/*
 * Looks up a record by gift number: the number is posted as "giftno" to FIND_BY_GIFT_NUM and the
 * JSON reply is parsed into a FindByGiftNumBean. The task returns null for a null or empty number,
 * a null reply, a reply that Gson maps to null, or any exception.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.FindByGiftNumBean;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class FindByGiftNumTask extends BaseTask<String, Void, FindByGiftNumBean> {
    @Override
    protected FindByGiftNumBean _doInBackground(String... params) {

        String giftNum = params[0];
        // The empty-string check runs before the try, so a blank number never reaches the network.
        // Reading params[0] also happens outside the try.
        if (giftNum != null && !giftNum.equals("")) {
            try {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("giftno", giftNum);
                String ret = HttpUtils.doPost(Constance.FIND_BY_GIFT_NUM, parameters, "utf-8");
                if (ret != null) {
                    LogUtil.i("find by gift number result========================>", ret);
                    Gson gson = new Gson();
                    Type type = new TypeToken<FindByGiftNumBean>() {
                    }.getType();
                    FindByGiftNumBean bean = gson.fromJson(ret, type);
                    // Gson returns null for an empty reply body, and that case falls through to
                    // the final null.
                    if (bean != null) {
                        return bean;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
