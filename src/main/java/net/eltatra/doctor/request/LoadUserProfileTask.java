/*
 * Returns the signed-in user's profile, read from the local friend store when present and
 * otherwise fetched from the person-info endpoint and cached there. The fetched JSON is parsed
 * twice: its properties object is copied field by field into a DoctorProfile, and the whole body
 * is mapped to a User that carries that profile. Any exception yields null.
 */
package net.eltatra.doctor.request;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.DoctorProfile;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.JsonUtils;
import net.eltatra.doctor.util2.PrefsHelper;

import org.json.JSONObject;

public class LoadUserProfileTask extends TaskCallbacks<String, Void, User> {

	private UserDao profileDao;
	private User user;
	private DoctorProfile properties;
	private String dpnumber;

	public LoadUserProfileTask(Context context) {
		profileDao = new UserFriendDao();
	}
	@SuppressWarnings("unchecked")
	@Override
	protected User _doInBackground(String... params) {
		User userProfile = null;

		try {
			properties = new DoctorProfile();
			// The current user's dp number from PrefsHelper serves as both the cache key and the
			// request parameter.
			user = profileDao.getFriendById(PrefsHelper.getInstance().getCurrentUser());
			if(user == null){
				Map<String, String> m = new HashMap<String, String>();
				m.put("dpnumber", PrefsHelper.getInstance()
						.getCurrentUser());
				String response = HttpUtil
						.doPost("http://203.0.113.10:18680/DoctorAPI/api/person/getPersonInfo",
								m);
				JSONObject object = new JSONObject(response);
				// getJSONObject and getString throw JSONException when the properties object or
				// any of these eight keys is missing. A partial response therefore ends in the
				// catch, and nothing is cached.
				JSONObject objectPro = object.getJSONObject("properties");

				properties.setCaseHistory(objectPro.getString("caseHistory"));
				properties.setDepartment(objectPro.getString("department"));
				properties.setGoodat(objectPro.getString("goodat"));
				properties.setHospital(objectPro.getString("hospital"));
				properties.setMaritalStatus(objectPro.getString("maritalStatus"));
				properties.setRemark(objectPro.getString("remark"));
				properties.setSign(objectPro.getString("sign"));
				properties.setTitle(objectPro.getString("title"));
				user = JsonUtils.json2bean(response, User.class);
				user.setPropertie(properties);
				if (user == null) {
					userProfile = null;
				} else {
					profileDao.insertFriend(user);
					userProfile = user;
				}
			}else{
				userProfile = user;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Log.e("printStackTrace", e1+"");
			userProfile = null;
		}
		return userProfile;
	}

}
