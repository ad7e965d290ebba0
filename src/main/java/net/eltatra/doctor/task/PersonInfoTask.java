/*
 * Loads a doctor's profile by posting the number in params[0], then builds a User from the reply
 * and attaches a DoctorProfile filled from its nested "properties" object. The profile is read
 * field by field with org.json, while JsonUtils builds the User from the same text. Any failure,
 * such as a null reply or a missing key, is caught and yields null.
 */
package net.eltatra.doctor.task;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.DoctorProfile;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.JsonUtils;

public class PersonInfoTask extends TaskCallbacks<String, Void, User> {

    /**
     * Replaced on every run, and the same object is set on the returned User.
     */
    private DoctorProfile properties;
    private AppLogger logger = AppLogger.getLog(getClass());
    UserDao doctorDao = new UserFriendDao();

    @Override
    protected User _doInBackground(String... params) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("dpnumber", params[0]);

        properties = new DoctorProfile();
        User user = null;
        try {
            String json = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/person/getPersonInfo", map);

            JSONObject.parseObject(json);
            
            // org.json's getString throws when a key is absent, so a reply missing any of the
            // eight property keys gives null rather than a partly filled user.
            org.json.JSONObject jobj = new org.json.JSONObject(json);
            org.json.JSONObject jsonObject = jobj.getJSONObject("properties");
            properties.setCaseHistory(jsonObject.getString("caseHistory"));
            properties.setDepartment(jsonObject.getString("department"));
            properties.setGoodat(jsonObject.getString("goodat"));
            properties.setHospital(jsonObject.getString("hospital"));
            properties.setMaritalStatus(jsonObject.getString("maritalStatus"));
            properties.setRemark(jsonObject.getString("remark"));
            properties.setSign(jsonObject.getString("sign"));
            properties.setTitle(jsonObject.getString("title"));
            // The profile is set after the bean is built, so it comes only from the org.json
            // reading above.
            user = JsonUtils.json2bean(json , User.class);
            user.setPropertie(properties);

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // user is still null whenever any step above threw.
        if (user == null) {
            return null;
        } else {
            return user;
        }

    }

}
