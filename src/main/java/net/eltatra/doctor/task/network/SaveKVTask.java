/*
 * Stores one key/value property for a user by posting the dpnumber, key and val form fields to the
 * user property save endpoint. The reply is read as a flag: a body containing "true" gives true,
 * and anything else gives false. Null or empty inputs and exceptions also give false, so false
 * does not separate a rejected save from a failed request.
 */
package net.eltatra.doctor.task.network;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.task.BaseTask;

public class SaveKVTask extends BaseTask<SaveKVTask.KVBean, Void, Boolean> {

	@Override
	protected Boolean _doInBackground(KVBean... params) {
		
		try {
			KVBean bean = params[0];
			
			if(null == bean || null == bean.getKey() || bean.getKey().equals("") || 
					null == bean.getValue() || bean.getValue().equals("") || 
					null == bean.getDpnumber() || bean.getDpnumber().equals("")){
				return false;
			}
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("dpnumber", bean.getDpnumber());
			parameters.put("key", bean.getKey());
			parameters.put("val", bean.getValue());
			String ret = HttpUtils.doPost("http://203.0.113.10:8680/DoctorAPI/api/user/property/save", parameters, "UTF-8");
			if(null != ret){
				// The "true" test runs first, so a body holding both words counts as success.
				if(ret.contains("true")){
					return true;
				}else if(ret.contains("false")){
					return false;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Argument holder. All three fields must be non-empty for the task to post anything.
	 */
	public static class KVBean{
		private String key;
		private String value;
		private String dpnumber;
		public String getDpnumber(){
			return this.dpnumber;
		}
		public void setDpnumber(String dpnumber){
			this.dpnumber = dpnumber;
		}
		/**
		 * 构造方法
		 * @param key
		 * @param value
		 * @param dpnumber
		 */
		public KVBean(String key, String value, String dpnumber){
			this.key = key;
			this.value = value;
			this.dpnumber = dpnumber;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		
	}

}
