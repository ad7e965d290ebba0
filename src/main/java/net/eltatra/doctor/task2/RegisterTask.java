/*
 * Registers a new account. Phone, password, user type and an optional invite code are fixed at
 * construction. The background step posts them as a form and parses the JSON reply into a
 * RegisterResult with Gson. No request is made unless StringUtils reports both phone and password
 * as not blank. That case, a null reply, and any exception all give null.
 */
package net.eltatra.doctor.task2;

import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.RegisterResult;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.StringUtils;

public class RegisterTask extends TaskCallbacks<Void, Void, RegisterResult> {
    private AppLogger logger = AppLogger.getLog(getClass());
    private String phone;
    private String password;
    private String inviteCode;
    private int userType;

    /**
     * The task takes no run arguments and every input comes from here, so each instance carries
     * one fixed set of registration values.
     */
    public RegisterTask(int userType, String phone, String password, String inviteCode) {
        this.userType = userType;
        this.phone = phone;
        this.password = password;
        this.inviteCode = inviteCode;
    }

    @Override
    protected RegisterResult _doInBackground(Void... params) {
        Log.i("a", "QQQQQ");
        try {
            // Both required fields are checked before the form is built, so a blank password means
            // no network call.
            if (StringUtils.isNotBlank(password) && StringUtils.isNotBlank(phone)) {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("password", password);
                paramsMap.put("phone", phone);
                // The invite code is sent under the key "invitecode" only when it is not blank.
                if (StringUtils.isNotBlank(inviteCode)) {
                    paramsMap.put("invitecode", inviteCode);
                }
                // userType is sent as decimal text; for example, 2 becomes "2".
                paramsMap.put("userType", String.valueOf(userType));
                String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/registerlogin/register", paramsMap);
                if (result != null) {
                    RegisterResult registerResult = new RegisterResult();

                    Gson gson = new Gson();
                    // Gson fills RegisterResult fields by name. A malformed reply throws and ends
                    // in null.
                    return gson.fromJson(result, RegisterResult.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
