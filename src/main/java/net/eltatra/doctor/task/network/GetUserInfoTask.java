/*
 * Looks up a user by the number in params[0], trying the local UserDaoImpl first and falling back
 * to the connection's user provider when nothing is stored locally. A failed remote lookup is
 * logged and gives null.
 */
package net.eltatra.doctor.task.network;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.CommonsLog;

public class GetUserInfoTask extends BaseTask<String, Void, User> {
    private CommonsLog logger = CommonsLog.getLog(getClass());

    UserDaoImpl doctorDao = new UserDaoImpl();

    @Override
    protected User _doInBackground(String... params) {
        User d;
        // There is no blank check: the number goes to the DAO exactly as given.
        d = doctorDao.getFriendById(params[0]);
        if (d == null) {
            try {
                d = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(params[0]);
            } catch (Exception ex) {
                logger.warning("获取用户信息失败", ex);
                d = null;
            }
        }
        return d;
    }
}
