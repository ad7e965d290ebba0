/*
 * Resolves the members of one batch: the batch id in params[0] gives a list of member ids, and
 * each id is looked up in the local user store. A null id returns null instead of a list.
 */
package net.eltatra.doctor.task.local;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.BatchMemberDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.task.BaseTask;

public class AccessBatchMemberTask extends BaseTask<String, Void, List<User>> {

	private UserDaoImpl userDao = new UserDaoImpl();
	@Override
	protected List<User> _doInBackground(String... params) {
		List<User> list;
		if(params[0] == null) {
			return null;
		} else {
			list = new ArrayList<User>();
			List<String> userIds = new BatchMemberDaoImpl().getBatchMember(params[0]);
			// Ids with no matching local user are dropped, so the result can be shorter than the
			// member id list.
			for(int i=0; i < userIds.size(); i++) {
				User user = userDao.getFriendById(userIds.get(i));
				if(user != null) {
					list.add(user);
				}
			}
		}
		return list;
	}

}
