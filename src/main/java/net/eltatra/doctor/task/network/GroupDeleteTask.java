/*
 * Destroys a chat group on the server by id, then deletes its local record only if that succeeded.
 * The result is the local delete's outcome, or false when the server refused.
 */
package net.eltatra.doctor.task.network;

import net.eltatra.doctor.dao.GroupInfoDao;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;

public class GroupDeleteTask extends BaseTask<String, Void, Boolean> {
    GroupInfoDao dao = new GroupInfoDaoImpl();

    @Override
    protected Boolean _doInBackground(String... params) {

        if (ConnectionManager.getInstance().getConnection().getGroupProvider().destroyGroup(params[0])) {
            return dao.deleteGroup(params[0]);
        }
        return false;
    }
}
