/*
 * Requests the invite code for the current user by posting their account number to INVITE_CODE. It
 * then reads the "invitecode" field from the JSON reply. A null or empty reply leaves the result
 * unchanged. A reply without that field, or an invalid one, throws and gives null.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.LogUtil;

import org.json.JSONObject;

public class InvitecodeTask extends BaseTask<Void, Void, String> {
    /**
     * Kept on the instance, so on a fresh task a null or empty reply yields null.
     */
    private String result;
    @Override
    protected String _doInBackground(Void... params) {
        String inviteCode = null;
        try{
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("dpnumber", AppUtils.getInstance().getCurrentUser());
            String retString = HttpUtils.doPost(Constance.INVITE_CODE, parameters, "UTF-8");
            LogUtil.i("retString",retString);
            if(retString!=null){
            	LogUtil.i("SharePeople",retString);
            	// An empty body is skipped because new JSONObject("") would throw.
            	if(!retString.equals("")){
            		JSONObject jsonObject = new JSONObject(retString);
            		// getString throws JSONException when the key is absent, which the catch turns
            		// into null.
            		result = jsonObject.getString("invitecode") ;
            	}
            }
            inviteCode = result;
        }catch(Exception ex){
            ex.printStackTrace();
            inviteCode = null;
        }
        return inviteCode;
    }



}
