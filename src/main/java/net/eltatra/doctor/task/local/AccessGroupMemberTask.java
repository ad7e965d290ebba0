/*
 * Turns the member ids stored locally for the group in params[0] into full User records from the
 * local user store, dropping ids that have no matching user.
 */
package net.eltatra.doctor.task.local;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.dao.GroupMemberDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.GroupMemberDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.task.BaseTask;

public class AccessGroupMemberTask extends BaseTask<String, Void, List<User>> {

	private UserDaoImpl friendDao = new UserDaoImpl();
	private GroupMemberDao memberDao = new GroupMemberDaoImpl();
	@Override
	protected List<User> _doInBackground(String... params) {
		List<User> listUser = new ArrayList<User>();
		List<String> list = memberDao.getGroupMember(params[0]);
		// The id list is dereferenced without a check, so getGroupMember must return a list here;
		// its size is read once before the loop.
		for(int i = 0, size = list.size(); i < size; i++) {
			User user = friendDao.getFriendById(list.get(i));
			if(user != null) {
				listUser.add(user);
			}
		}
		return listUser;
	}

}
