/*
 * Installs the prebuilt DoctorDb.db asset in the same way as DoctorDbHelper, using the same file
 * name and dbVersion 7, but each instance is built separately and keeps its own context.
 * createDataBase copies the asset when the file is missing, cannot be opened, or has a version
 * other than 7; openDataBase then opens it read-write into myDataBase. onUpgrade, which
 * SQLiteOpenHelper runs when DBConf.DB_VERSION is above the version stored in its own database,
 * rebuilds only the expressions table.
 */
package net.eltatra.doctor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExpressionDbHelper extends SQLiteOpenHelper {
	/**
	 * Never replaced with the platform's database directory, so this literal path is used for
	 * every check, copy and open.
	 */
	private String DB_PATH = "/data/data/net.eltatra.doctor/databases/";
	private String DB_NAME = "DoctorDb.db";
	private int dbVersion = 7;
	private SQLiteDatabase myDataBase ;
	/**
	 * Held per instance; copyDataBase reads the asset through it.
	 */
	private final Context myContext;
	
	public ExpressionDbHelper(Context context) {
		super(context, DBConf.DB_NAME, null, DBConf.DB_VERSION);
		this.myContext = context;
	}
	
	private boolean checkDataBase(){
    	boolean result = false;
		try {
			String myPath = DB_PATH + DB_NAME;
			File file = new File(myPath);
			if (file.exists()) {
				SQLiteDatabase checkDB = null;
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				if(checkDB != null){
					checkDB.close();
					result = true;
				}
				
			} 
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		return result;
		
	
    }
	
    /**
     * 复制assets目标中的数据库到内存目录
     */
    private void copyDataBase() throws IOException {
    	InputStream myInput = null;
    	OutputStream myOutput = null;
    	try{
    		myInput = myContext.getAssets().open(DB_NAME);
    		String outFileName = DB_PATH + DB_NAME;
    		myOutput = new FileOutputStream(outFileName);
    		byte[] buffer = new byte[1024];
    		int length;
    		while ((length = myInput.read(buffer))>0){
    			myOutput.write(buffer, 0, length);
    		}
    		myOutput.flush();
    		myOutput.close();
    		myInput.close();
    		
    		SQLiteDatabase database = SQLiteDatabase.openDatabase(outFileName, null, SQLiteDatabase.OPEN_READWRITE); // 复制好后，然后更新数据库版本
    		database.setVersion(dbVersion);
    		database.close();
    	}catch (Exception e){
    		// Failures are logged and swallowed rather than rethrown, so createDataBase's
    		// IOException handlers do not see errors from inside this try.
    		e.printStackTrace();
    	}finally{
    		if (myOutput != null) try { myOutput.close(); } catch (IOException ignored) {}
    		if (myInput != null) try { myInput.close(); } catch (IOException ignored) {}
    	}
    }
    
	
	@Override
	public synchronized void close() {
	if(myDataBase != null)
    	    myDataBase.close();
	    super.close();
	}
	
	 public void createDataBase() {
		SQLiteDatabase checkDB = null;
		boolean dbExist = checkDataBase();
		if (dbExist) {

			if (dbExist) {
				try {
					checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
				} catch (SQLiteException e) {
					e.printStackTrace();
				}
			}
			// An unopenable file leaves 0 here, which never equals 7 and so triggers a recopy.
			int databaseVersion = 0;
			if (checkDB != null) {
				databaseVersion = checkDB.getVersion();
				checkDB.close();
			}
			// Example: a file stamped 6 is replaced by the asset and then stamped 7.
			if (databaseVersion != dbVersion) {
				// Creates the databases directory before the copy writes into it; the helper
				// connection is closed again before the copy.
				getReadableDatabase();
				super.close();
				try {
					copyDataBase();
				} catch (IOException e) {
					throw new Error("Error copying database");
				}
			}

		} else {
			try {
				getReadableDatabase();
				super.close();
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop and create share one try, so if the drop throws, for example because the table is
		// missing, the create is skipped too. Either way, any rows in expressions are discarded.
		try {
			db.execSQL("drop table expressions");
			db.execSQL("create table expressions(id integer,content text,groups integer,typeId integer,dpnumber text)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the earlier myDataBase, null on the first call, when the open fails.
	 */
	public SQLiteDatabase openDataBase() {
		
    	try {
			myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return myDataBase;
	}

}
