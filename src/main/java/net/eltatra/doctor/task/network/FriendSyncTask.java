/*
 * Synchronises friends: the subscription list from the connection's user provider, plus the
 * current user's own info, is written to the local store one entry at a time and then returned. On
 * an exception, the partly processed list is still returned, or an empty list if none was fetched,
 * so the result is never null.
 */
package net.eltatra.doctor.task.network;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AppUtils;

public class FriendSyncTask extends BaseTask<Void, Void, List<User>> {
    private UserDaoImpl friendDao = new UserDaoImpl();

    @Override
    protected List<User> _doInBackground(Void... p) {
        List<User> subScribeList = null;
        try {
            subScribeList = ConnectionManager.getInstance().getConnection().getUserProvider().getSubScribeList();
            subScribeList.add(ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(AppUtils.getInstance().getCurrentUser()));
            for (User doctor : subScribeList) {
                friendDao.insertFriend(doctor);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // This also covers a null subscription list: the add on it throws, and the caller gets
            // an empty list.
            if (subScribeList == null) {
                subScribeList = new ArrayList<User>();
            }
        }
        return subScribeList;
    }

}
