/*
 * Stores discussion rooms in the local discussroom table through the shared connection from
 * DbConnectionManager, flattening each DiscussRoomInfo and its IllcaseSummary into one row. The
 * ext1 column holds the priority and ext2 holds the discussion content. createDiscussRoom seeds
 * ext1 with the current time in milliseconds and ext2 with an empty string, updateDiscussRoomInfo
 * overwrites both, and getDiscussRoom lists rooms by ext1 descending. createDiscussRoom first
 * reads the room back through getDiscussRoomInfoId, so an existing roomId is left unchanged.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.eltatra.d2p.doctor.beans.DiscussRoomInfo;
import net.eltatra.d2p.doctor.beans.IllcaseSummary;
import net.eltatra.doctor.dao.DiscussRoomInfoDao;
import net.eltatra.doctor.manager.DbConnectionManager;

public class DiscussRoomInfoDaoImpl implements DiscussRoomInfoDao {
    /**
     * Inserts only when no row with the same roomId exists; an existing room is left as it is and
     * the call still returns true. Any exception, including one from a null IllcaseSummary, is
     * printed and makes the result false.
     */
    @Override
    public boolean createDiscussRoom(DiscussRoomInfo discussRoomInfo) {
        boolean back = true;
        String sql = "insert into discussroom(roomId,illcaseId,guid,cpid,createTime,headerPath,username,diagnose,remark,illprocess,sampleimage,ext1,ext2) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        DiscussRoomInfo stored;
        try {
            // getDiscussRoomInfoId returns an empty object rather than null when nothing matches,
            // so the roomId check below is what detects a missing room; null comes back only when
            // the query itself throws.
            stored = this.getDiscussRoomInfoId(discussRoomInfo.getRoomId());
            if (stored == null || stored.getRoomId() == null){
                // The last two values fill ext1 and ext2. A room inserted at 5000 ms gets priority
                // 5000 and sorts above one inserted at 3000 ms until updateDiscussRoomInfo changes
                // either value.
                DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[]{discussRoomInfo.getRoomId(), discussRoomInfo.getIllcaseId(), discussRoomInfo.getIllcaseSummary().getGuid(), discussRoomInfo.getIllcaseSummary().getCpid(), discussRoomInfo.getIllcaseSummary().getCreateTime(), discussRoomInfo.getIllcaseSummary().getHeaderPath(), discussRoomInfo.getIllcaseSummary().getUsername(), discussRoomInfo.getIllcaseSummary().getDiagnose(), discussRoomInfo.getIllcaseSummary().getRemark(), discussRoomInfo.getIllcaseSummary().getIllprocess(), discussRoomInfo.getIllcaseSummary().getSampleimage(), (new Date().getTime()), ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
            back = false;
        }
        return back;
    }

    /**
     * Deletes every row with the given roomId and returns true, even when nothing matched; an
     * exception from execSQL is not caught here and reaches the caller.
     */
    @Override
    public boolean deleteDiscussRoom(String RoomId) {
        boolean back = true;
        String sql = "delete from discussroom where roomId=?";
        DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{RoomId});
        return back;
    }

    /**
     * Builds one DiscussRoomInfo per row, highest ext1 first; an empty table yields an empty list.
     */
    @Override
    public List<DiscussRoomInfo> getDiscussRoom() {
        String sql = "select * from discussroom order by ext1 desc";
        List<DiscussRoomInfo> list = new ArrayList<DiscussRoomInfo>();
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            DiscussRoomInfo discussRoomInfo = new DiscussRoomInfo();
            discussRoomInfo.setRoomId(cursor.getString(cursor.getColumnIndexOrThrow("roomId")));
            discussRoomInfo.setIllcaseId(cursor.getString(cursor.getColumnIndexOrThrow("illcaseId")));
            IllcaseSummary summary = new IllcaseSummary();
            summary.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("guid")));
            summary.setCpid(cursor.getString(cursor.getColumnIndexOrThrow("cpid")));
            summary.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("createTime")));
            summary.setHeaderPath(cursor.getString(cursor.getColumnIndexOrThrow("headerPath")));
            summary.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
            summary.setDiagnose(cursor.getString(cursor.getColumnIndexOrThrow("diagnose")));
            summary.setIllprocess(cursor.getString(cursor.getColumnIndexOrThrow("illprocess")));
            summary.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("remark")));
            summary.setSampleimage(cursor.getString(cursor.getColumnIndexOrThrow("sampleimage")));
            discussRoomInfo.setIllcaseSummary(summary);
            // ext2 and ext1 are read back as discussion content and priority, the same columns
            // that updateDiscussRoomInfo writes.
            discussRoomInfo.setDiscussContent(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
            discussRoomInfo.setPriority(cursor.getLong(cursor.getColumnIndexOrThrow("ext1")));
            list.add(discussRoomInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns an object whenever the query runs: with no match every field stays unset, and if
     * several rows shared a roomId the loop would keep the last row's values. Null is returned
     * only when rawQuery throws.
     */
    @Override
    public DiscussRoomInfo getDiscussRoomInfoId(String roomId) {
        String sql = "select * from discussroom where roomId=?";
        Cursor cursor;
        try {
            cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{roomId});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        DiscussRoomInfo discussRoomInfo = new DiscussRoomInfo();
        while (cursor.moveToNext()) {
            discussRoomInfo.setRoomId(cursor.getString(cursor.getColumnIndexOrThrow("roomId")));
            discussRoomInfo.setIllcaseId(cursor.getString(cursor.getColumnIndexOrThrow("illcaseId")));
            IllcaseSummary summary = new IllcaseSummary();
            summary.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("guid")));
            summary.setCpid(cursor.getString(cursor.getColumnIndexOrThrow("cpid")));
            summary.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("createTime")));
            summary.setHeaderPath(cursor.getString(cursor.getColumnIndexOrThrow("headerPath")));
            summary.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
            summary.setDiagnose(cursor.getString(cursor.getColumnIndexOrThrow("diagnose")));
            summary.setIllprocess(cursor.getString(cursor.getColumnIndexOrThrow("illprocess")));
            summary.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("remark")));
            summary.setSampleimage(cursor.getString(cursor.getColumnIndexOrThrow("sampleimage")));
            discussRoomInfo.setIllcaseSummary(summary);
            discussRoomInfo.setDiscussContent(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
            discussRoomInfo.setPriority(cursor.getLong(cursor.getColumnIndexOrThrow("ext1")));
        }
        cursor.close();
        return discussRoomInfo;
    }

    /**
     * Overwrites priority (ext1) and discussion content (ext2) for the room; a roomId with no row
     * changes nothing and still returns true, while an exception yields false.
     */
    @Override
    public boolean updateDiscussRoomInfo(String roomId, long priority, String discussContent) {
        boolean back = true;
        String sql = "update discussroom set ext1=?,ext2=? where roomId=?";
        try {
            DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[]{priority, discussContent, roomId});
        } catch (Exception e) {
            e.printStackTrace();
            back = false;
        }
        return back;
    }
}
