/*
 * Requests a templated message send. The arg's templateType, dpnumber and mode are posted as form
 * fields to Constance.SEND_MESSAGE_TEMPLATE_LIST, along with a parameters field that holds a JSON
 * object of usertype, preview and phone. Gson parses the reply into a flat string map. A null
 * argument, a missing required field, a null or empty reply, or any exception gives null.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class SendMessageTemplateTypeTask extends BaseTask<SendMessageTemplateTypeTask.SendMessageTemplateTypeArg, Void, Map<String, String>> {

	@Override
	protected Map<String, String> _doInBackground(
			SendMessageTemplateTypeArg... params) {
		
		SendMessageTemplateTypeArg arg = params[0];
		Gson gson = new Gson();
		if(null == arg){
			return null;
		}
		
		try {
			// usertype and preview are required too, so an arg built with the three-value
			// constructor always stops here with null.
			if(null == arg.getTemplateType() || arg.getTemplateType().equals("") 
					|| null == arg.getDpnumber() || arg.getDpnumber().equals("") 
					|| null == arg.getMode() || arg.getMode().equals("") 
					|| null == arg.getUsertype() || arg.getUsertype().equals("") 
					|| null == arg.getPreview() || arg.getPreview().equals("")){
				return null;
			}
			
			Map<String, String> parameters = new HashMap<String, String>();
			// usertype, preview and phone go into a second map that becomes one JSON string. Phone
			// is not required and may be null.
			HashMap<String, String> jsonst = new HashMap<String, String>();
			jsonst.put("usertype", arg.getUsertype());
			jsonst.put("preview", arg.getPreview());
			jsonst.put("phone", arg.getPhone());
			
			// The nested JSON is posted as a single form value, so the server reads it separately
			// from the plain fields.
			String midPar = gson.toJson(jsonst);
			
			parameters.put("mode", arg.getMode());
			parameters.put("parameters", midPar);
			parameters.put("templateType", arg.getTemplateType());
			parameters.put("dpnumber", arg.getDpnumber());
			String ret = HttpUtils.doPost(Constance.SEND_MESSAGE_TEMPLATE_LIST, parameters , "UTF-8");
			
			if(null != ret){
				LogUtil.i("create order by pay type =========================>", ret);
			}else{
				return null;
			}
			
			// An empty body is rejected before parsing, because Gson would give null for it.
			if(ret.equals("")){
				return null;
			}
			
			HashMap<String, String> map = new HashMap<String, String>();
			Type type = new TypeToken<Map<String, String>>(){}.getType();
			map = gson.fromJson(ret, type);
			
			// A null parse falls through to the final null return.
			if(map != null){
				return map;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return null;
	}
	
	/**
	 * Argument holder with two constructors. The seven-value one fills every field. The
	 * three-value one leaves usertype, preview, phone and parameters null.
	 */
	public static class SendMessageTemplateTypeArg{
		
		private String templateType;
		private String dpnumber;
		private String mode;
		private String parameters;
		private String usertype;
		private String preview;
		private String phone;
		
		public SendMessageTemplateTypeArg(String templateType, String dpnumber, String mode, String parameters,
				String usertype, String preview, String phone){
			this.templateType = templateType;
			this.dpnumber = dpnumber;
			this.mode = mode;
			this.parameters = parameters;
			this.usertype = usertype;
			this.preview = preview;
			this.phone = phone;
		}
		
		public SendMessageTemplateTypeArg(String templateType, String dpnumber, String mode){
			this.templateType = templateType;
			this.dpnumber = dpnumber;
			this.mode = mode;
		}
		
		
		public String getTemplateType() {
			return templateType;
		}
		public void setTemplateType(String templateType) {
			this.templateType = templateType;
		}
		public String getDpnumber() {
			return dpnumber;
		}
		public void setDpnumber(String dpnumber) {
			this.dpnumber = dpnumber;
		}
		public String getMode() {
			return mode;
		}
		public void setMode(String mode) {
			this.mode = mode;
		}
		public String getParameters() {
			return parameters;
		}
		public void setParameters(String parameters) {
			this.parameters = parameters;
		}
		public String getUsertype() {
			return usertype;
		}
		public void setUsertype(String usertype) {
			this.usertype = usertype;
		}
		public String getPreview() {
			return preview;
		}
		public void setPreview(String preview) {
			this.preview = preview;
		}
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		
		
	}

}
