/*
 * Returns the current user's profile, preferring the locally stored record and otherwise fetching
 * it from the server's user provider and storing it locally. Null comes back when neither source
 * has it or an exception occurs.
 */
package net.eltatra.doctor.task.local;

import android.content.Context;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AppUtils;

public class ObtainUserTask extends BaseTask<String, Void, User> {
	
	private UserDaoImpl profileDao = new UserDaoImpl();

	public ObtainUserTask(Context mContext) {
		
	}

	@Override
	protected User _doInBackground(String... params) {
		User user = null;
		try {
			user = profileDao.getFriendById(AppUtils.getInstance().getCurrentUser());
			if(user == null) {
				user = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(AppUtils.getInstance().getCurrentUser());
				if(user == null) {
					return null;
				}
				// Storing the fetched profile lets the next call answer from the local store
				// without a server request.
				profileDao.insertFriend(user);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			user = null;
		}
		
		return user;
	}

}
