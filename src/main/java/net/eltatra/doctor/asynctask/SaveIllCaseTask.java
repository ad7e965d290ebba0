/*
 * Loads a stored ill case by the id in params[0], fills in its user info and the media records for
 * its affix ids, serializes the whole object to JSON with Gson and posts it as the "data" form
 * field to the save endpoint. The result reports whether the post gave a non-blank reply.
 */
package net.eltatra.doctor.asynctask;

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
import net.eltatra.doctor.dao2.IllcaseAffixDao;
import net.eltatra.doctor.dao2.IllCaseUserDao;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util2.StringUtils;

public class SaveIllCaseTask extends TaskCallbacks<String, Void, Boolean> {

	private IllCaseInfoDao infoDao = new IllCaseInfoDaoImpl();

	@Override
	protected Boolean _doInBackground(String... params) {
		IllCaseUserInfoDao userInfoDao = new IllCaseUserDao();
		AffixDao affixDao = new IllcaseAffixDao();

		IllCaseInfo illCaseInfo = infoDao.getIllCaseInfoById(params[0]);
		// User info is looked up only when the case has a non-null, non-empty infoid.
		if (illCaseInfo.getInfoid() != null && !illCaseInfo.getInfoid().equals("")) {
			illCaseInfo.setUserInfo(userInfoDao.getInfoById(illCaseInfo.getInfoid()));
		}
		if (illCaseInfo.getAffixIdList() != null) {
			List<MediaRecord> mrs = new ArrayList<MediaRecord>();
			// Records are added in affix id order, one per id, whatever the DAO returns.
			for (String id : illCaseInfo.getAffixIdList()) {
				mrs.add(affixDao.getAffixByGuid(id));
			}
			illCaseInfo.setAffixs(mrs);
		}

		Gson gson = new Gson();

		try {
			String json = gson.toJson(illCaseInfo);
			if (StringUtils.isNotBlank(json)) {
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("data", json);

				String response = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/illcase/save", paramsMap);
				Log.d("aa"," ************** "+response);
				// True only when the server sends back a non-blank body.
				return StringUtils.isNotBlank(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

}
