/*
 * Loads one page of the prepay exchange list for a doctor number. _doInBackground posts the
 * dpnumber and optional page from PrepayExchangeRequest and parses the JSON reply into
 * ExchangeListResponse, returning null on bad input, an empty reply or any exception.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ExchangeListResponse;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

/**
 * Exchange Info
 */
public class PrepayExchangeTask extends
		TaskCallbacks<PrepayExchangeTask.PrepayExchangeRequest, Void, ExchangeListResponse> {

	@Override
	protected ExchangeListResponse _doInBackground(
			PrepayExchangeRequest... params) {
		PrepayExchangeRequest request = params[0];
		Gson gson = new Gson();
		try {
			// A null request, or a null or empty dpnumber, returns null without a network call.
			if (request == null)
				return null;
			if (request.getDpnumber() == null
					|| request.getDpnumber().equals(""))
				return null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("dpnumber", request.getDpnumber());
			// Page is sent only when positive: a request built with page 3 posts "3", while 0 or a
			// negative page omits the field.
			if (request.getPage() > 0) {
				map.put("page", Integer.toString(request.getPage()));
			}
			String retString = HttpUtil.doPost(
					"http://203.0.113.10:18680/DoctorAPI/api/exchange/prepayExchangeList", map);

			if (retString != null) {
				LogUtils.i("===============>", retString);
				if (!retString.equals("")) {
					// 转换之
					ExchangeListResponse exListResp = gson.fromJson(retString,
							new TypeToken<ExchangeListResponse>() {
							}.getType());
					if (exListResp != null) {
						return exListResp;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 预付兑换列表查询参数对象
	 */
	public static class PrepayExchangeRequest {
		private String dpnumber;
		private int page;

		/**
		 * page is an int, so 0 stands for no page; see the positive check in _doInBackground.
		 */
		public PrepayExchangeRequest(String dpnumber, int page) {
			super();
			this.dpnumber = dpnumber;
			this.page = page;
		}

		public String getDpnumber() {
			return dpnumber;
		}

		public int getPage() {
			return page;
		}

		public void setDpnumber(String dpnumber) {
			this.dpnumber = dpnumber;
		}

		public void setPage(int page) {
			this.page = page;
		}

	}

}
