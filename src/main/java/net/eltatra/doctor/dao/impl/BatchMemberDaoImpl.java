/*
 * Stores batch membership as batchId and userId pairs in the batchmembers table. Bulk insertion
 * runs inside one transaction, reads collect the user ids of a batch, and removal deletes all rows
 * of a batch at once.
 */
package net.eltatra.doctor.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.dao.BatchMemberDao;
import net.eltatra.doctor.manager.DbConnectionManager;

public class BatchMemberDaoImpl implements BatchMemberDao{

	@Override
	public boolean burkInsert(List<String> members, String batchGroupId) {
		boolean succeed = false;
		// members must not be null; an empty list yields no rows and a false result.
		ContentValues[] initialValues = new ContentValues[members.size()];
		for (int i = 0; i < initialValues.length; i++) {
			ContentValues cv = new ContentValues();
			cv.put("batchId", batchGroupId);
			cv.put("userId", members.get(i));
			initialValues[i] = cv;
		}

		int rows = 0;
		SQLiteDatabase sd = DbConnectionManager.getInstance().getConnection();
		sd.beginTransaction();
		try {
			for (ContentValues m : initialValues) {
				// replace runs INSERT OR REPLACE, so a row conflicting on a unique constraint is
				// swapped out rather than failing; the returned row id is not checked, so rows
				// counts calls, not confirmed writes.
				DbConnectionManager.getInstance().getConnection().replace("batchmembers", null, m);
				rows++;
			}
			sd.setTransactionSuccessful();
		} finally {
			// endTransaction commits only after setTransactionSuccessful has run; if a replace
			// throws, every replace in the loop is rolled back.
			DbConnectionManager.getInstance().getConnection().endTransaction();
		}
		if (rows > 0) {
			succeed = true;
		}
		
		return succeed;
	}

	@Override
	public List<String> getBatchMember(String batchId) {
		String sql = "select userId from batchmembers where batchId=?";
		List<String> userList = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = DbConnectionManager.getInstance().getConnection()
					.rawQuery(sql, new String[] { batchId });
			while (cursor.moveToNext()) {
				userList.add(cursor.getString(cursor
						.getColumnIndexOrThrow("userId")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return userList;

	}

	@Override
	public boolean KickMember(String batchId) {
		boolean result = true;
		String sql = "delete from batchmembers where batchId=?";
		try {
			DbConnectionManager.getInstance().getConnection().execSQL(sql,new String[]{batchId});
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	


}
