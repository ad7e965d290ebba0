/*
 * Deletes the case with id params[0] from the local store first, then asks the server to delete it
 * and returns the server's answer. Any exception, including one from a missing id, yields false,
 * and a local deletion already done stays done.
 */
package net.eltatra.doctor.task.network;

import net.eltatra.d2p.doctor.provider.IllCaseProvider;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;

public class IllCaseDeleteTask extends BaseTask<String, Void, Boolean> {

	@Override
	protected Boolean _doInBackground(String... params) {
		try {
			IllCaseInfoDao illCaseInfoDao = new IllCaseInfoDaoImpl();
			illCaseInfoDao.deleteIllCaseInfo(params[0]);
			IllCaseProvider illCaseProvider = ConnectionManager.getInstance()
					.getConnection().getIllCaseProvider();
			return illCaseProvider.deleteIllCase(params[0]);
		} catch (Exception e) {
			return false;
		}

	}

}
