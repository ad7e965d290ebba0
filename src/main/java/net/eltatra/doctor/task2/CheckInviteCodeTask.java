/*
 * Checks an invite code with the server. A non-null, non-empty code is posted as "inviteCode", the
 * reply is logged and read as a string map, and its "res" value is returned. A null or empty code,
 * a null reply, a missing "res" key, or any exception gives null.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

public class CheckInviteCodeTask extends TaskCallbacks<String, Void, String> {

    @Override
    protected String _doInBackground(String... params) {
        String inviteCodeStr = params[0];
        // An empty code skips the request entirely, so no log line appears for it.
        if (inviteCodeStr != null && !inviteCodeStr.equals("")) {
            try {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("inviteCode", inviteCodeStr);
                String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/invitecode/checkInviteCode", paramsMap);
                if (result != null) {
                    LogUtils.i("========================> check invite code result", result);

                    Gson gson = new Gson();
                    Map<String, String> resMap = gson.fromJson(result, new TypeToken<Map<String, String>>(){}.getType());
                    // Only the presence of the key is checked, so a null or empty "res" value is
                    // passed through unchanged.
                    if (resMap != null && resMap.containsKey("res")) {
                        return resMap.get("res");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
