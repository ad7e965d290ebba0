/*
 * Removes the friend whose id is in params[0], first from the local store and then from the server
 * subscription, returning true only when both succeed.
 */
package net.eltatra.doctor.task.local;

import android.content.Context;

import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;

public class DeleteFriendTask extends BaseTask<String, Void, Boolean> {
	
	private UserDaoImpl doctorDao = new UserDaoImpl();

	public DeleteFriendTask(Context mContext) {
		
	}

	@Override
	protected Boolean _doInBackground(String... params) {
		// The && short-circuits, so if the local delete fails the unsubscribe call is never made.
		if( doctorDao.deleteFriend(params[0]) && ConnectionManager.getInstance().getConnection().getUserProvider().unsubscribe(params[0]) ) {
			return true;
		} else {
			return false;
		}
	}

}
