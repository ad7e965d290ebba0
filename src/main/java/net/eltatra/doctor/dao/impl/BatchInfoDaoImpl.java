/*
 * Keeps batch chat records in the chatbatch table, one row per batch holding its id and name,
 * using the connection from DbConnectionManager. Writes catch exceptions and report them as a
 * false result, while reads return null, an empty list or an unfilled BatchChat when nothing
 * matches.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.dao.BatchInfoDao;
import net.eltatra.doctor.entity.BatchChat;
import net.eltatra.doctor.manager.DbConnectionManager;

public class BatchInfoDaoImpl implements BatchInfoDao {

	@Override
	public boolean createBatch(BatchChat mBatchChat) {
		boolean result = true;
		String sql = "insert into chatbatch(batchId,batchName) values(?,?)";
		try {
			DbConnectionManager.getInstance()
					.getConnection()
					.execSQL(
							sql,
							new Object[] { String.valueOf(mBatchChat.getBatchGroupId()),
									mBatchChat.getBatchName() });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	@Override
	public boolean deleteBatch(String batchId) {
		boolean result = true;
		String sql = "delete from chatbatch where batchId=?";
		try {
			DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[] { batchId });
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	@Override
	public List<BatchChat> getBatchs() {
		String sql = "select * from chatbatch";
		List<BatchChat> batchs = new ArrayList<BatchChat>();
		Cursor cursor = DbConnectionManager.getInstance().getConnection()
				.rawQuery(sql, null);
		// Each row becomes a new BatchChat, so the list has one entry per stored batch, in the
		// order SQLite returns them.
		while (cursor.moveToNext()) {
			BatchChat batchChat = new BatchChat();
			batchChat.setBatchGroupId(cursor.getLong(cursor
					.getColumnIndexOrThrow("batchId")));
			batchChat.setBatchName(cursor.getString(cursor
					.getColumnIndexOrThrow("batchName")));
			batchs.add(batchChat);
		}
		cursor.close();
		return batchs;
	}

	@Override
	public String getBatchName(String batchId) {
		String sql = "select batchName from chatbatch where batchId=?";
		String batchName = null;
		Cursor cursor = DbConnectionManager.getInstance().getConnection()
				.rawQuery(sql, new String[] { batchId });
		// If several rows share the id, the loop keeps the last name; with none, null is returned.
		while(cursor.moveToNext()){
			batchName = cursor.getString(cursor
					.getColumnIndexOrThrow("batchName"));
		}
		cursor.close();
		return batchName;
	}

	@Override
	public BatchChat getBatchById(String batchId) {
		String sql = "select * from chatbatch where batchId=?";
		// Created before the query so a missing id or a failed query still yields a non-null
		// BatchChat with no fields set.
		BatchChat batchChat = new BatchChat();
		try {
			Cursor cursor = DbConnectionManager.getInstance().getConnection()
					.rawQuery(sql, new String[] { batchId });
			
			while(cursor.moveToNext()){
				batchChat.setBatchGroupId(cursor.getLong(cursor.getColumnIndexOrThrow("batchId")));
				batchChat.setBatchName(cursor.getString(cursor.getColumnIndexOrThrow("batchName")));
			}
			cursor.close();
			return batchChat;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return batchChat;
	}


}
