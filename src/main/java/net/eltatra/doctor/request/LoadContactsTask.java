/*
 * Loads the locally stored friends of type 2 into contact items. It skips the signed-in user's own
 * dp number and any dp number already added, so the list keeps the first entry per number in
 * stored order.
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
import net.eltatra.doctor.util2.PrefsHelper;

public class LoadContactsTask extends TaskCallbacks<Void, Void, List<DoctorContactItem>> {

	@Override
	protected List<DoctorContactItem> _doInBackground(Void... params) {
		UserDao friendDao = new UserFriendDao();
		// the type 1 list is queried but only the type 2 list is used
		friendDao.getAllUser(1);
		List<User> patients = new UserFriendDao().getAllUser(2);

		Set<String> idSet = new HashSet<String>();
		List<DoctorContactItem> items = new ArrayList<DoctorContactItem>();

		if (null != patients && patients.size() > 0) {
			for (User p : patients) {
				// The current user is read from PrefsHelper on each pass. A user whose dp number
				// is null would throw here.
				if(!p.getDpNumber().equals(PrefsHelper.getInstance().getCurrentUser())){
					if(!idSet.contains(p.getDpNumber())){
						items.add(new DoctorContactItem(p));
						idSet.add(p.getDpNumber());
					}
				}
			}
		}
		return items;
	}
}
