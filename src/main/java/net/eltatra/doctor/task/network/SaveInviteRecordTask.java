/*
 * Records the use of an invite code by posting the phone, inviteCode and appVer form fields to
 * Constance.SAVE_INVITE_RECORD. The reply is logged and returned as a raw string. A null argument,
 * a null or empty phone or invite code, a null reply, or any exception gives null.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class SaveInviteRecordTask extends BaseTask<SaveInviteRecordTask.SaveInviteRecordArg, Void, String> {

	@Override
	protected String _doInBackground(SaveInviteRecordArg... params) {
		
		SaveInviteRecordArg arg = params[0];
		
		if(null == arg){
			return null;
		}
		try {
			// Only the phone and invite code are checked; the version name is posted as given.
			if(null == arg.getPhone() || arg.getPhone().equals("") 
					|| null == arg.getInviteCode() || arg.getInviteCode().equals("")){
				return null;
			}
			
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("phone", arg.getPhone());
			parameters.put("inviteCode", arg.getInviteCode());
			parameters.put("appVer", arg.getVersionName());
			String s = HttpUtils.doPost(Constance.SAVE_INVITE_RECORD, parameters , "utf-8");
			
			if(null != s){
				LogUtil.i("save invite record result=====================>", s);
				return s;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		return null;
	}
	
	/**
	 * The constructor takes inviteCode first and phone second, the reverse of the field order.
	 * Swapping the first two arguments would post the phone as the invite code.
	 */
	public static class SaveInviteRecordArg{
		private String phone;
		private String inviteCode;
		private String versionName;
		public String getPhone() {
			return phone;
		}
		public SaveInviteRecordArg(String inviteCode, String phone, String versionName){
			this.phone = phone;
			this.inviteCode = inviteCode;
			this.versionName = versionName;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		public String getInviteCode() {
			return inviteCode;
		}
		public void setInviteCode(String inviteCode) {
			this.inviteCode = inviteCode;
		}
		public String getVersionName() {
			return versionName;
		}
		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}
		
	}

}
