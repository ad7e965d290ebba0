/*
 * Fetches the public room list in the background. It posts an empty form to
 * Constance.PUBLIC_ROOM_LIST, logs the raw reply at debug level, and parses it with Gson into
 * PublicRoom objects. Any failure is caught and printed, so callers get an empty list rather than
 * null or an exception.
 */
package net.eltatra.doctor.task.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.PublicRoom;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.CommonsLog;

public class PublicRoomTask extends BaseTask<Void, Void, List<PublicRoom>> {

    @Override
    protected List<PublicRoom> _doInBackground(Void... params) {
        List<PublicRoom> resultList = new ArrayList<PublicRoom>();
        try {
            Gson gson = new Gson();
            Map<String, String> parameters = new HashMap<String, String>();
            String ret = HttpUtils.doPost(Constance.PUBLIC_ROOM_LIST, parameters, "UTF-8");
            CommonsLog.getLog(this.getClass()).debug(ret);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // PublicRoom objects instead of untyped maps.
            Type type = new TypeToken<ArrayList<PublicRoom>>(){}.getType();
            List<PublicRoom> resources = gson.fromJson(ret, type);
            // A null parse, such as from an empty reply, leaves resultList empty.
            if(resources != null && resources.size() > 0){
                resultList.addAll(resources);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return resultList;
    }
}
