/*
 * Loads the locally stored friends of the type given as the first parameter and turns them into
 * contact items. It leaves out the signed-in user and any repeat of a dp number already added.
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

/**
 * 获取朋友数据
 */
public class LoadFriendsTask extends TaskCallbacks<Integer, Void, List<DoctorContactItem>> {
	
	private UserDao friendDao;
	String tag = "AccessFriendTask";
	public LoadFriendsTask() {
		friendDao = new UserFriendDao();
	}
	
	@Override
	protected List<DoctorContactItem> _doInBackground(Integer... params) {
		List<DoctorContactItem> items = new ArrayList<DoctorContactItem>();
		List<User> users = friendDao.getAllUser(params[0]);
			
		Set<String> idSet = new HashSet<String>();
		if (null != users && users.size() > 0) {
			for (User p : users) {
				// The self check runs first, so the current user never enters idSet; for any later
				// duplicate, the first occurrence is the one kept.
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
