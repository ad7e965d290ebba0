/*
 * Builds one contact list from the local user store: users of type 1 are loaded, then users of
 * type 2, and each is wrapped in a SortFriends entry unless its dpNumber equals the current user.
 * Type 1 entries come first, then type 2, each in the order the DAO returns them.
 */
package net.eltatra.doctor.task.local;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.entity.SortFriends;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AppUtils;

public class AccessAllUserTask extends BaseTask<Void, Void, List<SortFriends>> {
	
	@Override
	protected List<SortFriends> _doInBackground(Void... params) {
		// 1: doctors, 2: patients
		List<User> doctors = new UserDaoImpl().getAllUser(1);
		List<User> patients = new UserDaoImpl().getAllUser(2);
		List<SortFriends> users = new ArrayList<SortFriends>();
		
		// A null or empty result from either query is skipped, so the result is an empty list
		// rather than null.
		if(doctors != null && doctors.size() > 0) {
			for(User user : doctors) {
				if(!user.getDpNumber().equals(AppUtils.getInstance().getCurrentUser())) {
					users.add(new SortFriends(user));
				}
			}
		}
		if(patients != null && patients.size() > 0) {
			for(User user : patients) {
				if(!user.getDpNumber().equals(AppUtils.getInstance().getCurrentUser())) {
					users.add(new SortFriends(user));
				}
			}
			return users;
		}
		return users;
	}

}
