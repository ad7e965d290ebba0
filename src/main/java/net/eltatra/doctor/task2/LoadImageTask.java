/*
 * Fetches the image info used at startup: it posts mode=android, parses the JSON reply into a
 * SortResult with Gson and returns it. If the request or parsing throws, the result is null.
 */
package net.eltatra.doctor.task2;

import com.google.gson.Gson;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.SortResult;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取启动时加载的图片信息
 */
public class LoadImageTask extends TaskCallbacks<Void,Void,SortResult> {

    private SortResult splashInfo;
    @Override
    protected SortResult _doInBackground(Void... params) {
        SortResult result = null;
        try {
            Map<String,String> paramsMap = new HashMap<String,String>();
            paramsMap.put("mode","android");
            String retString = HttpUtil.doPost("http://203.0.113.1:18680/DoctorAPI/api/onload/loadimg", paramsMap);
            LogUtils.i("retString",retString);
            Gson gson = new Gson();
            // A null or empty reply makes Gson return null, so the task returns null rather than
            // throwing.
            splashInfo = gson.fromJson(retString, SortResult.class);
            result = splashInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
