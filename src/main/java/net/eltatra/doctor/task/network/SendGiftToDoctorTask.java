/*
 * Sends a gift order for a doctor. The fields of a SendGiftToDoctorArg are posted as form data to
 * Constance.SEND_GIFT_TO_DOCTOR, and Gson parses the JSON reply into a flat string map that is
 * returned. A null argument, a missing required field, a null reply, or any exception gives null.
 * That includes a parse failure when the reply is not a flat JSON object.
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

public class SendGiftToDoctorTask extends BaseTask<SendGiftToDoctorTask.SendGiftToDoctorArg, Void, Map<String, String>> {

	@Override
	protected Map<String, String> _doInBackground(
			SendGiftToDoctorArg... params) {
		
		SendGiftToDoctorArg arg = params[0];
		
		if(null == arg){
			return null;
		}
		
		try {
			// dpnumber, userdpnumber, amount and desc must be non-empty. ordertype is not checked
			// and is posted as given.
			if(null == arg.getDpnumber() || arg.getDpnumber().equals("") 
					|| null == arg.getUserdpnumber() || arg.getUserdpnumber().equals("") 
					|| null == arg.getAmount() || arg.getAmount().equals("") 
					|| null == arg.getDesc() || arg.getDesc().equals("")){
				return null;
			}
			
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("dpnumber", arg.getDpnumber());
			parameters.put("userdpnumber", arg.getUserdpnumber());
			// The amount is sent as text, unchanged; the client does no number parsing or range
			// check on it.
			parameters.put("amount", arg.getAmount());
			parameters.put("ordertype", arg.getOrdertype());
			parameters.put("desc", arg.getDesc());
			
			String ret = HttpUtils.doPost(Constance.SEND_GIFT_TO_DOCTOR, parameters , "utf-8");
			
			if(null != ret){
				LogUtil.i("send gift to doctor result============================>", ret);
				Gson gson = new Gson();
				// The TypeToken keeps the Map<String, String> type, so Gson maps each reply field
				// to a string value. For example, a reply of {"code":"0","msg":"ok"} becomes a map
				// with two entries.
				Type type = new TypeToken<Map<String, String>>(){}.getType();
				Map<String,String> map = gson.fromJson(ret, type);
				
				return map;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return null;
	}
	
	/**
	 * Argument holder. The constructor takes ordertype last, after desc.
	 */
	public static class SendGiftToDoctorArg{
		
		private String dpnumber;
		private String userdpnumber;
		private String amount;
		private String desc;
		private String ordertype;
		/**
		 * 构造方法
		 * @param dpnumber
		 * @param userdpnumber
		 * @param amount
		 * @param desc
		 * @param ordertype
		 */
		public SendGiftToDoctorArg(String dpnumber, String userdpnumber, String amount, String desc, String ordertype){
			this.dpnumber = dpnumber;
			this.userdpnumber = userdpnumber;
			this.amount = amount;
			this.desc = desc;
			this.ordertype = ordertype;
		}
		
		public String getDpnumber() {
			return dpnumber;
		}
		public void setDpnumber(String dpnumber) {
			this.dpnumber = dpnumber;
		}
		public String getUserdpnumber() {
			return userdpnumber;
		}
		public void setUserdpnumber(String userdpnumber) {
			this.userdpnumber = userdpnumber;
		}
		public String getAmount() {
			return amount;
		}
		public void setAmount(String amount) {
			this.amount = amount;
		}
		public String getDesc() {
			return desc;
		}
		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getOrdertype() {
			return ordertype;
		}

		public void setOrdertype(String ordertype) {
			this.ordertype = ordertype;
		}
	}

}
