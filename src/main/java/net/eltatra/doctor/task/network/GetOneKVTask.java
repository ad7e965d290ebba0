/*
 * Reads a single value stored under a key for one doctor. A OneKVBean carries the dpnumber and the
 * key, and both must be non-null and non-empty. They are posted as form fields, and the raw reply
 * is returned as the value without JSON parsing. An empty reply is folded into null, as are
 * missing inputs and exceptions, so callers cannot tell an empty stored value from a failure.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.CommonsLog;

public class GetOneKVTask extends BaseTask<GetOneKVTask.OneKVBean, Void, String> {
    private CommonsLog log = CommonsLog.getLog(getClass());

    @Override
    protected String _doInBackground(OneKVBean... params) {
        try {
            OneKVBean oneKVBean = params[0];
            if (oneKVBean != null && oneKVBean.getKey() != null && !oneKVBean.getKey().equals("") && oneKVBean.getDpnumber() != null && !oneKVBean.getDpnumber().equals("")) {
                Map<String, String> parames = new HashMap<String, String>();
                parames.put("dpnumber", oneKVBean.getDpnumber());
                parames.put("key", oneKVBean.getKey());
                String s = HttpUtils.doPost(Constance.GET_KV_ONE, parames, "UTF-8");
                // The reply is logged through CommonsLog before the empty check, so empty replies
                // are logged too.
                log.debug(s);
                if (s != null && !s.equals("")) {
                    return s;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static class OneKVBean {

        private String dpnumber;
        private String key;

        public OneKVBean(String dpnumber, String key) {
            this.dpnumber = dpnumber;
            this.key = key;
        }

        public String getDpnumber() {
            return dpnumber;
        }

        public void setDpnumber(String dpnumber) {
            this.dpnumber = dpnumber;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }
}
