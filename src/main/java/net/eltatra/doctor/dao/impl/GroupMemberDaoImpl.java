/*
 * Stores group membership as groupId/userId rows in the groupmembers table through the shared
 * DbConnectionManager connection. insertMember and burkInsert each write a list of user ids for
 * one group inside a transaction. insertMember uses plain inserts with empty createAt and remark,
 * burkInsert uses replace, and getGroupMember reads the ids back.
 */
package net.eltatra.doctor.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.dao.GroupMemberDao;
import net.eltatra.doctor.manager.DbConnectionManager;

public class GroupMemberDaoImpl implements GroupMemberDao {

    /**
     * Binds groupId and userId, then empty strings for createAt and remark.
     */
    private final String INSERTMEMBER = "insert into groupmembers (groupId,userId,createAt,remark) values(?,?,?,?)";
    private final String GETGROUPMEMBER = "select userId from groupmembers where groupId=?";

    public GroupMemberDaoImpl() {
    }


    /**
     * All-or-nothing: an exception from any insert skips setTransactionSuccessful, so
     * endTransaction rolls the whole batch back and the outer catch returns false. An empty list
     * runs no inserts and returns true.
     */
    public boolean insertMember(List<String> members, String groupId) {
        try {
            DbConnectionManager.getInstance().getConnection().beginTransaction();
            try {
            int i = 0;
            for (final int length = members.size(); i < length; i++) {
                DbConnectionManager.getInstance().getConnection().execSQL(INSERTMEMBER, new String[]{groupId, members.get(i), "", ""});
            }
            DbConnectionManager.getInstance().getConnection().setTransactionSuccessful();
            } finally {
                DbConnectionManager.getInstance().getConnection().endTransaction();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the user ids stored for the group, or an empty list when there are none.
     */
    public List<String> getGroupMember(String groupId) {
        List<String> userList = new ArrayList<String>();
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(GETGROUPMEMBER, new String[]{groupId});
        while (cursor.moveToNext()) {
            userList.add(cursor.getString(cursor.getColumnIndexOrThrow("userId")));
        }
        cursor.close();
        return userList;
    }

    /**
     * Replaces each groupId/userId pair within one transaction; num counts replace calls, so the
     * result is false only for an empty list.
     */
    @Override
    public boolean burkInsert(List<String> list, String id) {
        ContentValues[] cv = new ContentValues[list.size()];
        for (int i = 0; i < cv.length; i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("groupId", id);
            contentValues.put("userId", list.get(i));
            cv[i] = contentValues;
        }
        /*******************
         * notes:插入表名，强制去空，值的集合
         *******************/
        int num = 0;
        DbConnectionManager.getInstance().getConnection().beginTransaction();
        try {
            for (ContentValues contentValues : cv) {
                DbConnectionManager.getInstance().getConnection().replace("groupmembers", null, contentValues);
                num++;
            }
            DbConnectionManager.getInstance().getConnection().setTransactionSuccessful();
        } finally {
            DbConnectionManager.getInstance().getConnection().endTransaction();
        }
        return num > 0;
    }
}
