/*
 * Uploads a locally stored illness case to the server. It loads the case by guid through infoDao,
 * attaches user info from IllCaseUserDao and affix records from IllcaseAffixDao, serialises the
 * assembled object with Gson, and posts that JSON as the single form field data.
 */
package net.eltatra.doctor.task2;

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

/**
 * 网络保存病历的任务
 */
public class SaveIllCaseTask extends TaskCallbacks<String, Void, Boolean> {
    private IllCaseInfoDao infoDao = new IllCaseInfoDaoImpl();
    
	@Override
	protected Boolean _doInBackground(String... params) {

		String guid = params[0];
		IllCaseUserInfoDao userDao = new IllCaseUserDao();
		AffixDao affixDao = new IllcaseAffixDao();
		IllCaseInfo illCaseInfo = this.infoDao.getIllCaseInfoById(guid);
		// User info is attached only when the case has a non-empty infoid.
		if (illCaseInfo.getInfoid() != null && !illCaseInfo.getInfoid().equals("")) {
			illCaseInfo.setUserInfo(userDao.getInfoById(illCaseInfo.getInfoid()));
		}
		if (illCaseInfo.getAffixIdList() != null) {
			List<MediaRecord> mediaList = new ArrayList<MediaRecord>();
			// Affixes are looked up in the order of getAffixIdList and added as returned, one
			// entry per id.
			for (String s : illCaseInfo.getAffixIdList()) {
				mediaList.add(affixDao.getAffixByGuid(s));
			}
			illCaseInfo.setAffixs(mediaList);
		}
		try {
			Gson gson = new Gson();
			String json = gson.toJson(illCaseInfo);
			Log.d("aa", json + " ************** ");
			if (StringUtils.isNotBlank(json)) {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("data", json);
				String response = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/illcase/save",
						paramsMap);
				Log.d("aa", json + " ************** " + response);
				// A reply that StringUtils counts as not blank means success; an exception while
				// serialising or posting gives false.
				return StringUtils.isNotBlank(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
