/*
 * Loads one friend's User record in the background from the account id in the first parameter. The
 * id is first posted to the account endpoint to get a dp number, and a reply without one ends in
 * null. A friend stored locally with a non-empty dp number is returned without further requests.
 * Otherwise the person info for that dp number is fetched and bound to a User. Its nested
 * "properties" object is flattened into strings, and the user is returned only if it carries a dp
 * number; parse failures give null.
 */
package net.eltatra.doctor.task;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.JsonUtils;

public class FriendLoadTask extends TaskCallbacks<String, Void, User> {
    /**
     * Holds the fields bound from the account reply; only dpnumber is read by the task.
     */
    class AccountInfo {
        private String dpnumber;
        private String phone;

        public String getDpnumber() {
            return dpnumber;
        }

        public String getPhone() {
            return phone;
        }

        public void setDpnumber(String dpnumber) {
            this.dpnumber = dpnumber;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    @Override
    protected User _doInBackground(String... params) {
        UserDao userDao = new UserFriendDao();
        Map<String, String> args = new HashMap<String, String>();
        args.put("id", params[0]);
        String result = HttpUtil
                .doPost("http://203.0.113.1:18680/DoctorAPI/api/registerlogin/account", args);
        AccountInfo info = JsonUtils.json2bean(result, AccountInfo.class);
        if (info == null || info.getDpnumber() == null || "".equals(info.getDpnumber()))
            return null;
        // a locally stored friend is used before asking the server
        User friend = userDao.getFriendById(params[0]);
        if (friend != null && friend.getDpNumber() != null && !"".equals(friend.getDpNumber()))
            return friend;
        Map<String, String> param = new HashMap<String, String>();
        param.put("dpnumber", info.getDpnumber());
        String json = HttpUtil.doPost("http://203.0.113.1:18680/DoctorAPI/api/person/getPersonInfo", param);
        try {
            Map<String, Object> propMap = new HashMap<String, Object>();
            Gson gson = new Gson();
            // The whole reply is read as an untyped map only to reach its nested "properties"
            // object, while the User itself is bound separately from the same text.
            Map<String, Object> data = gson.fromJson(json, propMap.getClass());
            propMap = (Map<String, Object>) data.get("properties");
            friend = JsonUtils.json2bean(json, User.class);

            Map<String, String> properties = new HashMap<String, String>();
            // Every key in the reply stays in the map, with null values turned into empty strings.
            // For example {"a":null,"b":2} gives a -> "" and b -> "2.0", because Gson reads
            // untyped numbers as doubles.
            for (String key : propMap.keySet()) {
                Object value = propMap.get(key);
                if (value != null)
                    properties.put(key, value.toString());
                else
                    properties.put(key, "");
            }
            friend.setProperties(properties);
            if (friend != null && friend.getDpNumber() != null && !"".equals(friend.getDpNumber()))
                return friend;
        } catch (JsonSyntaxException e2) {
            e2.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
