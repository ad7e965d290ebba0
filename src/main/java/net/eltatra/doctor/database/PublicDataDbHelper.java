/*
 * Queries a database opened through SQLiteAssetHelper at version 1 for expression groups,
 * provinces, cities and hospitals. The methods that return lists or strings open a readable
 * database, read every matching row, then close the cursor and the database themselves. The
 * methods that return a Cursor leave the database open, so the caller reads the cursor and closes
 * it.
 */
package net.eltatra.doctor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Database helper for creating, opening and updating 
 * the SQLite database from an already existing database
 * file that you manually pack into your APK file.
 */
public class PublicDataDbHelper extends SQLiteAssetHelper {
    
    private static final int DATABASE_VERSION = 1;

    public PublicDataDbHelper(Context context,String databasename) {
        // constructor with specified name and version and null CursorFactory
        super(context, databasename, null, DATABASE_VERSION);
    }

    /**
     * Return the list of expression types, in the following form:
     * 
     * A list of Hashmap with two keys: type and count
     * The type is the name of the expression type
     * The count is the number of expressions of that type.
     */
    public List<HashMap<String,String>> getTypeExpression() {
    	
    	List<HashMap<String,String>> types = new ArrayList<HashMap<String,String>>();
    	
        SQLiteDatabase db = this.getReadableDatabase();
        
        // count(type) skips nulls, so rows with a null type form one group whose count is 0. For
        // example, three rows of type A give type A with count 3.
        String sql = "select type,count(type) as typeCount from usefulexpression group by type";
        Cursor cursor = db.rawQuery(sql, null);
        
        while ( cursor.moveToNext() ) {
        	
        	HashMap<String,String> maps = new HashMap<String,String>();
        	maps.put("type", cursor.getString(cursor.getColumnIndexOrThrow("type")));
        	// The integer count is read with getString, so the map holds "3" rather than 3.
        	maps.put("count", cursor.getString(cursor.getColumnIndexOrThrow("typeCount")));
        	
        	types.add(maps);
        }
        
        cursor.close();
        db.close();
        return types;
    }
    
    public List<String> getExpressionByType(String type) {
    	
    	List<String> expressions = new ArrayList<String>();
    	
        SQLiteDatabase db = this.getReadableDatabase();
        
        String sql = "select expressions from usefulexpression where type=?";
        // Android rejects a null bind argument, so a null type throws IllegalArgumentException
        // here instead of matching rows.
        Cursor cursor = db.rawQuery(sql, new String[] { type });
        
        // With no order by, expressions come in whatever order SQLite returns them.
        while ( cursor.moveToNext() ) {
        	String expr =  cursor.getString(cursor.getColumnIndexOrThrow("expressions"));
        	expressions.add(expr);
        }
        
        cursor.close();
        db.close();
        return expressions;
    }
    
    public Cursor getProvinceCursor() {
    	SQLiteDatabase db = this.getReadableDatabase();
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	
    	String sqlTables = "province";
    	String sqlSelect[] = {"_id", "ProvinceName"};
        String[] sArgs = {};

    	qb.setTables(sqlTables);

    	// With no selection and an empty argument array, this returns every province as _id and
    	// ProvinceName. The database stays open for the returned cursor.
    	return qb.query(db, sqlSelect, null, sArgs, null, null, null);
    }
    
    public Cursor getCityCursor(String provinceId) {
    	SQLiteDatabase db = this.getReadableDatabase();
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	
    	String sqlSelection = " ProvinceId=? ";
    	String[] sqlSelect = {"_id", "CityName"};
        String[] sArgs = {provinceId};
    	String sqlTables = "city";

    	qb.setTables(sqlTables);

    	// Returns only the cities of the given province, as _id and CityName. The database stays
    	// open for the cursor.
    	return qb.query(db, sqlSelect, sqlSelection, sArgs, null, null, null);
    }
    
    public Cursor getHospitalCursor() {
    	SQLiteDatabase db = this.getReadableDatabase();
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	
    	String sqlSelect[] = {"HospitalID", "HospitalName"};
    	String sqlTables = "hospital";

    	qb.setTables(sqlTables);

    	// Returns every hospital, with its id exposed as HospitalID rather than _id.
    	return qb.query(db, sqlSelect, null, null, null, null, null);
    }
    
    public Cursor getHospitalCursor(String cityId) {
    	SQLiteDatabase db = this.getReadableDatabase();
    	SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    	
    	String sqlSelection = " CityId=? ";
    	String[] sqlSelect = {"HospitalID", "HospitalName"};
        String[] sArgs = {cityId};
    	String sqlTables = "hospital";

    	qb.setTables(sqlTables);

    	// Same columns as above, narrowed to hospitals with the given CityId.
    	return qb.query(db, sqlSelect, sqlSelection, sArgs, null, null, null);
    }
    
    /**
     * Combines two lookups: the city row gives its name and ProvinceId, then the province row
     * gives the province name. The result is province, a space, then city.
     */
    public String getProAndCityBy(int locationId) {
        SQLiteDatabase db = this.getReadableDatabase();
        StringBuffer sb = new StringBuffer();
        String city = null;
        int provinceId = 0;
        String sql = "select * from city where _id=?";
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(locationId)});
            // If several rows match, the last one wins. If none match, city stays null and
            // provinceId stays 0.
            while ( cursor.moveToNext() ) {
            	city = cursor.getString(cursor.getColumnIndex("CityName"));
                provinceId = cursor.getInt(cursor.getColumnIndexOrThrow("ProvinceId"));
            }
            cursor.close();
        } catch(Exception e) {
            e.printStackTrace();
        }

        String prosql = "select * from province where _id=?";
        try {
            // With no city found, this looks up _id 0. If that also misses, sb holds only the
            // space, and StringBuffer appends null as the text "null", giving " null".
            Cursor cursor = db.rawQuery(prosql, new String[]{String.valueOf(provinceId)});
            String privince;
            while ( cursor.moveToNext() ) {
                privince = cursor.getString(cursor.getColumnIndex("ProvinceName"));
                sb.append(privince);
            }
            cursor.close();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
		    // Closes the database after both lookups, whether or not the second one threw.
		    db.close();
        }
        sb.append(" ");
        sb.append(city);
        return sb.toString();
    }

    public String getCityById(int locationId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String city = null;
        String sql = "select * from city where _id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(locationId)});
        // The last matching row wins, and the result is null when the id is not found.
        while ( cursor.moveToNext() ) {
            city = cursor.getString(cursor.getColumnIndex("CityName"));
        }
        cursor.close();
        db.close();
        return city;
    }

    public String getProvinceById(int provinceId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String province = null;
        String sql = "select * from province where _id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(provinceId)});
        // The last matching row wins, and the result is null when the id is not found.
        while ( cursor.moveToNext() ) {
            province = cursor.getString(cursor.getColumnIndex("ProvinceName"));
        }
        cursor.close();
        db.close();
        return province;
    }
}
