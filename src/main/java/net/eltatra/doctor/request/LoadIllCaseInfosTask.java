/*
 * Turns a list of sync entries into the matching locally stored case records. It keeps the
 * entries' order and drops any entry whose stored record has no guid.
 */
package net.eltatra.doctor.request;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.CaseSync;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.dao.AffixDao;
import net.eltatra.doctor.dao.IllCaseUserInfoDao;
import net.eltatra.doctor.dao.dao2.IllCaseInfoDao;
import net.eltatra.doctor.dao2.IllCaseUserDao;
import net.eltatra.doctor.dao2.IllcaseAffixDao;

/**
 * 根据同步数据加载本地的病例
 */
public class LoadIllCaseInfosTask extends TaskCallbacks<List<CaseSync.CaseEntry>, Void,List<IllCaseInfo>> {
	@Override
	protected List<IllCaseInfo> _doInBackground(List<CaseSync.CaseEntry>... params) {
		AffixDao affixDao = new IllcaseAffixDao();
		IllCaseUserInfoDao illCaseUserInfoDao = new IllCaseUserDao();
		List<IllCaseInfo> illCaseInfoList = new ArrayList<IllCaseInfo>();
		for (int i = 0; i < params[0].size(); i++) {
			// The result is read without a null check, so this path relies on the lookup returning
			// an object. An empty or null guid marks a case not found locally.
			IllCaseInfo info = new IllCaseInfoDao().getIllCaseInfoById(params[0].get(i).guid);
			if(info.getGuid() != null && !"".equals(info.getGuid())){
				illCaseInfoList.add(info);
			}
		}
		return illCaseInfoList;
	}

}
