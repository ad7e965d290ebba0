/*
 * Reads locally stored cases by calling getIllCaseInfosByPage with 0 and 100 on a dao2
 * IllCaseInfoDao. Any exception is printed, and the task then returns null instead of a list.
 */
package net.eltatra.doctor.request;

import java.util.List;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.dao.IllCaseInfoDao;

/**
 * 加载本地病例，分页加载
 */
public class LoadIllCasePageTask extends TaskCallbacks<IllCaseInfoDao, Void, List<IllCaseInfo>> {
	@Override
	protected List<IllCaseInfo> _doInBackground(IllCaseInfoDao... params) {
		List<IllCaseInfo> infos = null;
		try {
			IllCaseInfoDao illCaseInfoDao = new net.eltatra.doctor.dao.dao2.IllCaseInfoDao();
			infos = illCaseInfoDao.getIllCaseInfosByPage(0, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}
}
