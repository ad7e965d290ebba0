/*
 * Loads the local users of the type given in params[0] and wraps each in a SortFriends entry,
 * skipping the current user and any dpNumber already added. The result is an empty list, never
 * null, when the store has none.
 */
package net.eltatra.doctor.task.local;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.SortFriends;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AppUtils;

public class AccessFriendTask extends BaseTask<Integer, Void, List<SortFriends>> {
	
	private UserDaoImpl friendDao = new UserDaoImpl();
	
	@Override
	protected List<SortFriends> _doInBackground(Integer... params) {
		List<SortFriends> friends = new ArrayList<SortFriends>();
		List<User> doctors = friendDao.getAllUser(params[0]);
		// Holds the dpNumbers already added, so a user who appears twice in the DAO result is
		// listed once; the first occurrence wins.
		HashSet<String> hashSet=new HashSet<String>();
		if(doctors != null && doctors.size() > 0 ) {
			for(User doctor:doctors) {
				if(!doctor.getDpNumber().equals(AppUtils.getInstance().getCurrentUser()) && !hashSet.contains(doctor.getDpNumber())) {
					hashSet.add(doctor.getDpNumber());
					friends.add(new SortFriends(doctor));
				}
			}
			return friends;
		}
		return friends;
	}

}
