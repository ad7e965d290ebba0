/*
 * Pages through recommended doctors. A DoctorMatchQuery carries the page, category, dpnumber,
 * gender and type. _doInBackground turns it into a form map, fills in defaults for out-of-range
 * numbers, posts it to a fixed endpoint and parses the reply with Gson into a DoctorMatchResult.
 * It returns null for a null query, a blank dpnumber, a reply that fails the isNotBlank check, or
 * any exception.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.DoctorMatchResult;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RecommendDoctorListTask extends
		TaskCallbacks<RecommendDoctorListTask.DoctorMatchQuery, Void, DoctorMatchResult> {

	/**
	 * Mutable query holder. _doInBackground reads it through its getters, except for type, which
	 * it reads as a field.
	 */
	public static class DoctorMatchQuery {
		private int page;
		private String category;
		private String dpnumber;
		private int gender;
		private String type;

		public DoctorMatchQuery(int page, String category, String dpnumber, int gender, String type) {
			this.page = page;
			this.category = category;
			this.dpnumber = dpnumber;
			this.gender = gender;
			this.type = type;
		}

		/**
		 * @return the category
		 */
		public String getCategory() {
			return category;
		}

		/**
		 * @return the dpnumber
		 */
		public String getDpnumber() {
			return dpnumber;
		}

		/**
		 * @return the gender
		 */
		public int getGender() {
			return gender;
		}

		/**
		 * @return the page
		 */
		public int getPage() {
			return page;
		}

		/**
		 * @return the type
		 */
		public String getType() {
			return type;
		}

		/**
		 * @param category
		 *            the category to set
		 */
		public void setCategory(String category) {
			this.category = category;
		}

		/**
		 * @param dpnumber
		 *            the dpnumber to set
		 */
		public void setDpnumber(String dpnumber) {
			this.dpnumber = dpnumber;
		}

		/**
		 * @param gender
		 *            the gender to set
		 */
		public void setGender(int gender) {
			this.gender = gender;
		}

		/**
		 * @param page
		 *            the page to set
		 */
		public void setPage(int page) {
			this.page = page;
		}

		/**
		 * @param type
		 *            the type to set
		 */
		public void setType(String type) {
			this.type = type;
		}

	}

	@Override
	protected DoctorMatchResult _doInBackground(DoctorMatchQuery... params) {
		Gson gson = new Gson();
		
		// This is read outside the try, so an empty params array throws to the caller.
		DoctorMatchQuery d = params[0];
		// The dpnumber must pass both checks; otherwise no request is sent and the result is null.
		if (d != null && StringUtils.isNotBlank(d.getDpnumber()) && !"".equals(d.getDpnumber())) {
			try {
				Map<String, String> paramsQuery = new HashMap<>();
				paramsQuery.put("dpnumber", d.getDpnumber());
				// Only genders 1 and 2 are passed through. Any other value is sent as "1", so
				// gender 0 and gender 5 both go out as 1.
				if (d.getGender() >= 1 && d.getGender() <= 2) {
					paramsQuery.put("gender", Integer.toString(d.getGender()));
				} else {
					paramsQuery.put("gender", "1");
				}
				// Pages start at 1. Page 0 or -3 is sent as "1", while page 4 is sent as "4".
				if (d.getPage() < 1) {
					paramsQuery.put("page", "1");
				} else {
					paramsQuery.put("page", Integer.toString(d.getPage()));
				}
				// Category and type are optional. When one is blank its key is left out of the map
				// entirely.
				if (StringUtils.isNotBlank(d.getCategory()) && !"".equals(d.getCategory())) {
					paramsQuery.put("category", d.getCategory());
				}
				if (StringUtils.isNotBlank(d.getType()) && !"".equals(d.getType())) {
					// The field is read directly here; the getter checked just above returns the
					// same field.
					paramsQuery.put("type", d.type);
				}
				
					String url = "http://203.0.113.10:18680/DoctorAPI/api/doctorMatch/doctorMatchList";
					String ret = HttpUtil.doPost(url, paramsQuery);
					// Only a reply that passes the isNotBlank check is logged and parsed. Any
					// other reply falls through to null.
					if (StringUtils.isNotBlank(ret) && !"".equals(ret)) {
						LogUtils.i("==============>recommand doctor list", ret);
						
						Type type = new TypeToken<DoctorMatchResult>(){}.getType();
						return gson.fromJson(ret, type);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
