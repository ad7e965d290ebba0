/*
 * Loads one page of a doctor's exchange list. The caller packs the dpnumber and page into a
 * GetExchangeListArgs, the task posts them as form fields, and Gson maps the reply onto
 * ExchangeListBeans. Null means the args or number were missing, the reply was null or empty,
 * parsing gave nothing, or an exception was thrown.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.ExchangeListBeans;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class GetExchangeListTask extends BaseTask<GetExchangeListTask.GetExchangeListArgs, Void, ExchangeListBeans> {
    @Override
    protected ExchangeListBeans _doInBackground(GetExchangeListArgs... params) {


        GetExchangeListArgs getExchangeListArgs = params[0];

        Gson gson = new Gson();

        // Null args, a null dpnumber or an empty one all skip the network call.
        if (getExchangeListArgs != null && getExchangeListArgs.getDpnumber() != null && !getExchangeListArgs.getDpnumber().equals("")) {
            try {
                Map<String, String> parames = new HashMap<String, String>();
                parames.put("dpnumber", getExchangeListArgs.getDpnumber());
                // The page field is optional: page 3 posts page=3, while 0 or any negative value
                // leaves the field out of the request entirely.
                if (getExchangeListArgs.getPage() > 0) {
                    parames.put("page", Integer.toString(getExchangeListArgs.getPage()));
                }
                String result = HttpUtils.doPost(Constance.GET_EXCHANGE_LIST_BY_DPNUMBER, parames, "UTF-8");
                if (result != null) {
                    LogUtil.i("get exchange list by dpnumber result ===============>", result);
                    if (!result.equals("")) {
                        Type type = new TypeToken<ExchangeListBeans>() {
                        }.getType();

                        // fromJson gives null for a body that is only whitespace, and the check
                        // below keeps such a result out of the success path.
                        ExchangeListBeans jsonDatas = gson.fromJson(result, type);
                        if (jsonDatas != null) {
                            return jsonDatas;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Plain mutable holder for the two request inputs read by _doInBackground.
     */
    public static class GetExchangeListArgs {
        public GetExchangeListArgs(String dpnumber, int page) {
            this.dpnumber = dpnumber;
            this.page = page;
        }

        private String dpnumber;
        private int page;

        public String getDpnumber() {
            return dpnumber;
        }

        public int getPage() {
            return page;
        }

        public void setDpnumber(String dpnumber) {
            this.dpnumber = dpnumber;
        }

        public void setPage(int page) {
            this.page = page;
        }
    }
}
