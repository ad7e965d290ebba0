/*
 * Lists the locally stored friends of the type given as the first parameter, together with their
 * properties. It leaves out the signed-in user, the patient whose dp number was passed to the
 * constructor, and repeats of a dp number already kept.
 */
package net.eltatra.doctor.request;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.PrefsHelper;

/**
 * 获取好友列表，除去自己以及患者自己
 * @dpnumber 患者手机号码
 */
public class LoadPatientFriendsTask extends TaskCallbacks<Integer, Void, List<User>> {
	
	private UserDao friendDao;
	private String patient_dpnumber; //患者手机号码
	
	public LoadPatientFriendsTask() {
		friendDao = new UserFriendDao();
		// Without a dp number, the string "patient" is the one excluded. Unless some user has that
		// dp number, only the current user and duplicates are filtered.
		patient_dpnumber = "patient";
	}
	
	public LoadPatientFriendsTask(String dpnumber) {
		friendDao = new UserFriendDao();
		patient_dpnumber = dpnumber;
	}
	@Override
	protected List<User> _doInBackground(Integer... params) {
		List<User> patients = new ArrayList<User>();
		List<User> users = friendDao.getAllUserAndProperties(params[0]);
			
		Set<String> idSet = new HashSet<String>();
		if (null != users && users.size() > 0) {
			for (int i = 0; i < users.size(); i++) {
				if(!users.get(i).getDpNumber().equals(PrefsHelper.getInstance().getCurrentUser())){
					if(!idSet.contains(users.get(i).getDpNumber())){
						if(!patient_dpnumber.equals(users.get(i).getDpNumber())){
							patients.add(users.get(i));
							idSet.add(users.get(i).getDpNumber());
						}
					}
				}
			}
		}	
		return patients;
	}

}
