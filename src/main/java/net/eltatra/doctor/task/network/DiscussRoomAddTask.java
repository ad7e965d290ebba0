/*
 * Adds members to a chat group through the connection's group provider, with two modes chosen by a
 * boolean flag. With the flag true, param[0] is an existing group id: each member in param[1] is
 * invited, the current connection joins, and the members are bulk-saved locally. With the flag
 * false, param[0] is a group name: a new group is created on the server and stored locally, the
 * members are invited, and only when both creation and the local save succeed does the connection
 * join, add the current user to the list and save all members under the new group id.
 */
package net.eltatra.doctor.task.network;

import java.util.List;

import net.eltatra.d2p.doctor.beans.ChatGroup;
import net.eltatra.doctor.dao.DiscussRoomMembersDao;
import net.eltatra.doctor.dao.GroupInfoDao;
import net.eltatra.doctor.dao.impl.DiscussRoomMembersDaoImpl;
import net.eltatra.doctor.dao.impl.GroupInfoDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.utils.AppUtils;

public class DiscussRoomAddTask extends BaseTask<Object, Void, Boolean> {

    private GroupInfoDao infoDao = new GroupInfoDaoImpl();
    private DiscussRoomMembersDao memberDao = new DiscussRoomMembersDaoImpl();

    @Override
    protected Boolean _doInBackground(Object... param) {

        // Parameters are positional: param[0] a group id or name, param[1] a List<String> of
        // member ids, param[2] anything whose toString is "true" or "false"; the cast and parse
        // rely on that layout.
        if (Boolean.parseBoolean(param[2].toString())) { // 群组
            for (int i = 0; i < ((List<String>) param[1]).size(); i++) {
                // The first failed invite returns false at once; members invited before it stay
                // invited, and no join or local save happens.
                if (!ConnectionManager.getInstance().getConnection().getGroupProvider().
                        invite(param[0].toString(), ((List<String>) param[1]).get(i).toString(), "欢迎加入" + param[0].toString()))
                    return false;
            }

            ConnectionManager.getInstance().getConnection().getGroupProvider().joinGroup(param[0].toString());
            // The result of the bulk insert is not checked here; this branch returns true once
            // every invite has succeeded.
            memberDao.burkInsert(((List<String>) param[1]), param[0].toString());
            return true;
        } else {
            try {
                // Starts true so that, if createGroup returns null, local is left unchanged; the
                // null group itself then keeps the join step below from running.
                boolean local = true;
                ChatGroup group = new ChatGroup();
                group.setGroupName(param[0].toString());
                // The provider returns the created group, whose id is used from here on instead of
                // the name in param[0].
                group = ConnectionManager.getInstance().getConnection().getGroupProvider().createGroup(group);

                if (group != null) local = infoDao.createGroup(group);

                for (int i = 0; i < ((List<String>) param[1]).size(); i++) {
                    if (!ConnectionManager.getInstance().getConnection().getGroupProvider().
                            invite(group.getGroupId(), ((List<String>) param[1]).get(i).toString(), "欢迎加入" + param[0].toString()))
                        return false;
                }

                // Joining and saving members require both a created group and a successful local
                // insert; otherwise the method ends with false.
                if (null != group && local) {
                    ConnectionManager.getInstance().getConnection().getGroupProvider().joinGroup(group.getGroupId());
                    ((List<String>) param[1]).add(AppUtils.getInstance().getCurrentUser());
                    // Returns the bulk insert's own success flag, unlike the existing-group
                    // branch, which always reports true at this point.
                    return memberDao.burkInsert(((List<String>) param[1]), group.getGroupId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when the new-group branch fails its creation or local save, or when it catches
        // an exception.
        return false;
    }


}
