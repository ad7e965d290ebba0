/*
 * Asks the server to send an SMS about a friend addition, using a GET that carries the mdpnumber
 * and fdpnumber of an SMSNoticeBean. The reply is logged and returned as a raw string. A null
 * bean, a null or empty number, or any exception gives null.
 */
package net.eltatra.doctor.task.network;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class SMSNoticeTask extends BaseTask<SMSNoticeTask.SMSNoticeBean, Void, String> {

	@Override
	protected String _doInBackground(SMSNoticeBean... params) {
		
		SMSNoticeBean bean = params[0];
		
		if(null == bean){
			return null;
		}
		try {
			if(null == bean.getFdpnumber() || bean.getFdpnumber().equals("") 
					|| null == bean.getMdpnumber() || bean.getMdpnumber().equals("")){
				return null;
			}
			// Both numbers are appended as they are, without URL encoding, so they must already be
			// plain query text such as digits.
			String url = "http://203.0.113.10:8680/DoctorAPI/api/SMSNotice/addFriendNotice?mdpnumber="+bean.getMdpnumber()+"&fdpnumber="+bean.getFdpnumber();
			
			LogUtil.i("add friend sms notice url =======================>", url);
			
			String s = HttpUtils.doGet(url);
			
			if(null != s){
				LogUtil.i("add friend sms notice result ===================>", s);
			}
			
			return s;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return null;
	}
	
	public static class SMSNoticeBean{
		private String mdpnumber;
		private String fdpnumber;
		public SMSNoticeBean(String mdpnumber, String fdpnumber){
			this.mdpnumber = mdpnumber;
			this.fdpnumber = fdpnumber;
		}
		
		public String getMdpnumber() {
			return mdpnumber;
		}
		public void setMdpnumber(String mdpnumber) {
			this.mdpnumber = mdpnumber;
		}
		public String getFdpnumber() {
			return fdpnumber;
		}
		public void setFdpnumber(String fdpnumber) {
			this.fdpnumber = fdpnumber;
		}
		
	}

}
