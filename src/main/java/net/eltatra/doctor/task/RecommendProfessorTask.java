package net.eltatra.doctor.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

/**
 * Downloads the recommended professor list with a GET request and parses it as a JSON array of
 * User objects. An empty or null reply, or any exception along the way, gives null.
 */
public class RecommendProfessorTask extends TaskCallbacks<Void, Void, List<User>> {

    @Override
    protected List<User> _doInBackground(Void... params) {
        Gson gson = new Gson();
        try {
            String json = HttpUtil.doGet("http://203.0.113.1:18680/DoctorAPI/api/user/recommandprofessor", null);
            LogUtils.i("recommand professor list ====>", json);
            // The anonymous TypeToken subclass keeps the generic ArrayList<User> type, which Gson
            // needs to build User elements instead of plain maps.
            Type type = new TypeToken<ArrayList<User>>() {
            }.getType();
            if (json != null && !json.equals("")){
                return gson.fromJson(json, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
