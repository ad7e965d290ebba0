/*
 * Adds users to an existing chat group, or creates a group and fills it, as chosen by params[2].
 * params[0] is the group name or id, params[1] a mutable List of user ids, and params[2] anything
 * whose text parses as a boolean. Both paths invite users one at a time, join the group, then
 * store the members locally. A failed invite returns false at once and leaves the earlier invites
 * in place.
 */
package net.eltatra.doctor.task.network;

import java.util.List;

import net.eltatra.d2p.doctor.beans.ChatGroup;
import net.eltatra.doctor.config.ParamsConf;
import net.eltatra.doctor.dao.GroupInfoDao;
import net.eltatra.doctor.dao.GroupMemberDao;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.dao.impl.GroupMemberDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AppUtils;

public class GroupAddTask extends BaseTask<Object, Void, Boolean> {
    private GroupInfoDao infoDao = new GroupInfoDaoImpl();
    private GroupMemberDao memberDao = new GroupMemberDaoImpl();

    @Override
    protected Boolean _doInBackground(Object... params) {

        // parseBoolean accepts only "true" in any case. So {"g1", ["a","b"], true} invites a and b
        // to g1, while false, "yes" or any other text takes the create path.
        if (Boolean.parseBoolean(params[2].toString())) {
            for (int i = 0; i < ((List<String>) params[1]).size(); i++) {
                if (!ConnectionManager.getInstance().getConnection().getGroupProvider().invite(params[0].toString(), ((List<String>) params[1]).get(i).toString(), "欢迎加入" + params[0].toString())) {
                    return false;
                }
            }
            ConnectionManager.getInstance().getConnection().getGroupProvider().joinGroup(params[0].toString());

            memberDao.burkInsert((List<String>) params[1], params[0].toString());
            return true;
        } else {
            try {
                ChatGroup chatGroup = new ChatGroup();
                chatGroup.setGroupName(params[0].toString());
                ChatGroup cGroup = ConnectionManager.getInstance().getConnection().getGroupProvider().createGroup(chatGroup);
                // This flag stays true when the server returns no group, but the join and insert
                // below also require cGroup to be non-null, so that case ends in false.
                boolean isCreate = true;
                if (cGroup != null) {
                    isCreate = infoDao.createGroup(cGroup);
                    // The new group's id is written to the static ParamsConf.NEWGROUP_GROUPID
                    // field, where other code can read it.
                    ParamsConf.NEWGROUP_GROUPID = cGroup.getGroupId();
                }


                for (int i = 0; i < ((List<String>) params[1]).size(); i++) {
                    if (!ConnectionManager.getInstance().getConnection().getGroupProvider().invite(cGroup.getGroupId(), ((List<String>) params[1]).get(i).toString(), "欢迎加入" + params[0].toString())) {
                        return false;
                    }
                }


                if (cGroup != null && isCreate) {
                    ConnectionManager.getInstance().getConnection().getGroupProvider().joinGroup(cGroup.getGroupId());

                    ((List<String>) params[1]).add(AppUtils.getInstance().getCurrentUser());
                    return memberDao.burkInsert((List<String>) params[1], cGroup.getGroupId());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return false;
        }

    }
}
