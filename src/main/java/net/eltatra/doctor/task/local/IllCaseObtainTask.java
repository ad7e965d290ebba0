/*
 * Reads one fixed page of locally stored ill cases through getIllCaseInfosByPage(0, 100) and
 * converts the rows with IllCaseInfo.of. Any exception is printed and the result is null.
 */
package net.eltatra.doctor.task.local;

import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.task.BaseTask;

public class IllCaseObtainTask extends BaseTask<IllCaseInfoDao, Void, List<IllCaseInfo>> {

	@Override
	protected List<IllCaseInfo> _doInBackground(IllCaseInfoDao... params) {
		List<IllCaseInfo> illCaseInfosByPage = null;
		
		try {
			IllCaseInfoDao illCaseInfoDao = new IllCaseInfoDaoImpl();

			illCaseInfosByPage = IllCaseInfo.of(illCaseInfoDao.getIllCaseInfosByPage(0, 100));
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return illCaseInfosByPage;
	}

}
