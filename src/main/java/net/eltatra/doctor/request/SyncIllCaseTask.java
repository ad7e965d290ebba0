/*
 * Merges a list of cases received from sync into the local store. The first pass compares each
 * case with the stored copy by guid: a new guid queues the case, while a stored copy with a
 * different version is deleted at once and the case is queued. The second pass inserts each queued
 * case with its attachments and user info.
 */
package net.eltatra.doctor.request;

import java.util.ArrayList;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.MediaRecord;
import net.eltatra.doctor.dao.AffixDao;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.IllCaseUserInfoDao;

/**
 * 根据同步数据加载网络病例在本地
 */
public class SyncIllCaseTask extends TaskCallbacks<ArrayList<IllCaseInfo>, Void, Boolean> {
	@Override
	protected Boolean _doInBackground(ArrayList<IllCaseInfo>... illCaseInfos) {
		ArrayList<IllCaseInfo> illCaseInfoList = illCaseInfos[0];
		ArrayList<IllCaseInfo> addList = new ArrayList<IllCaseInfo>();
		IllCaseInfoDao illCaseInfoDao = new net.eltatra.doctor.dao.dao2.IllCaseInfoDao();
		AffixDao affixDao = new net.eltatra.doctor.dao2.IllcaseAffixDao();
		IllCaseUserInfoDao illCaseUserInfoDao = new net.eltatra.doctor.dao2.IllCaseUserDao();
        for (int i = 0; i < illCaseInfoList.size(); i++) {
            IllCaseInfo info = illCaseInfoList.get(i);
            // Versions are compared as strings, so any difference replaces the stored case, a
            // lower incoming version included. For example, stored 3 and incoming 2 still leads to
            // a delete and reinsert.
            String strNewVersion = String.valueOf(info.getVersion());
            IllCaseInfo oldInfo = illCaseInfoDao.getIllCaseInfoById(info.getGuid());
            if (oldInfo != null && oldInfo.getGuid() != null && !"".equals(oldInfo.getGuid())) {
                String strOldVersion = String.valueOf(oldInfo.getVersion());
                if (strNewVersion != null && strOldVersion != null && !strNewVersion.equals(strOldVersion)) {
                    illCaseInfoDao.deleteIllCaseInfo(info.getGuid());
                    addList.add(info);
                }
            } else {
                addList.add(info);
            }
        }

		for (IllCaseInfo info : addList) {
			illCaseInfoDao.insertNewIllCaseInfo(info);
			if (null != info.getAffixs() && info.getAffixs().size() > 0) {
				for (MediaRecord affix : info.getAffixs()) {
					affixDao.insertNewAffix(affix);
				}
			}
			if (info.getUserInfo() != null) {
				illCaseUserInfoDao.insertIllCaseUserInfo(info.getUserInfo());
			}
		}
		return true;
	}
}
