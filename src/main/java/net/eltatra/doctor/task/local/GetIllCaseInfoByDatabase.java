/*
 * Loads the locally stored ill case for each guid in the list in params[0], converts each row with
 * IllCaseInfo.of and keeps only those that come back with a guid.
 */
package net.eltatra.doctor.task.local;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.entity.IllCaseHomeIndex;
import net.eltatra.doctor.task.BaseTask;

public class GetIllCaseInfoByDatabase extends BaseTask<List<IllCaseHomeIndex.IllCaseHomeIndexInfo>, Void, List<IllCaseInfo>> {

	@Override
	protected List<IllCaseInfo> _doInBackground(List<IllCaseHomeIndex.IllCaseHomeIndexInfo>... params) {

		List<IllCaseInfo> list = new ArrayList<IllCaseInfo>();
		for (int i = 0; i < params[0].size(); i++) {
			IllCaseInfoDao dao = new IllCaseInfoDaoImpl();
			IllCaseInfo illCaseInfo = IllCaseInfo.of(dao.getIllCaseInfoById(params[0].get(i).guid));
			// An entry whose converted guid is null or empty is treated as not found and skipped,
			// so the result can be shorter than the input list and never holds blank records.
			if (illCaseInfo.getGuid() != null && !"".equals(illCaseInfo.getGuid())) {
				list.add(illCaseInfo);
			}
		}
		return list;
	}

}
