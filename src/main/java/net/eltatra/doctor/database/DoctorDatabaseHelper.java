/*
 * Reads city, province, hospital and useful-expression lookup data through the readable database
 * of the inherited helper. Methods that return a String, list or map run one or two queries, copy
 * the values out, then close the cursor and the database. Methods that return a Cursor close
 * nothing, so the caller owns that cursor and must close it. A city row links to its province
 * through its ProvinceId column, which is matched against the province _id.
 */
package net.eltatra.doctor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DoctorDatabaseHelper extends BaseDatabaseHelper {

	private static final int DATABASE_VERSION = 1;


	public DoctorDatabaseHelper(Context context, String dbName) {
		super(context, dbName,null,DATABASE_VERSION);
	}
	
	public String getCityById(int id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from city where _id=?",
				new String[] { String.valueOf(id) });
		String cityName = null; 
		// If several rows share the id the last one wins; with no matching row the result stays
		// null.
		while (cursor.moveToNext()) {
			cityName = cursor.getString(cursor.getColumnIndex("CityName"));
		}
		cursor.close();
		db.close();
		return cityName;
	}
	
	public List<String> getExpressionByType(String type){
		List<String> expressions = new ArrayList<String>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select expressions from usefulexpression where type=?", new String[]{type});
		while(cursor.moveToNext()){
			expressions.add(cursor.getString(cursor.getColumnIndexOrThrow("expressions")));			
		}
		cursor.close();
		db.close();
		return expressions;
	}
	
	public Cursor getHospitalCursor(){
		SQLiteDatabase db = getReadableDatabase(); 
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] projection = { "HospitalID", "HospitalName"};
		builder.setTables("hospital");
		// Null selection and ordering give every hospital row in the order SQLite returns it; the
		// database stays open behind the returned cursor.
		return builder.query(db, projection, null, null,
				null, null, null);
	}
	
	public Cursor getHospitalCursor(String cityId){
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] projection = { "HospitalID", "HospitalName"};
		String[] selectionArgs = new String[] { cityId };
		// Only hospitals whose CityId equals the argument are selected, with the id bound as a
		// string.
		String selection = " CityId=? ";
		
		builder.setTables("hospital");
		return builder.query(db, projection, selection, selectionArgs,
				null, null, null);
	}
	
	public String getProAndCityBy(int cityId) {
		SQLiteDatabase db = getReadableDatabase();
		String cityName = null;
		// Stays 0, and cityName stays null, if the city row is missing or the first query throws,
		// so the province lookup then asks for _id 0.
		int provinceId = 0;
		StringBuffer result = new StringBuffer();
		try {
			Cursor cursor = db.rawQuery("select * from city where _id=?",
					new String[] { String.valueOf(cityId) });
			while (cursor.moveToNext()) {
				cityName = cursor
						.getString(cursor.getColumnIndex("CityName"));
				provinceId = cursor.getInt(cursor
						.getColumnIndexOrThrow("ProvinceId"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Cursor cursor = db.rawQuery("select * from province where _id=?",
					new String[] { String.valueOf(provinceId) });
			while (cursor.moveToNext()) {
				result.append(cursor.getString(cursor
						.getColumnIndex("ProvinceName")));
			}
			cursor.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The database is closed only here, after both queries, whether or not the second one
			// threw.
			db.close();
		}
		// Province name, a space, then city name; for an unknown city, with no province row of _id
		// 0, the result is " null".
		result.append(" ").append(cityName);
		
		return result.toString();
	}
	
	public String getProvinceById(int id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from province where _id=?",
				new String[] { String.valueOf(id) });
		String provinceName = null; 
		while (cursor.moveToNext()) {
			provinceName = cursor.getString(cursor.getColumnIndex("ProvinceName"));
		}
		cursor.close();
		db.close();
		return provinceName;
	}
	
	public String getProvinceByLocationId(int locationId){
		SQLiteDatabase db = getReadableDatabase();
		int provinceId = 0;
		try {
			Cursor cursor = db.rawQuery("select * from city where _id=?",
					new String[] { String.valueOf(locationId) });
			while (cursor.moveToNext()) {
				provinceId = cursor.getInt(cursor
						.getColumnIndexOrThrow("ProvinceId"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The readable database is fetched again for the second query; provinceId is still 0 if
		// the city lookup found nothing or threw, and this query runs outside any try block.
		db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from province where _id=?",
				new String[] { String.valueOf(provinceId) });
		String provinceName = null;
		while (cursor.moveToNext()) {
			provinceName = cursor.getString(cursor
					.getColumnIndex("ProvinceName"));
		}
		cursor.close();
		db.close();
		return provinceName;
	}
	
	public Cursor getProvinceCursor() {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] projection = { "_id", "ProvinceName"};
		// A null selection with an empty argument array selects every province row.
		String[] selectionArgs = new String[] { };
		String selection = null;
		
		builder.setTables("province");
		return builder.query(db, projection, selection, selectionArgs,
				null, null, null);
	}
	
	public List<HashMap<String, String>> getTypeExpression(){
		List<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = getReadableDatabase();
		// One row per distinct type with its row count; e.g. three rows of type A and one of type
		// B give two maps, {type=A, count=3} and {type=B, count=1}, the count read back as a
		// string.
		Cursor cursor = db.rawQuery("select type,count(type) as typeCount from usefulexpression group by type", null);
		while(cursor.moveToNext()){
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("type", cursor.getString(cursor.getColumnIndexOrThrow("type")));
			hashMap.put("count", cursor.getString(cursor.getColumnIndexOrThrow("typeCount")));
			results.add(hashMap);
		}
		cursor.close();
		db.close();
		return results;
	}
	
	public Cursor getCityCursor(String proid){
		SQLiteDatabase db = getReadableDatabase(); 
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String[] projection = { "_id", "CityName"};
		String[] selectionArgs = new String[] { proid};
		// Cities whose ProvinceId equals proid; the returned cursor keeps the database open until
		// the caller closes it.
		String selection = " ProvinceId=? ";
		
		builder.setTables("city");
		return builder.query(db, projection, selection, selectionArgs,
				null, null, null);
	}
	
}
