/*
 * Records that a phone number signed up with an invite code. The phone and code must be present;
 * they are posted with the app version name, and the reply is logged and returned as raw text.
 * Null means invalid input, no reply or an exception.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存邀请记录
 */
public class SaveInviteRecordTask extends TaskCallbacks<SaveInviteRecordTask.InviteRecordParams, Void, String> {
    @Override
    protected String _doInBackground(InviteRecordParams... params) {

        // params[0] is read before the try, so a call with no arguments throws out of the method.
        InviteRecordParams inviteRecordParams = params[0];

        if (inviteRecordParams != null) {
            try {

                // Only the phone and invite code are checked; the version name is sent without any
                // check.
                if (inviteRecordParams.getPhone() != null && !inviteRecordParams.getPhone().equals("") && inviteRecordParams.getInviteCode() != null && !inviteRecordParams.getInviteCode().equals("")) {

                    Map<String,String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("phone", inviteRecordParams.getPhone());
                    paramsMap.put("inviteCode", inviteRecordParams.getInviteCode());
                    paramsMap.put("appVer",inviteRecordParams.getVersionName());

                    String resultString = HttpUtil.doPost("http://203.0.113.1:18680/DoctorAPI/api/invitecode/saveInviteRecordByPhone", paramsMap);
                    if (resultString != null) {
                        LogUtils.i("save invite record result=====================>", resultString);
                        return resultString;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static class InviteRecordParams {
        private String phone;
        private String inviteCode;
        private String versionName;

        /**
         * The argument order differs from the field order: invite code comes first, then phone,
         * then version name. Swapping the first two would store the code as the phone.
         */
        public InviteRecordParams(String inviteCode, String phone, String versionName) {
            this.phone = phone;
            this.inviteCode = inviteCode;
            this.versionName = versionName;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public String getPhone() {
            return phone;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }
    }
}
