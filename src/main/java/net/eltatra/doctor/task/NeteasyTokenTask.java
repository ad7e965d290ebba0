/*
 * Fetches a token for the number in params[0] and strips the first and last characters of the
 * reply.
 */
package net.eltatra.doctor.task;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;

public class NeteasyTokenTask extends TaskCallbacks<String, Void, String> {
    @Override
    protected String _doInBackground(String... params) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("dpnumber", params[0]);
        String url = "http://203.0.113.10:18680/DoctorAPI/api/neteasy/getToken";
        String token = HttpUtil.doPost(url, map);
        if(token!=null && !"".equals(token)){
            // A reply of five characters, such as a three-letter token wrapped in quotes, yields
            // the three inner letters; null or empty replies are returned unchanged.
            return token.substring(1, token.length()-1);
        } else {
            return token;
        }
    }
}
