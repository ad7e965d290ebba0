package net.eltatra.doctor.task;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.LoginInfo2;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.JsonUtils;

public class LoginTask extends TaskCallbacks<String, Void, LoginInfo2> {

    @Override
    protected LoginInfo2 _doInBackground(String... params) {
        Map<String, String> args = new HashMap<String, String>();
        args.put("phone", params[0]);
        args.put("password", params[1]);

        String result = HttpUtil.doPost("http://203.0.113.1:18680/DoctorAPI/api/registerlogin/login", args);

        // A reply that is not the login's JSON (such as a network's sign-in page) counts as no reply.
        try {
            return JsonUtils.json2bean(result, LoginInfo2.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
