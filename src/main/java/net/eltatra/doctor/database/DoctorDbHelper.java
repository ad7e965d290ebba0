/*
 * Uses the same asset-copy pattern for DoctorDb.db and adds a process-wide singleton. getInstance
 * builds one helper lazily, and every public construction stores its context in a static field.
 * reload closes the current helper and builds a new one through the private constructor, which
 * reuses that stored context, so a public construction must have happened first. reset closes and
 * clears the singleton so the next getInstance starts over. The parent helper is registered under
 * DBConf.DB_NAME and DBConf.DB_VERSION, while the copy and open paths use this class's own
 * DB_PATH, DB_NAME and dbVersion.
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

import net.eltatra.doctor.util2.LogUtils;

public class DoctorDbHelper extends SQLiteOpenHelper {

	/**
	 * Unlike CloudSorageDbHelper, this path is used as written for every check, copy and open.
	 */
	private String DB_PATH = "/data/data/net.eltatra.doctor/databases/";
	private String DB_NAME = "DoctorDb.db";
	
	/**
	 * Shared by every instance and overwritten by each public construction. It supplies the assets
	 * for copyDataBase and the context for the private constructor.
	 */
	private static Context context;
	
	private int dbVersion = 7;
	private SQLiteDatabase myDataBase;
	
	private static DoctorDbHelper helper;
	
	/**
	 * Used only by reload; it takes whatever context the last public construction left in the
	 * static field.
	 */
	private DoctorDbHelper(){
		super(context, DBConf.DB_NAME, null, DBConf.DB_VERSION);
	}
	
	public DoctorDbHelper(Context context) {
		super(context, DBConf.DB_NAME, null, DBConf.DB_VERSION);
		DoctorDbHelper.context = context;
	}
	
	
	/**
	 * The context argument counts only on the first call; later calls return the existing helper
	 * and ignore it.
	 */
	public static DoctorDbHelper getInstance(Context context){
		if(helper == null){
			synchronized (DoctorDbHelper.class) {
				if (helper == null) {
					helper = new DoctorDbHelper(context);
				}
			}
		}
		
		return helper;
		
	}
	
	
	public static void reload() {
		if (helper != null) {
			try {
				helper.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// reload always leaves a new helper in place, even when none existed before.
		helper = new DoctorDbHelper();
	}
	
	public static void reset() {
		if (helper != null) {
			helper.close();
		}

		// After this, the next getInstance builds a new helper with the context passed at that
		// time.
		helper = null;
	}
	
	private boolean checkDataBase(){
		SQLiteDatabase checkDB = null;
		boolean result = false;
		try {
			String myPath = DB_PATH + DB_NAME;
			File file = new File(myPath);
			if (file.exists()) {
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS); 
				if (checkDB != null) {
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
		try {
			myInput = context.getAssets().open(DB_NAME);
			String outFileName = DB_PATH + DB_NAME;
			myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();

			SQLiteDatabase database = SQLiteDatabase.openDatabase(outFileName, null, SQLiteDatabase.OPEN_READWRITE); // 复制好后，然后更新数据库版本
			database.setVersion(dbVersion);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (myOutput != null) {
				try {
					myOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (myInput != null) {
				try {
					myInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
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
			// Stays 0 when the read-only open failed, and 0 never matches dbVersion 7, so that
			// case also recopies.
			int databaseVersion = 0;
			if (checkDB != null) {
				databaseVersion = checkDB.getVersion();
				checkDB.close();
			}
			if (databaseVersion != dbVersion) {
				// Opening through the helper first creates the databases directory, so the copy
				// can write into it; the helper connection is closed again before the copy.
				getReadableDatabase();
				super.close();
				try {

					copyDataBase();
				} catch (IOException e) {
					throw new Error("Error copying database");
				}
			}

		} else {
			// Reached when the file is absent or could not be opened by checkDataBase.
			LogUtils.logInfo("DataBase Not Exist", ">>>>>>>");
			try {

				getReadableDatabase();
				super.close();
				copyDataBase();
			} catch (IOException e) {
				throw new Error("Error copying database");
			}
		}
    }
		
    /**
     * On failure the exception is logged and the previous myDataBase is returned, null on the
     * first call.
     */
    public SQLiteDatabase openDataBase() {
	
    	try {
			myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return myDataBase;
	}
    
    /**
     * Closes the direct connection from openDataBase and then any connection the parent helper
     * holds.
     */
    @Override
	public synchronized void close() {
    	if(myDataBase != null)
    	    myDataBase.close();
    	super.close();
	}
    
    /**
     * Plain alias for close; the static helper field is left as is, so getInstance keeps returning
     * this closed instance until reload or reset runs.
     */
    public void closeDb() {
		this.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
	}

	
}
