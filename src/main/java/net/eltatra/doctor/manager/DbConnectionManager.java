/*
 * Hands out one shared writable SQLite database opened through DbOpenHelper. init must run first
 * to store the context that every reopen uses. getConnection then caches the database and, after a
 * helper reload, reopens it whenever it is missing or closed.
 */
package net.eltatra.doctor.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import net.eltatra.doctor.database.DbOpenHelper;
import net.eltatra.doctor.utils.CommonsLog;

public class DbConnectionManager {
    private static CommonsLog logger = CommonsLog.getLog(DbConnectionManager.class);
    private static DbConnectionManager dbConnectionManager = new DbConnectionManager();
    private static SQLiteDatabase database = null;
    private static Context context;

    private DbConnectionManager(){}

    public static DbConnectionManager getInstance(){
        return dbConnectionManager;
    }

    public void reload(){
        DbOpenHelper.reload();
        DbOpenHelper.getInstance(context);
    }

    public void reset(){
        DbOpenHelper.reset();
    }


    public static void init(Context context){
        DbConnectionManager.context = context;
        DbOpenHelper.getInstance(DbConnectionManager.context);
    }

    /**
     * If opening fails, it logs the error, reloads the helper and tries once more, returning that
     * database without caching it. If the retry also fails it returns null, so callers must handle
     * null.
     */
    public synchronized SQLiteDatabase getConnection(){
            try {
            if (database == null || !database.isOpen()){
                DbOpenHelper.reload();
                database = DbOpenHelper.getInstance(context).getWritableDatabase();
            }
            return database;
        }catch (Exception ex){
            logger.error("获取数据库连接失败",ex);
            try{
                DbOpenHelper.reload();
                DbOpenHelper.getInstance(context);
                return DbOpenHelper.getInstance(context).getWritableDatabase();
            } catch (Exception e) {
                logger.error("获取数据库连接失败",e);
            }
        }
        return null;
    }
}
