/*
 * Installs a prebuilt SQLite file from the app's assets into the app's databases directory and
 * opens it directly, instead of letting SQLiteOpenHelper build a schema. createDataBase must run
 * before openDataBase. It copies the asset when no openable file exists or when the file's stored
 * version differs from dbVersion, and the copy stamps dbVersion into the file so later launches
 * skip it. onCreate and onUpgrade are empty, so the whole schema comes from the asset.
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

public class CloudSorageDbHelper extends SQLiteOpenHelper{
	private String DB_PATH = "/data/data/net.eltatra.doctor/databases/";
	private String DB_NAME = "CloudSorage.db";
	/**
	 * Compared with the file's user_version in createDataBase; raising it makes the next
	 * createDataBase overwrite the existing file with the asset.
	 */
	private int dbVersion = 4;
	private SQLiteDatabase myDataBase ;
	private final Context myContext;

	
    public CloudSorageDbHelper(Context context) {
		super(context, "CloudSorage.db", null, 4);
		this.myContext = context;
		// Swaps the hard-coded path for the directory the platform reports for this database name,
		// keeping a trailing separator so that DB_PATH + DB_NAME is a full path.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + File.separator;
	}

    
    /**
     * True only when the file exists and SQLite can open it; an open failure is logged and counted
     * as a missing database.
     */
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
    		
    		// Stamping dbVersion after the streams are closed is what lets the version check pass
    		// next time. Otherwise the file would keep the asset's own version and could be
    		// recopied on every start.
    		SQLiteDatabase database = SQLiteDatabase.openDatabase(outFileName, null, SQLiteDatabase.OPEN_READWRITE); // 复制好后，然后更新数据库版本
    		database.setVersion(dbVersion);
    		database.close();
    	}catch (Exception e){
    		e.printStackTrace();
    		// Any failure, including a missing asset, leaves as IOException, which createDataBase
    		// turns into an Error.
    		throw new IOException("Error copying database", e);
    	}finally{
    		// These closes only matter when an exception left a stream open; closing one that is
    		// already closed is a no-op.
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
			// A file that cannot be opened keeps version 0, which never equals dbVersion 4 and so
			// forces a fresh copy.
			int databaseVersion = 0;
			if (checkDB != null) {
				databaseVersion = checkDB.getVersion();
				checkDB.close();
			}
			// Example: a file stamped 3 with dbVersion 4 is overwritten by the asset, and any rows
			// written locally since the last copy are lost.
			if (databaseVersion != dbVersion) {
				// Opening through the helper first creates the databases directory, so
				// FileOutputStream can write there; the helper connection is closed again before the copy.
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
		
		
	}

    /**
     * On failure the exception is logged and the previous myDataBase is returned, which is null on
     * the first call. close later shuts this connection as well.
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
