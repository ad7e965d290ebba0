/*
 * Resolves a user record for an OfUser, first from the local UserDaoImpl by dpnumber and, if
 * nothing is stored there, from the connection's user provider. Whichever source answers, the
 * returned User gets the OfUser's encrypted password set on it. A null or empty dpnumber skips
 * both lookups and returns null.
 */
package net.eltatra.doctor.task.network;

import net.eltatra.d2p.doctor.beans.OfUser;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.CommonsLog;

public class GetUserInfoExtTask extends BaseTask<OfUser, Void, User> {
    private CommonsLog logger = CommonsLog.getLog(getClass());

    UserDaoImpl doctorDao = new UserDaoImpl();

    @Override
    protected User _doInBackground(OfUser... params) {
        User d = null;
        OfUser arg = params[0];
        if (arg != null && arg.getDpnumber() != null && !arg.getDpnumber().equals("")) {
            d = doctorDao.getFriendById(arg.getDpnumber());
            if (d != null) {
                d.setPassword(arg.getEncryptedpassword());
            } else {
                try {
                    d = ConnectionManager.getInstance().getConnection().getUserProvider().getUserInfo(arg.getDpnumber());
                    if (d != null) {
                        d.setPassword(arg.getEncryptedpassword());
                    }
                } catch (Exception ex) {
                    logger.warning("获取用户信息失败", ex);
                    d = null;
                }
            }
        }
        return d;
    }
}
