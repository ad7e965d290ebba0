/*
 * Saves a manual find-doctor request. A FindDoctorRequest holds a dpnumber, doctor, hosptial,
 * remark, optional guid and a 0-or-1 needRecommand flag. The request is checked, turned into a
 * form map and posted to a fixed endpoint. The raw reply is returned, or null when the request is
 * null, any check fails, the reply is null or a call throws.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SaveFindDoctorTask extends TaskCallbacks<SaveFindDoctorTask.FindDoctorRequest, Void, String> {

	/**
	 * Mutable holder filled by the constructor. guid is the only string field the task treats as
	 * optional.
	 */
	public static class FindDoctorRequest {
		
		private String dpnumber;
		private String doctor;
		private String hosptial;
		private String remark;
		private String guid;
		/**
		 * This must be 0 or 1 for the request to be sent, and it is posted as its decimal text.
		 */
		private int needRecommand;
		
		public FindDoctorRequest(String dpnumber, String doctor, String hosptial, String remark, String guid, int needRecommand) {
			this.dpnumber = dpnumber;
			this.doctor = doctor;
			this.hosptial = hosptial;
			this.remark = remark;
			this.guid = guid;
			this.needRecommand = needRecommand;
		}
		/**
		 * @return the doctor
		 */
		public String getDoctor() {
			return doctor;
		}
		/**
		 * @return the dpnumber
		 */
		public String getDpnumber() {
			return dpnumber;
		}
		/**
		 * @return the guid
		 */
		public String getGuid() {
			return guid;
		}
		/**
		 * @return the hosptial
		 */
		public String getHosptial() {
			return hosptial;
		}
		/**
		 * @return the needRecommand
		 */
		public int getNeedRecommand() {
			return needRecommand;
		}
		/**
		 * @return the remark
		 */
		public String getRemark() {
			return remark;
		}
		/**
		 * @param doctor the doctor to set
		 */
		public void setDoctor(String doctor) {
			this.doctor = doctor;
		}
		/**
		 * @param dpnumber the dpnumber to set
		 */
		public void setDpnumber(String dpnumber) {
			this.dpnumber = dpnumber;
		}
		/**
		 * @param guid the guid to set
		 */
		public void setGuid(String guid) {
			this.guid = guid;
		}
		/**
		 * @param hosptial the hosptial to set
		 */
		public void setHosptial(String hosptial) {
			this.hosptial = hosptial;
		}
		/**
		 * @param needRecommand the needRecommand to set
		 */
		public void setNeedRecommand(int needRecommand) {
			this.needRecommand = needRecommand;
		}
		/**
		 * @param remark the remark to set
		 */
		public void setRemark(String remark) {
			this.remark = remark;
		}
		
		
	}
	
	@Override
	protected String _doInBackground(FindDoctorRequest... params) {
		// This is read before the try, so an empty params array throws to the caller, while a null
		// element returns null.
		FindDoctorRequest findDoctorRequest = params[0];
		if (findDoctorRequest != null) {
			try {
				// dpnumber, doctor, hosptial and remark must all pass the isNotBlank check, and
				// the flag must be 0 or 1. If any one check fails, nothing is sent; for example, a
				// flag of 2 returns null.
				if (StringUtils.isNotBlank(findDoctorRequest.getDpnumber()) && StringUtils.isNotBlank(findDoctorRequest.getDoctor())
						&& StringUtils.isNotBlank(findDoctorRequest.getHosptial()) && StringUtils.isNotBlank(findDoctorRequest.getRemark())
						&& findDoctorRequest.getNeedRecommand() >= 0 && findDoctorRequest.getNeedRecommand() <= 1) {
					Map<String, String> paramsQuery = new HashMap<>();
					paramsQuery.put("dpnumber", findDoctorRequest.getDpnumber());
					paramsQuery.put("doctor", findDoctorRequest.getDoctor());
					// The form key is spelled hosptial, the same as the field, and the server
					// receives it under that name.
					paramsQuery.put("hosptial",findDoctorRequest.getHosptial());
					paramsQuery.put("remark", findDoctorRequest.getRemark());
					// Integer.toString turns the checked flag into "0" or "1".
					paramsQuery.put("needRecommand", Integer.toString(findDoctorRequest.getNeedRecommand()));
					
					// guid is added only when it passes the isNotBlank check; otherwise its key is
					// left out of the map.
					if (StringUtils.isNotBlank(findDoctorRequest.getGuid())) {
						paramsQuery.put("guid", findDoctorRequest.getGuid());
					}
					
					String url = "http://203.0.113.10:18680/DoctorAPI/api/findDoctor/saveFindDoctor";
					String ret = HttpUtil.doPost(url, paramsQuery);
					// Any reply that is not null, even an empty one, is logged and returned.
					if (ret != null) {
						LogUtils.i("find doctor by manual result============================>", ret);
						return ret;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
