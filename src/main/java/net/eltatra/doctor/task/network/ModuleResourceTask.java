/*
 * Fetches the resources of one module. params[0] is sent as "moduleId" to MODULE_RESOURCE, and the
 * JSON array reply is parsed into ModuleResource items. The result is always a list: empty when no
 * id is given, the reply is empty, or the request or parsing throws.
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
import net.eltatra.doctor.entity.ModuleResource;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.CommonsLog;

public class ModuleResourceTask extends BaseTask<Integer, Void, List<ModuleResource>> {

    @Override
    protected List<ModuleResource> _doInBackground(Integer... params) {
    	List<ModuleResource> list = new ArrayList<ModuleResource>();
    	// Without an id no request is made and an empty list is returned.
    	if(params!=null&&params.length>0){
            try{
                Gson gson = new Gson();
                Map<String, String> parameters = new HashMap<String, String>();
                // String.valueOf on a null Integer sends the text "null" rather than throwing.
                parameters.put("moduleId", String.valueOf(params[0]));
                String ret = HttpUtils.doPost(Constance.MODULE_RESOURCE, parameters, "UTF-8");

                CommonsLog.getLog(getClass()).debug(ret);

                Type type = new TypeToken<ArrayList<ModuleResource>>(){}.getType();
                List<ModuleResource> resources = gson.fromJson(ret, type);
                // Copies into the pre-made list so callers get a non-null list even when Gson
                // returns null.
                if (resources != null && resources.size() > 0) {
                    list.addAll(resources);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
    	}
        return list;
    }

}
