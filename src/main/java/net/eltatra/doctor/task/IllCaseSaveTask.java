/*
 * Uploads one locally stored case. It loads the IllCaseInfo by the id in params[0], attaches the
 * user info and the media records named in its affix id list, serialises the whole object with
 * Gson, and posts it as the "data" field. The case DAO is kept per instance, while the other two
 * DAOs are made on each run. The result is true for a non-blank server reply and false for a blank
 * reply or an exception.
 */
package net.eltatra.doctor.task;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.MediaRecord;
import net.eltatra.doctor.dao.AffixDao;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.IllCaseUserInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao2.IllCaseUserDao;
import net.eltatra.doctor.dao2.IllcaseAffixDao;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.StringUtils;

public class IllCaseSaveTask extends TaskCallbacks<String, Void, Boolean> {
    private IllCaseInfoDao infoDao = new IllCaseInfoDaoImpl();
    @Override
    protected Boolean _doInBackground(String... params) {
        // Starts true, so a blank JSON string, which skips the post, still reports success.
        boolean flag = true;
        IllCaseUserInfoDao userInfoDao = new IllCaseUserDao();
        AffixDao affixDao = new IllcaseAffixDao();

        IllCaseInfo illCaseInfo = infoDao.getIllCaseInfoById(params[0]);

        // User info is attached only when the case names a non-empty info id.
        if (illCaseInfo.getInfoid() != null && !illCaseInfo.getInfoid().equals("")) {
            illCaseInfo.setUserInfo(userInfoDao.getInfoById(illCaseInfo.getInfoid()));
        }

        if (illCaseInfo.getAffixIdList() != null) {
            List<MediaRecord> as = new ArrayList<MediaRecord>();
            // Each affix id adds exactly one entry in list order, whatever the lookup returns, so
            // the record list matches the id list in length.
            for (String id : illCaseInfo.getAffixIdList()) {
                MediaRecord a = affixDao.getAffixByGuid(id);
                as.add(a);
            }
            illCaseInfo.setAffixs(as);
        }
        try {
            String json = new Gson().toJson(illCaseInfo);
            Log.d("aa", json + " ************** ");
            if (StringUtils.isNotBlank(json)) {
                Map<String,String> paramsMap = new HashMap<String, String>();
                paramsMap.put("data", json);
                String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/illcase/save", paramsMap);
                // Success means only that the reply is not blank; its content is not checked.
                flag = StringUtils.isNotBlank(result);

                Log.d("aa", json + " ************** " + result);
            }

        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }


}
