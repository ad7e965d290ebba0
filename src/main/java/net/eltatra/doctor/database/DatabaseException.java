/*
 * An unchecked SQLite exception type, created with no message or with one handed to
 * SQLiteException.
 */
package net.eltatra.doctor.database;

import android.database.sqlite.SQLiteException;

public class DatabaseException extends SQLiteException {

	private static final long serialVersionUID = 1L;

	public DatabaseException(){
		
	}
	
	public DatabaseException(String message) {
		super(message);
		
	}

}
