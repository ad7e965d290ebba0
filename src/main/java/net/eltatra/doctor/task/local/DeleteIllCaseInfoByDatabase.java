/*
 * Deletes from the local database every ill case whose guid appears in the list in params[0]. The
 * result reflects only list size and exceptions, not each row's delete outcome.
 */
package net.eltatra.doctor.task.local;

import java.util.ArrayList;

import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.entity.IllCaseHomeIndex;
import net.eltatra.doctor.task.BaseTask;

public class DeleteIllCaseInfoByDatabase extends BaseTask<ArrayList<IllCaseHomeIndex.IllCaseHomeIndexInfo>, Void, Boolean>{

	@Override
	protected Boolean _doInBackground(ArrayList<IllCaseHomeIndex.IllCaseHomeIndexInfo>... params) {
		try {
			IllCaseInfoDao dao = new IllCaseInfoDaoImpl();
			for (int i = 0; i < params[0].size(); i++) {
				dao.deleteIllCaseInfo(params[0].get(i).guid);
			}
			// An empty list gives false although nothing failed; an exception stops the loop
			// midway and also gives false, keeping earlier deletes.
			return params[0].size() > 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
