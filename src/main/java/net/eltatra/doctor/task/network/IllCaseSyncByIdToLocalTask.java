/*
 * Makes sure a case and its author are stored locally. If the case guid in params[0] is not yet in
 * the local store, the case and its attachments are fetched from the server and inserted;
 * otherwise the local copy is read. The author's profile is then fetched and saved as a friend
 * when no local user has that dp number. Returns true on success, or false when any step outside
 * the per-attachment loop throws.
 */
package net.eltatra.doctor.task.network;

import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.provider.IllCaseProvider;
import net.eltatra.doctor.dao.IllCaseAffixDao;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.IllCaseAffixDaoImpl;
import net.eltatra.doctor.dao.impl.IllCaseInfoDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;

public class IllCaseSyncByIdToLocalTask extends BaseTask<String, Void, Boolean> {

	@Override
	protected Boolean _doInBackground(String... params) {
		try {
			IllCaseInfoDao illCaseInfoDao = new IllCaseInfoDaoImpl();
			IllCaseInfo illCaseInfo = null;
			if(!illCaseInfoDao.existIllcaseInfoByGuid(params[0])){
				IllCaseProvider illCaseProvider = ConnectionManager.getInstance().getConnection().getIllCaseProvider();
				illCaseInfo = illCaseProvider.getIllCaseInfoByGuid(params[0]);
				illCaseInfoDao.insertNewIllCaseInfo(illCaseInfo.toBean());
				IllCaseAffixDao illCaseAffixDao = new IllCaseAffixDaoImpl();
				if(illCaseInfo != null && illCaseInfo.getAffixs() != null){
					for(IllCaseAffix illCaseAffix:illCaseInfo.getAffixs()){
						// A failing attachment insert is logged and skipped, so it neither stops
						// the remaining attachments nor undoes the case row already inserted.
						try {
							illCaseAffixDao.insertNewAffix(illCaseAffix);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				illCaseInfo = IllCaseInfo.of(illCaseInfoDao.getIllCaseInfoById(params[0]));
			}
			
			String dpNumber = illCaseInfo.getCreateby();
			
			UserDaoImpl userDao = new UserDaoImpl();
			User u = new User();
			u.setDpNumber(dpNumber);
			// The author is fetched only when missing, so a profile already stored is not
			// refreshed.
			if (!userDao.existUser(u)) {
				u = ConnectionManager.getInstance()
						.getConnection().getUserProvider().getUserInfo(dpNumber);
				userDao.insertFriend(u);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true; 
	}

}
