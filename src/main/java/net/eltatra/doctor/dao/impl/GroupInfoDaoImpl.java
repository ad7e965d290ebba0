/*
 * Caches chat groups in the chatgroups table via the shared DbConnectionManager connection.
 * createGroup calls deleteGroup before inserting, so saving a group again replaces its row instead
 * of duplicating it. The read methods fill only groupId and groupName on the ChatGroup objects
 * they return, and getGroupName returns the bare name.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.ChatGroup;
import net.eltatra.doctor.dao.GroupInfoDao;
import net.eltatra.doctor.manager.DbConnectionManager;

public class GroupInfoDaoImpl implements GroupInfoDao {

    /**
     * Deletes and then inserts as two separate statements. The boolean from deleteGroup is
     * ignored, and only an insert error makes the result false.
     */
    public boolean createGroup(ChatGroup chatGroup) {
        boolean result = true;
        this.deleteGroup(chatGroup.getGroupId());
        String sql = "insert into chatgroups (groupId,groupName,groupDesc,groupNum,createAt,createBy) values(?,?,?,?,?,?)";
        try {
            DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[]{chatGroup.getGroupId(), chatGroup.getGroupName(), chatGroup.getGroupDesc(), chatGroup.getGroupNum(), chatGroup.getCreateAt(), chatGroup.getCreateBy()});
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a ChatGroup even when no row matches, with its fields left unset; only the first
     * matching row is read, and null comes back only on an exception. The finally block closes the
     * cursor on both paths.
     */
    public ChatGroup getChatGroupByGroupId(final String groupId) {
        String sql = "select * from chatgroups where groupId=?";
        Cursor cursor = null;
        try {
            cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{groupId});
            ChatGroup group = new ChatGroup();
            if (cursor.moveToNext()) {
                group.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("groupId")));
                group.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow("groupName")));
            }
            return group;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Returns null when no row matches. With several rows the last name wins, because the loop
     * keeps overwriting back. Errors are printed and also give null.
     */
    @Override
    public String getGroupName(String groupId) {
        String sql = "select groupName from chatgroups where groupId=?";
        Cursor cursor = null;
        String back = null;
        try {
            cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{groupId});
            while (cursor.moveToNext()) {
                back = cursor.getString(cursor.getColumnIndexOrThrow("groupName"));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return back;
    }

    /**
     * Lists groups with the newest createAt first; on an error the groups read so far are
     * returned.
     */
    public List<ChatGroup> getJoinGroups() {
        String sql = "select * from chatgroups order by createAt desc";
        List<ChatGroup> list = new ArrayList<ChatGroup>();
        Cursor cursor = null;
        try {
            cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ChatGroup goup = new ChatGroup();
                goup.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("groupId")));
                goup.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow("groupName")));
                list.add(goup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * Removes every row for the groupId and returns true unless execSQL throws.
     */
    public boolean deleteGroup(String groupId) {
        boolean result = true;
        String sql = "delete from chatgroups where groupId=?";
        try {
            DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{groupId});
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }
}
