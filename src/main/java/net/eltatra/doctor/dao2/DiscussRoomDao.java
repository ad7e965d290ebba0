/*
 * Stores discussion rooms in the SQLite table discussroom through the shared DbConnectionManager
 * connection, flattening each DiscussRoomInfo and its IllCaseSummary into one row keyed by roomId.
 * The ext1 column holds a priority, which starts as the insert time in milliseconds, and
 * getDiscussRoom sorts on it. The ext2 column holds discussion content; it is empty on insert and
 * changed only through updateDiscussRoomInfo. createDiscussRoom first calls getDiscussRoomInfoId
 * so that a roomId already stored is left untouched rather than inserted again.
 */
package net.eltatra.doctor.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.eltatra.doctor.bean.IllCaseSummary;
import net.eltatra.doctor.bean.DiscussRoomInfo;
import net.eltatra.doctor.util.DbConnectionManager;

public class DiscussRoomDao {

	/**
	 * Returns true both when a row was inserted and when the room already existed; false only when
	 * an exception was thrown, for example a NullPointerException from a null IllcaseSummary.
	 */
	public boolean createDiscussRoom(DiscussRoomInfo discussRoomInfo) {
		try {
			DiscussRoomInfo discussRoomInfoOld = getDiscussRoomInfoId(discussRoomInfo.getRoomId());
			// getDiscussRoomInfoId returns an empty object with a null roomId when no row matches,
			// so the roomId check is what detects absence; the null check covers a failed query.
			if(discussRoomInfoOld == null || discussRoomInfoOld.getRoomId() == null) {
	       SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
			// Thirteen placeholders: the last two set ext1 to the current time in milliseconds as
			// the initial priority and ext2 to an empty discussion content.
			db.execSQL("insert into discussroom(roomId,illcaseId,guid,cpid,createTime,headerPath,username,diagnose,remark,illprocess,sampleimage,ext1,ext2) values(?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] { discussRoomInfo.getRoomId(), discussRoomInfo.getIllcaseId(), 
					discussRoomInfo.getIllcaseSummary().getGuid(), discussRoomInfo.getIllcaseSummary().getCpid(), discussRoomInfo.getIllcaseSummary().getCreateTime(), discussRoomInfo.getIllcaseSummary().getHeaderPath(),
					discussRoomInfo.getIllcaseSummary().getUsername(), discussRoomInfo.getIllcaseSummary().getDiagnose(), discussRoomInfo.getIllcaseSummary().getRemark(),
					discussRoomInfo.getIllcaseSummary().getIllprocess(), discussRoomInfo.getIllcaseSummary().getSampleimage(), new Date().getTime(),""});
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Always returns true; an exception from execSQL propagates to the caller instead of turning
	 * into false.
	 */
	public boolean deleteDiscussRoom(String roomId) {
		SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
		db.execSQL("delete from discussroom where roomId=?", new String[]{roomId});
		return true;
	}

	public List<DiscussRoomInfo> getDiscussRoom() {
		List<DiscussRoomInfo> list = new ArrayList<DiscussRoomInfo>();
		SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
		// Larger ext1 values come first: a room with priority 1700 is listed before one with 1500.
		Cursor cursor = db.rawQuery("select * from discussroom order by ext1 desc", null);
		while(cursor.moveToNext()) {
				DiscussRoomInfo discussRoomInfo = new DiscussRoomInfo();
			discussRoomInfo.setRoomId(cursor.getString(cursor.getColumnIndexOrThrow("roomId")));
			discussRoomInfo.setIllcaseId(cursor.getString(cursor.getColumnIndexOrThrow("illcaseId")));
			IllCaseSummary illCaseSummary = new IllCaseSummary();
			illCaseSummary.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("guid")));
			illCaseSummary.setCpid(cursor.getString(cursor.getColumnIndexOrThrow("cpid")));
			illCaseSummary.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("createTime")));
			illCaseSummary.setHeaderPath(cursor.getString(cursor.getColumnIndexOrThrow("headerPath")));
			illCaseSummary.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
			illCaseSummary.setDiagnose(cursor.getString(cursor.getColumnIndexOrThrow("diagnose")));
			illCaseSummary.setIllprocess(cursor.getString(cursor.getColumnIndexOrThrow("illprocess")));
			illCaseSummary.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("remark")));
			illCaseSummary.setSampleimage(cursor.getString(cursor.getColumnIndexOrThrow("sampleimage")));
			discussRoomInfo.setIllcaseSummary(illCaseSummary);
			discussRoomInfo.setDiscussContent(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
			discussRoomInfo.setPriority(cursor.getLong(cursor.getColumnIndexOrThrow("ext1")));
			list.add(discussRoomInfo);
		}
		cursor.close();
		return list;
	}
	
	
	/**
	 * Returns an empty DiscussRoomInfo, not null, when no row matches; if several rows share the
	 * roomId, the last one read overwrites the earlier ones. Null is returned only when the query
	 * throws or reading raises IllegalStateException.
	 */
	public DiscussRoomInfo getDiscussRoomInfoId(String roomId) {
		Cursor cursor;
		try {
			SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
			cursor = db.rawQuery("select * from discussroom where roomId=?", new String[]{roomId});
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		DiscussRoomInfo discussRoomInfo = null;
		try {
			discussRoomInfo = new DiscussRoomInfo();
			while(cursor.moveToNext()) {
				discussRoomInfo.setRoomId(cursor.getString(cursor.getColumnIndexOrThrow("roomId")));
				discussRoomInfo.setIllcaseId(cursor.getString(cursor.getColumnIndexOrThrow("illcaseId")));
				IllCaseSummary illCaseSummary = new IllCaseSummary();
				illCaseSummary.setGuid(cursor.getString(cursor.getColumnIndexOrThrow("guid")));
				illCaseSummary.setCpid(cursor.getString(cursor.getColumnIndexOrThrow("cpid")));
				illCaseSummary.setCreateTime(cursor.getLong(cursor.getColumnIndexOrThrow("createTime")));
				illCaseSummary.setHeaderPath(cursor.getString(cursor.getColumnIndexOrThrow("headerPath")));
				illCaseSummary.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
				illCaseSummary.setDiagnose(cursor.getString(cursor.getColumnIndexOrThrow("diagnose")));
				illCaseSummary.setIllprocess(cursor.getString(cursor.getColumnIndexOrThrow("illprocess")));
				illCaseSummary.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("remark")));
				illCaseSummary.setSampleimage(cursor.getString(cursor.getColumnIndexOrThrow("sampleimage")));
				discussRoomInfo.setIllcaseSummary(illCaseSummary);
				discussRoomInfo.setDiscussContent(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
				discussRoomInfo.setPriority(cursor.getLong(cursor.getColumnIndexOrThrow("ext1")));
			}
			cursor.close();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			discussRoomInfo = null;
		}
		return discussRoomInfo;
	}
	
	/**
	 * Overwrites the priority (ext1) and content (ext2) of one room; an unknown roomId matches no
	 * row and still returns true.
	 */
	public boolean updateDiscussRoomInfo(String roomId, long priority, String discussContent) {
		try {
			SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
			db.execSQL("update discussroom set ext1=?,ext2=? where roomId=?", new Object[]{priority,discussContent,roomId});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
