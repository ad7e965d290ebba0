/*
 * Keeps the user ids belonging to each discussion room as roomId/userId rows in the discussmembers
 * table, using the connection shared through DbConnectionManager. burkInsert adds members,
 * getDiscussRoomMember lists them, and KickMember clears a room's whole membership.
 */
package net.eltatra.doctor.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.dao.DiscussRoomMembersDao;
import net.eltatra.doctor.manager.DbConnectionManager;

public class DiscussRoomMembersDaoImpl implements DiscussRoomMembersDao {
    /**
     * Writes one roomId/userId pair per list entry inside a single transaction, using replace so
     * that a conflicting row is overwritten instead of failing. num counts the calls made, so an
     * empty list returns false and a list of three returns true. endTransaction in finally commits
     * only if setTransactionSuccessful was reached.
     */
    @Override
    public boolean burkInsert(List<String> list, String id) {
        ContentValues[] cv = new ContentValues[list.size()];
        for (int i = 0; i < cv.length; i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("roomId", id);
            contentValues.put("userId", list.get(i));
            cv[i] = contentValues;
        }
        int num = 0;
        DbConnectionManager.getInstance().getConnection().beginTransaction();
        try {
            for (ContentValues contentValues : cv) {
                DbConnectionManager.getInstance().getConnection().replace("discussmembers", null, contentValues);
                num++;
            }
            DbConnectionManager.getInstance().getConnection().setTransactionSuccessful();
        } finally {
            DbConnectionManager.getInstance().getConnection().endTransaction();
        }
        return num > 0;
    }

    /**
     * Returns the room's user ids; on a query error the exception is printed and whatever ids were
     * read so far are returned.
     */
    @Override
    public List<String> getDiscussRoomMember(String roomId) {
        String sql = "select userId from discussmembers where roomId=?";
        List<String> userList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{roomId});
            while (cursor.moveToNext()) {
                userList.add(cursor.getString(cursor.getColumnIndexOrThrow("userId")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return userList;
    }

    /**
     * Removes every member row of the room, not a single user; the result is false only when
     * execSQL throws.
     */
    @Override
    public boolean KickMember(String roomId) {
        boolean backer = true;
        String sql = "delete from discussmembers where roomId=?";
        try {
            DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{roomId});
        } catch (Exception e) {
            e.printStackTrace();
            backer = false;
        }
        return backer;
    }


}
