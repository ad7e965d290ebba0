/*
 * Builds one contact list from the friends stored locally under type 1 and then type 2, wrapping
 * each user in a DoctorContactItem. Users are keyed by dp number and the first one seen wins, so
 * type 1 entries come first and a number present in both lists appears once.
 */
package net.eltatra.doctor.request;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.DoctorContactItem;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;

public class LoadAllContactsTask extends TaskCallbacks<Void, Void, List<DoctorContactItem>> {

	@Override
	protected List<DoctorContactItem> _doInBackground(Void... params) {
		UserDao friendDao = new UserFriendDao();
		List<User> doctors = friendDao.getAllUser(1);
		List<User> patients = new UserFriendDao().getAllUser(2);

		// Holds the dp numbers already emitted; both loops use it to drop later duplicates.
		Set<String> idSet = new HashSet<String>();
		List<DoctorContactItem> items = new ArrayList<DoctorContactItem>();

		if (null != doctors && doctors.size() > 0) {
			for (User p : doctors) {
				if(!idSet.contains(p.getDpNumber())){
					items.add(new DoctorContactItem(p));
					idSet.add(p.getDpNumber());
				}
			}
		}
		if (null != patients && patients.size() > 0) {
			for (User p : patients) {
				if(!idSet.contains(p.getDpNumber())){
					items.add(new DoctorContactItem(p));
					idSet.add(p.getDpNumber());
				}
			}
		}
		return items;
	}
}
