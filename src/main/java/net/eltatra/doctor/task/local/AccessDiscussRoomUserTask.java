/*
 * Lists the members of a discussion room: the member ids come from the live connection's group
 * provider for the room id in params[0], and each id is resolved against the local user store,
 * leaving out ids with no stored user.
 */
package net.eltatra.doctor.task.local;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.dao.DiscussRoomMembersDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.DiscussRoomMembersDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.LogUtil;

public class AccessDiscussRoomUserTask extends BaseTask<String, Void, List<User>> {

	private UserDaoImpl userDao = new UserDaoImpl();
	private DiscussRoomMembersDao memberDao = new DiscussRoomMembersDaoImpl();
	@Override
	protected List<User> _doInBackground(String... params) {
		List<User> listUser = new ArrayList<User>();
		List<String> list = ConnectionManager.getInstance().getConnection().getGroupProvider().getGroupMembers(params[0]);
		LogUtil.e("roomId::::::::::", params[0]);
		// A null member list from the provider gives an empty list, not null, so callers can
		// iterate the result without checking.
		if (list == null) {
			return listUser;
		}
		LogUtil.e("list.size()::::::::::", list.size() + "");
		for(int i = 0, size = list.size(); i< size; i++) {
			User user = userDao.getFriendById(list.get(i));
			if(user != null) {
				listUser.add(user);
			}
		}
		return listUser;
	}

}
