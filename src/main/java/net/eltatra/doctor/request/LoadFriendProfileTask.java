/*
 * Looks up a friend's profile by dp number, first in the local friend store and, on a miss, from
 * the server's person-info endpoint. A fetched body is parsed twice: as a generic map to reach its
 * nested properties, and into a User bean. The result is then cached with insertFriend, so the
 * next lookup is served locally.
 */
package net.eltatra.doctor.request;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.JsonUtils;

public class LoadFriendProfileTask extends TaskCallbacks<String, Void, User> {

	@SuppressWarnings("unchecked")
	@Override
	protected User _doInBackground(String... params) {
		User user = null;
		Map<String, String> m = new HashMap<String, String>();
		m.put("dpnumber", params[0]);
		UserDao userDao = new UserFriendDao();
		user = userDao.getFriendById(params[0]);
		// A stored record with a null or empty dp number counts as a miss, the same as no record.
		if (user == null || user.getDpNumber() == null || "".equals(user.getDpNumber())) {
			String respond = HttpUtil.doPost(
					"http://203.0.113.10:18680/DoctorAPI/api/person/getPersonInfo", m);
			if (respond == null) {
				return null;
			}
			HashMap<String, Object> typeHolder = new HashMap<String, Object>();
			Gson gson = new Gson();
			Map<String, Object> outer = gson.fromJson(respond, typeHolder.getClass());
			// A null response or a missing properties object ends the task with null and caches
			// nothing.
			if (outer == null || outer.get("properties") == null) {
				return null;
			}
			Map<String, Object> pd = (Map<String, Object>) outer.get("properties");
			user = JsonUtils.json2bean(respond, User.class);
			Map<String, String> map = new HashMap<String, String>();
			// Flattens properties to strings: null values become empty strings and others use
			// toString. Because Gson reads JSON numbers in an untyped map as Double, a value of 3
			// arrives as "3.0".
			for (String key : pd.keySet()) {
				Object obj = pd.get(key);
				if (obj != null) {
					map.put(key, obj.toString());
				} else {
					map.put(key, "");
				}
			}
			user.setProperties(map);
			if (user == null) {
				user = null;
			} else {
				userDao.insertFriend(user);
			}
		} else {
			user.getStringType();
		}
		return user;
	}

}
