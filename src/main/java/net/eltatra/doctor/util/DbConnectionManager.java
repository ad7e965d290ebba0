/*
 * Hands out one shared writable SQLite database from UserDbHelper behind a static singleton. init
 * must run first, because getConnection and reload pass the stored context to
 * UserDbHelper.getInstance. getConnection reuses the cached database while it is still open;
 * otherwise it reloads the helper and caches a freshly opened one.
 */
package net.eltatra.doctor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.eltatra.doctor.database.UserDbHelper;
import net.eltatra.doctor.util2.AppLogger;

public class DbConnectionManager {
	
	private static AppLogger logger = AppLogger.getLog(DbConnectionManager.class);
	
	private static Context context;
	
	private DbConnectionManager() {
	}
	
	private static DbConnectionManager dbConnectionManager = new DbConnectionManager();
	
	public static DbConnectionManager getInstance() {
		return dbConnectionManager;
	}
	
	public static void init(Context context) {
		DbConnectionManager.context = context;
		UserDbHelper.getInstance(DbConnectionManager.context);
	}
	
	private static SQLiteDatabase database;
	
	/**
	 * If opening throws, the error is logged and the helper is reloaded for one more try, which
	 * returns null when it also fails.
	 */
	public synchronized SQLiteDatabase getConnection() {
		try {
			if(database != null && database.isOpen()) {
				return database;
			}
			
			UserDbHelper.reload();
			database = UserDbHelper.getInstance(context).getWritableDatabase();
			
			return database;
		} catch(Exception e) {
			logger.error("获取数据库连接失败", e);
			// the fallback connection is returned but not cached
			SQLiteDatabase connection;
			try {
				UserDbHelper.reload();
				UserDbHelper.getInstance(context);
				connection = UserDbHelper.getInstance(context).getWritableDatabase();
			} catch (Exception e1) {
				logger.error("获取数据库连接失败", e1);
				return null;
			}
			return connection;
		}
	}
	
	public void reload() {
		UserDbHelper.reload();
		UserDbHelper.getInstance(context);
	}
	
	public void reset() {
		UserDbHelper.reset();
	}
	
}
