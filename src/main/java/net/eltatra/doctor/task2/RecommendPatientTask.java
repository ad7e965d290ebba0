/*
 * Fetches recommended patients. A RecommendPatientQuery gives a dpnumber, a positive limit and an
 * optional category, and the category decides which of two fixed endpoints receives the posted
 * form map. The reply is parsed by Gson into a PatientPage.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.PatientPage;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RecommendPatientTask extends
		TaskCallbacks<RecommendPatientTask.RecommendPatientQuery, Void, PatientPage> {

	/**
	 * Mutable query holder. limitNum must be above zero or the task sends nothing.
	 */
	public static class RecommendPatientQuery {
		private String dpnumber;
		private int limitNum;
		private String category;

		public RecommendPatientQuery(String dpnumber, int limitNum, String category) {
			this.dpnumber = dpnumber;
			this.limitNum = limitNum;
			this.category = category;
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
		 * @return the limitNum
		 */
		public int getLimitNum() {
			return limitNum;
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
		 * @param limitNum
		 *            the limitNum to set
		 */
		public void setLimitNum(int limitNum) {
			this.limitNum = limitNum;
		}

	}

	@Override
	protected PatientPage _doInBackground(RecommendPatientQuery... params) {
		RecommendPatientQuery q = params[0];

		try {
			// These checks run inside the try. A null query, a null or empty dpnumber, or a
			// limitNum of 0 or less returns null without sending a request. An empty params array
			// is also caught and gives null.
			if (q != null && q.getDpnumber() != null && !q.getDpnumber().equals("") && q.getLimitNum() > 0) {
				Map<String, String> paramsQuery = new HashMap<>();
				paramsQuery.put("dpnumber", q.getDpnumber());
				paramsQuery.put("limitNum", Integer.toString(q.getLimitNum()));

				String url = null;

				// A non-empty category is added to the map and also switches the request to the
				// category endpoint. A null or empty category posts only dpnumber and limitNum to
				// the general endpoint.
				if (q.getCategory() != null && !q.getCategory().equals("")) {
					paramsQuery.put("category", q.getCategory());
					url = "http://203.0.113.10:18680/DoctorAPI/api/recommendPatient/getCategoryPatient";
				} else {
					url = "http://203.0.113.10:18680/DoctorAPI/api/recommendPatient/getRecommendPatient";
				}
				String ret = HttpUtil.doPost(url, paramsQuery);
				if (ret != null) {
					LogUtils.i("fatch recommand patient result==================>", ret);
					Gson gson = new Gson();

					Type type = new TypeToken<PatientPage>() {
					}.getType();
					// An empty reply is not filtered out; Gson yields null for it, and that is
					// returned as is.
					return gson.fromJson(ret, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
