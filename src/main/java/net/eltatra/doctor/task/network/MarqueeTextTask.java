/*
 * Fetches the scrolling notice texts. It posts an empty form to MARQUEE_TEXT, parses the JSON
 * array into MarqueenText items and collects the content of each item in order, skipping blank
 * ones. The returned list is never null: an empty reply, an empty array or any exception gives an
 * empty list.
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
import net.eltatra.doctor.entity.MarqueenText;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.CommonsLog;
import net.eltatra.doctor.utils.StringUtils;

public class MarqueeTextTask extends BaseTask<Void, Void, List<String>> {

    @Override
    protected List<String> _doInBackground(Void... params) {
    	List<String> list = new ArrayList<String>();
        try{
            Gson gson = new Gson();
            Map<String, String> parameters = new HashMap<String, String>();
            // No parameters are needed; the empty map still makes this a form POST.
            String ret = HttpUtils.doPost(Constance.MARQUEE_TEXT, parameters, "UTF-8");

            CommonsLog.getLog(getClass()).debug(ret);

            Type type = new TypeToken<ArrayList<MarqueenText>>(){}.getType();
            List<MarqueenText> marqueens = gson.fromJson(ret, type);
            if (marqueens != null && marqueens.size() > 0) {
            	for (MarqueenText marqueenText : marqueens) {
            		// Null, empty or whitespace-only contents are skipped, so the list can be
            		// shorter than the array.
            		if(StringUtils.isNotBlank(marqueenText.getContent())){
            			list.add(marqueenText.getContent());
            		}
				}
            	return list;
            }
            
        }catch(Exception e){
            e.printStackTrace();
        }
        // Reached on exceptions or an empty array; any strings added before a failure are kept.
        return list;
    }

}
