/*
 * Hands out one shared SQLite connection through a single static instance, and rebuilds it through
 * DBaseHelper when it is missing or closed. init must run first, because reload and getConnection
 * pass the Context it stores to DBaseHelper.
 */
package net.eltatra.doctor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBConnectionManager {
	
	private static Context context;
	
	private static SQLiteDatabase database;

	private DBConnectionManager() {
		
	}
	
	private static DBConnectionManager dbConnectionManager = new DBConnectionManager();
	
	public static DBConnectionManager getInstance() {
		return dbConnectionManager;
	}
	
	public void reload() {
		DBaseHelper.reload();
		DBaseHelper.getInstance(context);
	}
	
	public void reset() {
		DBaseHelper.reset();
	}
	
	public static void init(Context context) {
		DBConnectionManager.context = context;
		DBaseHelper.getInstance(DBConnectionManager.context);
	}
	
	/**
	 * 返回已打开的database，否则重新创建并打开；失败时重试一次，仍失败返回null
	 */
	public synchronized SQLiteDatabase getConnection() {
		try {
			if (database != null && database.isOpen()) {
				return database;
			} else {
				DBaseHelper.reload();
				DBaseHelper myDbHelper = new DBaseHelper(context);
 
				myDbHelper.createDataBase();
 
				database = DBaseHelper.getInstance(context).getWritableDatabase();
				
				return database;
			}
		} catch (Exception sqle) {
			// Retries once with the same steps. The handle from this path is not stored in
			// database, so the next call runs the rebuild again.
			try {
				DBaseHelper.reload();
				DBaseHelper myDbHelper = new DBaseHelper(context);
	 
				myDbHelper.createDataBase();
	 
				DBaseHelper.getInstance(context);
				return DBaseHelper.getInstance(context).getWritableDatabase();
			} catch (Exception e) {
				// Both attempts failed, so callers must handle a null connection.
				return null;
			}
		}
	}
	
}
