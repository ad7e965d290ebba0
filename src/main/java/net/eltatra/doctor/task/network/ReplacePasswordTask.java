/*
 * Resets a password with a GET request. The four fields of a ReplacePasswordBean are URL-encoded
 * as UTF-8 into the query string of Constance.REPLACE_PASSWORD. The reply is logged and returned
 * as a raw string. Missing or empty fields, or any exception, give null, so a caller cannot tell a
 * rejected input from a network failure.
 */
package net.eltatra.doctor.task.network;

import java.net.URLEncoder;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class ReplacePasswordTask extends BaseTask<ReplacePasswordTask.ReplacePasswordBean, Void, String> {

	@Override
	protected String _doInBackground(
			ReplacePasswordBean... params) {
		try {
			ReplacePasswordBean bean = params[0];
			// All four values must be non-null and non-empty; otherwise no request is sent.
			if(null == bean || null == bean.getPassword() || bean.getPassword().equals("")
					 || null == bean.getRePassword() 
					 || bean.getRePassword().equals("") || null == bean.getNumber() 
					 || bean.getNumber().equals("") || null == bean.getVcode() 
					 || bean.getVcode().equals("")){
				return null;
			}
			String path = Constance.REPLACE_PASSWORD;
			// Encoding each value keeps a character such as & or = in a password from splitting
			// into extra query fields; for example, a&b is sent as a%26b.
			String url = path+"?password="+URLEncoder.encode(bean.getPassword(), "UTF-8")+"&repassword="+URLEncoder.encode(bean.getRePassword(), "UTF-8")+"&number="+URLEncoder.encode(bean.getNumber(), "UTF-8")+"&vcode="+URLEncoder.encode(bean.getVcode(), "UTF-8");
			
			// the full url carries the password, so only the path is logged
			LogUtil.i("replace password url =====================>", path);
			
			String s = HttpUtils.doGet(url);
			
			if(null != s){
				LogUtil.i("replace password result ==================>", s);
			}
			
			return s;
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return null;
	}
	
	/**
	 * Holds the password, its repeat, the number and the vcode for the task; the constructor sets
	 * all four.
	 */
	public static class ReplacePasswordBean{
		private String password;
		private String rePassword;
		private String number;
		private String vcode;
		
		public String getPassword() {
			return password;
		}
		/**
		 * 构造方法
		 * @param password
		 * @param rePassword
		 * @param number
		 * @param vcode
		 */
		public ReplacePasswordBean(String password, String rePassword, String number, String vcode){
			this.password = password;
			this.rePassword = rePassword;
			this.number = number;
			this.vcode = vcode;
		}
		public void setPassword(String password) {
			this.password = password;
		}
		public String getRePassword() {
			return rePassword;
		}
		public void setRePassword(String rePassword) {
			this.rePassword = rePassword;
		}
		public String getNumber() {
			return number;
		}
		public void setNumber(String number) {
			this.number = number;
		}
		public String getVcode() {
			return vcode;
		}
		public void setVcode(String vcode) {
			this.vcode = vcode;
		}
		
	}

}
