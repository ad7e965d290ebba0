/*
 * Looks up regions in gb2260 and offices in dpoffice, using the numeric id alone to express the
 * hierarchy. Top-level rows have ids divisible by 10000 for regions or 10 for offices, and a child
 * is found by its id lying within 10000 or 100 above its parent's. Each Cursor method positions
 * the cursor on its first row and closes the database before returning it.
 */
package net.eltatra.doctor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

public class RegionDatabaseHelper extends BaseDatabaseHelper{
	
	private static final int DATABASE_VERSION = 1;


	public RegionDatabaseHelper(Context context, String dbName) {
		super(context, dbName,null,DATABASE_VERSION);
	}
	

	public Cursor getCities(String proid) {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] projection = { "id", "name" };
		String[] selectionArgs = new String[] { proid, proid };
		// Example with proid 110000: 110100 matches, being a multiple of 100 and 100 above, while
		// 110000 (difference 0) and 120000 (difference 10000) do not.
		String selection = " id % 100 = 0 and id-?<10000 and id-?>0 ";

		builder.setTables("gb2260");
		Cursor cursor = builder.query(db, projection, selection, selectionArgs,
				null, null, null);
		cursor.moveToFirst();
		db.close();
		return cursor;
		
	}
	
	public String getCityById(int id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from gb2260 where id=?",
				new String[] { String.valueOf(id) });
		String cityName = null; 
		// Keeps the last matching name; null when no row has this id.
		while (cursor.moveToNext()) {
			cityName = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		db.close();
		return cityName;
	}
	
	public Cursor getLevelOneOffice() {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] projection = { "id", "name" };
		String[] selectionArgs = new String[] { };
		String selection = " id%10=0";

		builder.setTables("dpoffice");
		Cursor cursor = builder.query(db, projection, selection, selectionArgs,
				null, null, null);
		cursor.moveToFirst();
		db.close();
		return cursor;
	}
	
	public Cursor getLevelTwoOffice(String id){
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] projection = { "id", "name" };
		String[] selectionArgs = new String[] { id,id };
		// Example with id 10: every id from 11 to 109 that does not end in 0 is returned.
		String selection = " id % 10 != 0 and id-?<100 and id-?>0 ";

		builder.setTables("dpoffice");
		Cursor cursor = builder.query(db, projection, selection, selectionArgs,
				null, null, null);
		cursor.moveToFirst();
		db.close();
		return cursor;
	}
	
	public Cursor getProvinces() {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] projection = { "id", "name" };
		String[] selectionArgs = new String[] {};
		// Ids that are multiples of 10000, e.g. 110000 but not 110100.
		String selection = " id%10000=0";
		
		builder.setTables("gb2260");
		Cursor cursor = builder.query(db, projection, selection, selectionArgs,
				null, null, null);
		cursor.moveToFirst();
		
		db.close();
		
		return cursor;
	}
	
}
