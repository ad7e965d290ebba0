/*
 * Fetches full case records for a list of guids from the server and decodes the JSON array into
 * IllCaseInfo objects with Gson.
 */
package net.eltatra.doctor.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.util2.HttpUtil;

public class IllCaseListTask extends TaskCallbacks<String, Void, ArrayList<IllCaseInfo>> {

    @Override
    protected ArrayList<IllCaseInfo> _doInBackground(String... params) {

        ArrayList<IllCaseInfo> icis = null;
        Gson gson = new Gson();
        // params[0] must be non-empty; for example, "g1,g2," is sent as "g1,g2".
        Map<String, String> map = new HashMap<String, String>();

        // the last character of the guid list is dropped before sending
        map.put("guids", params[0].substring(0, params[0].length() - 1));
        String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/illcase/listWithGuids", map);

        if (result != null) {
            // A null, blank, "[]" or "{}" reply returns null rather than an empty list, so callers
            // must check for null.
            if (result == null || "".equals(result.trim()) || "[]".equals(result) || "{}".equals(result)) {
                return icis;
            }
            // The TypeToken keeps the element type, so Gson builds IllCaseInfo objects rather than
            // generic maps.
            Type typeOfT = new TypeToken<ArrayList<IllCaseInfo>>() {}.getType();
            icis = gson.fromJson(result, typeOfT);

        }
        return icis;
    }
}
