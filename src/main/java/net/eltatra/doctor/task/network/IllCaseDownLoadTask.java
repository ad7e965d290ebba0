/*
 * Reads the case with id params[0] from the local DAO only and converts it with IllCaseInfo.of.
 * Any exception, such as one from a missing id, gives null.
 */
package net.eltatra.doctor.task.network;

import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.task.BaseTask;

public class IllCaseDownLoadTask extends BaseTask<String, Void, IllCaseInfo> {
	@Override
	protected IllCaseInfo _doInBackground(String... params) {
		IllCaseInfo illCaseInfo = null;
		try {
			IllCaseInfoDao illCaseInfoDao = new IllCaseInfoDaoImpl();
			illCaseInfoDao.getIllCaseInfoById(params[0]);
			illCaseInfo = IllCaseInfo.of(illCaseInfoDao.getIllCaseInfoById(params[0]));
		} catch (Exception e) {
		}
		return illCaseInfo;
	}
}
