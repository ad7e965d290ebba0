/*
 * Accepts a friend: the task subscribes to the given user id through the connection's user
 * provider, fetches that user's info and saves it with UserDaoImpl.insertFriend. An exception at
 * any step returns false; otherwise the result is true.
 */
package net.eltatra.doctor.task.network;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;

public class FriendReceiveTask extends BaseTask<String, Void, Boolean> {

	@Override
	protected Boolean _doInBackground(String... p) {
		try {

			ConnectionManager.getInstance().getConnection().getUserProvider().subscribe(p[0], "", null);
            User user = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(p[0]);
            UserDaoImpl friendDao = new UserDaoImpl();
            friendDao.insertFriend(user);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

}
